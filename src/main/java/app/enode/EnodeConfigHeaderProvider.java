/*
 * Hooks into outgoing HTTP connections. Before each request it sets an Accept header for JSON and
 * an X-Config header whose value is fetched fresh from the supplied Callable. Responses are left
 * untouched.
 */
package app.enode;

import app.http.HttpConfig;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import logging.Logger2;

public class EnodeConfigHeaderProvider implements HttpConfig {
    private final Callable callable;

    public EnodeConfigHeaderProvider(Callable callable) {
        this.callable = callable;
    }

    @Override
    public void onResponse(HttpURLConnection urlConnection) {
    }

    @Override
    public void onRequest(HttpURLConnection connection) {
        // add accept type header...
        connection.setRequestProperty("Accept", "application/json");

        // add config..
        try {
            // If the Callable throws or returns a non-String, the error is logged and the request
            // goes on without X-Config.
            connection.setRequestProperty(
                    "X-Config",
                    (String) this.callable.call());
        }
        catch (Exception e) {
            Logger2.error("Failed to get enode config from callable!", e);
        }
    }
}
