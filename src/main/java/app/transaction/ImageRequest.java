/*
 * Holds an outgoing binary request. The caller sets the target Uri and the HttpConfig callback,
 * while the method, content type and body keep fixed defaults: GET, application/octet-stream and
 * no body.
 */
package app.transaction;

import android.net.Uri;

import app.http.HttpConfig;

public class ImageRequest implements DataRequest {
    private String contentType = "application/octet-stream";
    private HttpConfig callback;
    private byte[] body;
    private long timeout = 60000L;
    private String method = "GET";

    private Uri uri;

    public String getContentType() {
        return contentType;
    }

    public HttpConfig getCallback() {
        return callback;
    }

    public byte[] getBody() {
        return body;
    }

    public String getMethod() {
        return method;
    }

    public Uri getUri() {
        return uri;
    }

    public void setCallback(HttpConfig callback) {
        this.callback = callback;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
