/*
 * Talks to a P1-reader dongle over HTTP at its base address. It saves Wi-Fi and MQTT settings
 * through a GET query, reads the station MAC from the dongle's state JSON and asks the dongle
 * itself to scan for networks. Each operation runs as a task on the shared background executor and
 * finishes by calling its callback on that thread. All requests share one connection setup that
 * disables response caching. Unlike the AMS client, the scan is done by the dongle, and a failed
 * scan yields a null list.
 */
package dongle;

import app.media.AppExecutors;
import app.http.HttpClient;
import logging.Logger2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.power_usage.WifiScanner;

public class SmartGatewayDongleClient extends DongleClient {

    private final UncachedConnectionSetup connectionSetup = new UncachedConnectionSetup();

    SmartGatewayDongleClient(String baseUrl) {
        super(baseUrl);
    }

    @Override
    public void saveWifiConfig(final String macAddress, final String ssid, final String password, final MqttParams params, final ConfigResultCallback callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null password becomes an empty string, so the password parameters are still
                // sent.
                String netPassword = (password == null) ? "" : password;
                // buildUpon keeps the "/wifisave" path and appends each pair, percent-encoding
                // values such as spaces or ampersands in an SSID.
                Uri.Builder builder = Uri.parse(baseUrl + "/wifisave?").buildUpon();
                builder.appendQueryParameter("s", ssid);
                builder.appendQueryParameter("p", netPassword);
                // The same network and password are sent again under "s1" and "p1", so both slots
                // in the form hold the one network.
                builder.appendQueryParameter("s1", ssid);
                builder.appendQueryParameter("p1", netPassword);
                builder.appendQueryParameter("MQTT_SERVER_Label", params.host);
                builder.appendQueryParameter("MQTT_SERVERPORT_Label", String.valueOf(params.port));
                builder.appendQueryParameter("MQTT_USERNAME_Label", params.username);
                builder.appendQueryParameter("MQTT_KEY_Label", params.password);
                // The interval is sent empty rather than left out.
                builder.appendQueryParameter("MQTT_INTERVAL_Label", "");
                builder.appendQueryParameter("MQTT_PREFIX_Label", params.topic);
                // The secure flag travels in this field: "true" when set, and an empty string
                // otherwise.
                builder.appendQueryParameter("BLYNK_TOKEN_Label", params.secure ? "true" : "");
                builder.appendQueryParameter("ip", "0.0.0.0");
                builder.appendQueryParameter("gw", "0.0.0.0");
                builder.appendQueryParameter("sn", "0.0.0.0");
                builder.appendQueryParameter("dns1", "0.0.0.0");
                builder.appendQueryParameter("dns2", "0.0.0.0");

                Uri uri = builder.build();
                // The query carries the passwords, so only the path is logged
                Uri loggedUri = uri.buildUpon().clearQuery().build();
                HttpClient client = new HttpClient(connectionSetup);
                // Because this is a GET, every setting, passwords included, travels in the URL.
                HttpClient.HttpRequest request = client.newGet(uri, null);

                Logger2.info("Saving wifi configuration for dongle: " + macAddress + ", uri: " + loggedUri);
                String response = client.executeSync(request);

                // As in the AMS client, only the status code decides success; the body matters
                // only as the failure message.
                boolean success = HttpClient.isSuccess(request.getStatusCode());
                if (success) {
                    callback.onConfigured(true, null);
                } else {
                    Logger2.info("Error configuring dongle: " + macAddress + ", uri: " + loggedUri + ", responseCode: " + request.getStatusCode() + ", response: " + response);
                    callback.onConfigured(success, response);
                }
            }
        });
    }

    @Override
    public void requestMacAddress(final MacAddressCallback callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Name of the field that holds the MAC in the dongle's "/state" JSON.
                final String propName = "Station_MAC";
                Uri uri = Uri.parse(baseUrl + "/state");
                HttpClient client = new HttpClient(connectionSetup);
                HttpClient.HttpRequest request = client.newGet(uri, null);
                // A connect timeout of 5000 lets an unreachable dongle fail quickly instead of
                // blocking the background thread.
                request.setConnectTimeout(5000);

                Logger2.info("Requesting dongle state, uri: " + uri);
                String response = client.executeSync(request);
                AtomicReference<String> result = new AtomicReference<>();
                if (response != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        result.set(jo.getString(propName));
                    } catch (JSONException e) {
                        Logger2.error("Failed parsing dongle state response for its MAC address, response: " + response, e);
                    }
                }
                // Null when the body is missing or has no string "Station_MAC".
                callback.onMacAddress(result.get());
            }
        });
    }

    @Override
    public void scanWifi(final ScanResultCallback callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(baseUrl + "/scan");
                HttpClient client = new HttpClient(connectionSetup);
                HttpClient.HttpRequest request = client.newGet(uri, null);

                // Stays null unless the whole response parses, so the callback gets either a
                // complete list or null.
                ArrayList<WifiScanner.ScanResultEntry> result = null;
                String response = null;
                Logger2.info("Requesting dongle wifi scan, uri: " + uri);
                // Exceptions from the request are caught and logged, so the parsing step and the
                // callback still run, with response left null.
                try {
                    response = client.executeSync(request);
                } catch (Exception e) {
                    Logger2.exception("Error requesting dongle wifi scan", e);
                }

                try {
                    ArrayList<WifiScanner.ScanResultEntry> results = new ArrayList<>();
                    if (response != null) {
                        JSONObject jo = new JSONObject(response);

                        final String apPropName = "Access_Points";
                        JSONArray array = jo.getJSONArray(apPropName);
                        // Each access point needs SSID, Encryption and Quality. A single malformed
                        // entry throws and discards the entries already parsed, while an empty
                        // array yields an empty list rather than null.
                        for (int i = 0; i < array.length(); i++) {
                            final String ssidPropName = "SSID";
                            final String encryptionPropName = "Encryption";
                            final String qualityPropName = "Quality";
                            JSONObject apObject = array.getJSONObject(i);
                            String ssid = apObject.getString(ssidPropName);
                            boolean encryption = apObject.getBoolean(encryptionPropName);
                            int quality = apObject.getInt(qualityPropName);
                            WifiScanner.ScanResultEntry entry = new WifiScanner.ScanResultEntry(ssid, encryption, quality);

                            results.add(entry);
                        }
                        result = results;
                    } else {
                        // A missing body is treated as a failed request; the status code is logged
                        // and the callback receives null.
                        Logger2.warn("Request to dongle failed with response code: " + request.getStatusCode());
                    }
                } catch (JSONException e) {
                    Logger2.error("Failed parsing dongle wifi scan result, response: " + response, e);
                }
                callback.onResult(result);
            }
        });
    }
}
