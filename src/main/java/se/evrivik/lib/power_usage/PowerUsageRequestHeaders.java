/*
 * Adds power-usage headers to each outgoing HTTP request. onRequest first lets
 * BaseHeaderInterceptor add its headers. It then adds a JSON Accept header, the backend name and
 * the auth plugin GUID. It also adds a device token read from the app's cookie store, the user id
 * and token when the auth plugin has stored credentials, and a test-server flag. Every lookup goes
 * through the MfrApplication singleton on each request, so changed cookies or credentials apply to
 * the next request.
 */
package se.evrivik.lib.power_usage;

import android.net.Uri;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import app.auth.AuthData;
import app.http.BaseHeaderInterceptor;
import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Adds power-usage specific headers, including auth headers, to HTTP requests.
 */
public class PowerUsageRequestHeaders extends BaseHeaderInterceptor {
    /**
     * Kept only for getDeviceName; it is not sent as a header.
     */
    private final String deviceName;
    private final String backendName;
    private final String pluginGuid;

    public PowerUsageRequestHeaders(String deviceName, String backendName, String pluginGuid) {
        super(MfrApplication.getInstance());
        this.deviceName = deviceName;
        this.backendName = backendName;
        this.pluginGuid = pluginGuid;
    }

    private static void addAuthHeaders(String pluginGuid, HttpURLConnection connection) {
        AuthData authData = findAuthCredentials(pluginGuid);
        // Without credentials, both auth headers are left out rather than sent empty.
        if (authData != null) {
            connection.setRequestProperty("X-User-Id", authData.getUserId());
            connection.setRequestProperty("X-Auth-Token", authData.getToken());
        }
    }

    private static AuthData findAuthCredentials(String pluginGuid) {
        MfrApplication app = MfrApplication.getInstance();
        PluginInfo plugin = app.getServerManager().findByUri(pluginGuid);
        // A missing plugin, or one that is not an AuthPlugin, gives no credentials. The instanceof
        // check also covers null.
        if (!(plugin instanceof AuthPlugin)) {
            return null;
        }
        AuthPlugin authPlugin = (AuthPlugin) plugin;
        return app.getPluginLoader().getAuthData(authPlugin.getPluginId());
    }

    private static List getCookies() {
        MfrApplication app = MfrApplication.getInstance();
        // Cookies are looked up under a URI built from the registration id, not from the request's
        // own address.
        return app.getCookieStore2().get(URI.create(app.getRegistrationId()));
    }

    private static String getDeviceToken() {
        List cookies = getCookies();
        for (HttpCookie cookie : (List<HttpCookie>) cookies) {
            // The first cookie named DEVICE_TOKEN, in any letter case, wins. With none, "-" is
            // returned, so the header is never absent.
            if (cookie.getName().equalsIgnoreCase("DEVICE_TOKEN")) {
                return cookie.getValue();
            }
        }
        return "-";
    }

    private static boolean isTestServer() {
        MfrApplication app = MfrApplication.getInstance();
        Uri serverUri = Uri.parse(app.getRegistrar().getStoredServerUrl(app));
        // Only an exact host match counts; any other host, subdomains included, gives "0".
        return "test-server.example".equals(serverUri.getHost());
    }

    @Override
    public void onRequest(HttpURLConnection connection) {
        // setRequestProperty replaces any earlier value with the same name, so these headers
        // override same-named ones set by the base.
        super.onRequest(connection);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("X-Backend", backendName);
        connection.setRequestProperty("X-Auth-Plugin-Guid", pluginGuid);
        connection.setRequestProperty("X-Device-Token", getDeviceToken());
        addAuthHeaders(pluginGuid, connection);
        connection.setRequestProperty("X-Is-Test", isTestServer() ? "1" : "0");
    }

    public String getDeviceName() {
        return deviceName;
    }
}
