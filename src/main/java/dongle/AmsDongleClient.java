/*
 * Talks to an AMS-reader dongle over HTTP at its base address. It saves Wi-Fi and MQTT settings,
 * reads the dongle's MAC address and lists nearby networks. Each operation runs as a task on the
 * shared background executor and reports through its callback from that thread, so callers must
 * switch threads themselves before touching UI. The HTTP calls share one connection setup that
 * turns off response caching. The network scan uses the phone's own scanner rather than asking the
 * dongle.
 */
package dongle;

import app.media.AppExecutors;
import app.http.HttpClient;
import logging.Logger2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.power_usage.WifiScanner;

public class AmsDongleClient extends DongleClient {

    /**
     * Shared by every request this client makes; it holds no per-request state.
     */
    private final UncachedConnectionSetup connectionSetup = new UncachedConnectionSetup();

    AmsDongleClient(String baseUrl) {
        super(baseUrl);
    }

    @Override
    public void saveWifiConfig(final String macAddress, final String ssid, final String password, final MqttParams params, final ConfigResultCallback callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String saveUpdateServer = "true";
                HashMap<String, String> args = new HashMap<>();

                // A null password becomes an empty string, so an open network is sent as an empty
                // "sp" field.
                String netPassword = (password == null) ? "" : password;
                args.put("s", saveUpdateServer);
                args.put("ss", ssid);
                args.put("sp", netPassword);
                args.put("q", "true");
                args.put("qs", String.valueOf(params.secure));
                args.put("qh", params.host);
                args.put("qp", String.valueOf(params.port));
                args.put("qu", params.username);
                args.put("qa", params.password);
                // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF". params
                // must be non-null, since its fields are read directly.
                args.put("qc", macAddress.replace(":", ""));
                args.put("qb", params.topic);
                args.put("qm", "0");

                Uri uri = Uri.parse(baseUrl + "/save");
                HttpClient client = new HttpClient(connectionSetup);
                // The form fields travel in the POST body, so the uri logged below carries no
                // passwords.
                HttpClient.HttpRequest request = client.newFormPost(uri, args);

                Logger2.info("Saving wifi configuration for dongle: " + macAddress + ", uri: " + uri);
                String response = client.executeSync(request);

                // Only the HTTP status decides success. The body is ignored on success and is
                // passed to the callback as the error message on failure.
                if (HttpClient.isSuccess(request.getStatusCode())) {
                    callback.onConfigured(true, null);
                } else {
                    Logger2.info("Error configuring dongle: " + macAddress + ", uri: " + uri + ", responseCode: " + request.getStatusCode() + ", response: " + response);
                    callback.onConfigured(false, response);
                }
            }
        });
    }

    @Override
    public void requestMacAddress(final MacAddressCallback callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String propName = "mac";
                Uri uri = Uri.parse(baseUrl + "/sysinfo.json");
                HttpClient client = new HttpClient(connectionSetup);
                HttpClient.HttpRequest request = client.newGet(uri, null);
                // A connect timeout of 5000 keeps an unreachable dongle from holding the
                // background thread for long.
                request.setConnectTimeout(5000);

                Logger2.info("Requesting dongle sysinfo, uri: " + uri);
                String response = client.executeSync(request);
                // Stays null when the request returns no body or the JSON has no string "mac", and
                // that null is what the callback receives.
                AtomicReference<String> result = new AtomicReference<>();
                if (response != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        result.set(jo.getString(propName));
                    } catch (JSONException e) {
                        Logger2.error("Failed parsing dongle sysinfo response for its MAC address, response: " + response, e);
                    }
                }
                callback.onMacAddress(result.get());
            }
        });
    }

    @Override
    public void scanWifi(final ScanResultCallback callback) {
        WifiScanner.ScanCallback scanCallback = new WifiScanner.ScanCallback() {
            @Override
            public void onScanComplete(ArrayList<WifiScanner.ScanResultEntry> scanResults) {
                if (scanResults != null) {
                    // Leave out the dongle's own access point
                    String filteredSsid = DongleType.Amsleser_PowK.getDeviceName();
                    // Removing through the iterator edits the list in place without the
                    // ConcurrentModificationException that removing inside a for-each loop would
                    // raise.
                    for (Iterator<WifiScanner.ScanResultEntry> iterator = scanResults.iterator(); iterator.hasNext(); ) {
                        WifiScanner.ScanResultEntry result = iterator.next();
                        if (filteredSsid.equals(result.getSsid())) {
                            iterator.remove();
                        }
                    }

                    // Sorting by the entries' natural order and then reversing leaves them in the
                    // opposite of that order. A null list skips this step and reaches the callback
                    // as null.
                    Collections.sort(scanResults);
                    Collections.reverse(scanResults);
                }
                callback.onResult(scanResults);
            }
        };
        // The scanner runs as a task on the background executor and calls scanCallback when it
        // finishes.
        AppExecutors.backgroundExecutor.execute(new WifiScanner(scanCallback));
    }
}
