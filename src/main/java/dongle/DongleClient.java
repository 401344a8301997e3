/*
 * Base type for dongle clients: holds the dongle's base URL and declares the asynchronous save,
 * MAC and scan operations, each of which reports through one of the nested callback interfaces.
 */
package dongle;

import app.http.HttpConfig;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import se.evrivik.lib.power_usage.WifiScanner;

public abstract class DongleClient {

    /**
     * Root of every request path, such as baseUrl + "/save"; set once by the constructor.
     */
    protected String baseUrl;

    protected DongleClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public abstract void saveWifiConfig(final String macAddress, final String ssid, final String password, final MqttParams mqttParams, final ConfigResultCallback callback);

    public abstract void requestMacAddress(final MacAddressCallback callback);

    public abstract void scanWifi(final ScanResultCallback callback);

    protected static class UncachedConnectionSetup implements HttpConfig {

        @Override
        public void onResponse(HttpURLConnection connection) {
            // NOP
        }

        @Override
        public void onRequest(HttpURLConnection connection) {
            // Turning off caches makes every call reach the dongle instead of returning a stored
            // copy.
            connection.setUseCaches(false);
        }
    }

    public interface ConfigResultCallback {
        void onConfigured(boolean success, String message);
    }

    public interface ScanResultCallback {
        void onResult(ArrayList<WifiScanner.ScanResultEntry> results);
    }

    public interface MacAddressCallback {
        void onMacAddress(String macAddress);
    }
}
