/*
 * Callback pair used by execute3: onRequest runs before the request's own headers are applied, and
 * onResponse runs right after the status is read.
 */
package app.http;

import java.net.HttpURLConnection;

/**
 * Listener for receiving callback from a HTTP client.
 */
public interface HttpConfig {
    void onResponse(HttpURLConnection connection);

    void onRequest(HttpURLConnection connection);
}
