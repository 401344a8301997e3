/*
 * Collects the HTTP headers for an energy backend request once, when built from a transaction, and
 * copies them onto each connection in onRequest. The values come from the transaction extras, the
 * authenticated customer, a device token cookie and a check of the registrar host. Any header
 * whose value ends up null or empty is not sent.
 */
package energy;

import app.transaction.Transaction;

import app.auth.AuthData;
import app.http.HttpConfig;

import android.net.Uri;
import android.text.TextUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * An HTTP configurator that adds the required HTTP headers to an
 * energy backend server request.
 */
public class EnergyHeaderInterceptor  implements HttpConfig {

    private final HashMap headers = new HashMap();

    EnergyHeaderInterceptor(final Transaction transaction){

        // A missing extra stores null here, and onRequest later skips it.
        this.headers.put("X-Api-Key", (String) transaction.getExtras().get("energy.api_key"));
        this.headers.put("X-Target-System", (String) transaction.getExtras().get("energy.target_system"));
        this.headers.put("X-Customer-Auth-Plugin-Guid", (String) transaction.getExtras().get("energy.auth_plugin_guid"));
        // Adds the customer id and token only when auth data is found.
        addCustomerHeaders(transaction, this.headers);
        this.headers.put("X-Customer-Device-Token", getDeviceToken());

        // Flag whether this is running against the test environment.

        String header = isTestEnvironment()? "1" : "0";
        // "1" only when the registrar host exactly matches the test host, otherwise "0".
        this.headers.put("X-Emc-Is-Test", header);

    }

    private static void addCustomerHeaders(final Transaction transaction, final HashMap headers){

        final AuthData authData = EnergySettings.findAuthData(transaction);
        if (authData == null){
            return;
        }

        headers.put("X-Customer-Id", authData.getUserId());
        headers.put("X-Customer-Token", authData.getToken());
    }

    private static List getCookies() {
        final MfrApplication application =  MfrApplication.getInstance();
        final CookieStore cookieStore = application.getCookieStore2();
        final String serviceUrl = application.getRegistrationId();
        // The registration id is parsed as a URI whose stored cookies are searched; URI.create
        // throws on a malformed string.
        final URI uri = URI.create(serviceUrl);
        return cookieStore.get(uri);
    }

    private static String getDeviceToken() {
        final List cookies = getCookies();
        for (Object cookie1 : cookies) {
            HttpCookie cookie = (HttpCookie) cookie1;
            final String name = cookie.getName();
            // The first cookie whose name matches case-insensitively wins; without one, the token
            // is "-".
            if (name.equalsIgnoreCase("DEVICE_TOKEN")){
                return cookie.getValue();
            }
        }
        return "-";
    }

    private static boolean isTestEnvironment(){
        final MfrApplication application =  MfrApplication.getInstance();
        final String registrarUrl = application.getRegistrar().getStoredServerUrl(application);
        final String registrarHost = Uri.parse(registrarUrl).getHost();
        return "test.example".equals(registrarHost);
    }

    @Override
    public void onRequest(final HttpURLConnection c){

        for (Object o : this.headers.entrySet()) {
            Map.Entry header = (Map.Entry) o;
            final String key = (String) header.getKey();
            final String value = (String) header.getValue();
            // Both key and value must be non-empty, so null values from missing extras or auth
            // fields are dropped here.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                c.setRequestProperty(key, value);
            }
        }

    }

    @Override
    public void onResponse(final HttpURLConnection c) {
    }
}
