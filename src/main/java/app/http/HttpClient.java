/*
 * Builds and runs HttpURLConnection requests; the factory methods create inner requests bound to
 * this client, so all of them share its optional HttpConfig. Running a request opens a connection,
 * lets the config set headers, applies the request's own headers, then calls prepareConnection,
 * where each subclass sets method and flags and writes its body, and finally reads status, headers
 * and body. The body is read only for 2xx codes (input stream) and 4xx/5xx codes (error stream),
 * unzipped when gzip, kept as bytes and by default decoded as UTF-8.
 */
package app.http;

import logging.Logger2;
import util.CollectionUtils;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * HTTP client supporting GET, POST, PUT, DELETE and multipart requests.
 */
public class HttpClient extends ResponseHandler {
    /**
     * Optional hook around every request; null with the no-argument constructor, in which case
     * both calls are skipped.
     */
    private final HttpConfig listener;

    public HttpClient() {
        this(null);
    }

    public HttpClient(HttpConfig listener) {
        this.listener = listener;
    }

    /**
     * Covers 5xx as well as 4xx, so execute3 also reads the error stream for server errors; 503
     * returns true.
     */
    public static boolean isClientError(int responseCode) {
        return responseCode >= 400 && responseCode < 600;
    }

    /**
     * 204 counts as success but 304 does not, so a not-modified reply reads no body.
     */
    public static boolean isSuccess(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Params are appended to the URL as query parameters, as for GET.
     */
    public DeleteRequest newDelete(Uri url, Map params) {
        return new DeleteRequest(url, params);
    }

    public MultipartRequest newMultipart(Uri url, Map params, MultipartBody body) {
        return new MultipartRequest(url, params, body);
    }

    /**
     * Sends the multipart body at once and returns the executed request.
     */
    public Response post(Uri url, Map params, MultipartBody body) throws IOException {
        MultipartRequest request = newMultipart(url, params, body);
        request.execute3();
        return request;
    }

    /**
     * Sends the string as a UTF-8 body with Content-Type application/json.
     */
    public PostRequest newJsonPost(Uri url, String body) {
        return new PostRequest(url, body);
    }

    /**
     * The bytes are sent as given, under the supplied content type.
     */
    public PostRequest newPostBytes(Uri url, String contentType, byte[] body) {
        return new PostRequest(url, contentType, body);
    }

    /**
     * Params must be non-null; they become the form-encoded body, not query parameters.
     */
    public PostRequest newFormPost(Uri url, Map params) {
        return new PostRequest(url, params);
    }

    public PutRequest newPut(Uri url, Map params, String body) {
        return new PutRequest(url, params, body);
    }

    public GetRequest newGet(Uri url, Map params) {
        return new GetRequest(url, params);
    }

    /**
     * Non-static inner class, so each request reaches the enclosing client's listener; an instance
     * keeps the status, headers and body of its last execution.
     */
    public abstract class HttpRequest implements Request, Response {
        /**
         * Shared between upload and download: POST requests set it as the body to send, and
         * execute3 replaces it with the response bytes whenever a body stream is read.
         */
        protected byte[] body;
        private final String url;
        /**
         * -1 means no status has been read yet; the finally block in execute3 checks for it.
         */
        private int responseCode = -1;
        /**
         * When true, execute3 stores the response bytes but returns null instead of a string.
         */
        private boolean skipString;
        private final HashMap requestHeaders;
        /**
         * Filled from getHeaderFields, so its values are lists of header strings.
         */
        private final HashMap responseHeaders;
        /**
         * Zero, the default, leaves the connection's own connect timeout in place.
         */
        private int connectTimeout;

        public HttpRequest(Uri base, Map params) {
            Uri.Builder uriBuilder = base.buildUpon();

            if (params != null && !params.isEmpty()) {
                Set<Map.Entry> paramsSet = params.entrySet();
                for (Map.Entry entry : paramsSet) {
                    uriBuilder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
                }
            }

            this.url = uriBuilder.build().toString();
            this.requestHeaders = new HashMap();
            // Setting this header explicitly turns off HttpURLConnection's transparent
            // decompression, which is why execute3 unwraps gzip bodies itself.
            requestHeaders.put("Accept-Encoding", "gzip");

            this.responseHeaders = new HashMap();
        }

        /**
         * Logs and rethrows failures while connecting or writing; a status outside 2xx and
         * 4xx/5xx, or a stream that cannot be opened, returns null instead of throwing.
         */
        public String execute3() throws IOException {
            URL urlObj = new URL(url);
            URLConnection url = urlObj.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) url;

            String responseString = null;

            try {
                // HTTP listener has a chance to modify headers.
                if (listener != null) {
                    // Listener headers go first, so a request header with the same name, added
                    // through addHeader, replaces them.
                    listener.onRequest(httpConnection);
                }

                Set<Map.Entry> headers = requestHeaders.entrySet();
                for (Map.Entry header : headers) {
                    httpConnection.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }

                httpConnection.getRequestProperties();

                // Subclasses open the output stream here, which commits the request headers, so
                // every header must already be set.
                prepareConnection(httpConnection);

                // Sends the request if it has not been sent yet and blocks until the status line
                // arrives.
                responseCode = httpConnection.getResponseCode();

                // HTTP listener has a chance to get metadata from the response.
                if (listener != null) {
                    listener.onResponse(httpConnection);
                }

                responseHeaders.putAll(httpConnection.getHeaderFields());

                // Every subclass sets doInput to true in prepareConnection, so a body read is
                // always attempted.
                if (httpConnection.getDoInput()) {
                    int contentLength = httpConnection.getContentLength();
                    // Unknown length (-1) starts the buffer at 1024 bytes; a known length such as
                    // 5000 sizes it up front, though for gzip that is the compressed size and the
                    // buffer may still grow.
                    int chunkSize = contentLength == -1 ? 1024 : contentLength;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);

                    InputStream data = null;

                    try {
                        // Other codes, such as 3xx, leave data null, so no body is stored and null
                        // is returned.
                        if (isSuccess(responseCode)) {
                            data = httpConnection.getInputStream();
                        } else if (isClientError(responseCode)) {
                            data = httpConnection.getErrorStream();
                        }
                    } catch (IOException e) {
                        Logger2.debug("Error retreiving data stream", e);
                    }

                    if (data != null) {
                        try {
                            // Decided by the encoding the server reports, not by the Accept-Encoding
                            // that was sent.
                            if ("gzip".equalsIgnoreCase(httpConnection.getContentEncoding())) {
                                data = new GZIPInputStream(data);
                            }

                            CollectionUtils.copy(data, baos, 1024);
                        } finally {
                            data.close();
                        }

                        body = baos.toByteArray();

                        // With skipString set, the caller gets null here and reads the bytes
                        // through getBytes2 instead.
                        if (!skipString) {
                            responseString = new String(body, "UTF-8");
                        }
                    }
                }
            } catch (IOException e) {
                Logger2.warn("Error executing HTTP request", e);
                throw e;
            } catch (RuntimeException e) {
                Logger2.warn("Error executing HTTP request", e);
                throw e;
            } finally {
                if (responseCode == -1) {
                    // No response code was read before the failure, ask the connection once more.
                    try {
                        responseCode = httpConnection.getResponseCode();
                    } catch (IOException e) {
                        Logger2.debug("Error retreiving response code", e);
                    }
                }

                // Runs on every path, so the connection is released even after an exception.
                httpConnection.disconnect();
            }

            return responseString;
        }

        @Override
        public int getStatusCode() {
            // Stays -1 until execute3 has read a status.
            return responseCode;
        }

        /**
         * @return the request body, or after execution the raw response body (null if none was read).
         */
        public byte[] getBytes2() {
            return body;
        }

        /**
         * @return the response body read by execute3 as UTF-8 text, or null if none was read.
         */
        @Override
        public String getBody() {
            return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }

        /**
         * Subclasses call this first so the timeout is set before they open the output stream,
         * which connects.
         */
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            if (connectTimeout > 0) {
                httpConnection.setConnectTimeout(connectTimeout);
            }
        }

        /**
         * Skips converting the response body to a string.
         */
        public void setSkipString(boolean skip) {
            this.skipString = skip;
        }

        /**
         * Takes effect only through prepareConnection, so it must be set before execute3.
         */
        public void setConnectTimeout(int millis) {
            connectTimeout = millis;
        }

        /**
         * A header with the same name replaces the earlier value, including the default
         * Accept-Encoding; changes apply on the next execute3.
         */
        public void addHeader(String name, String value) {
            requestHeaders.put(name, value);
        }

        /**
         * Returns the full URL including query parameters, which is what the error logs print for
         * a request.
         */
        public String toString() {
            return url;
        }
    }

    /**
     * Leaves the method at the connection's default, which is GET.
     */
    public class GetRequest extends HttpRequest {
        public GetRequest(Uri base, Map params) {
            super(base, params);
        }

        @Override
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            super.prepareConnection(httpConnection);

            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
        }
    }

    /**
     * Params travel in the URL; the method is set here, before execute3 connects through
     * getResponseCode.
     */
    public class DeleteRequest extends HttpRequest {
        public DeleteRequest(Uri url, Map params) {
            super(url, params);
        }

        @Override
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            super.prepareConnection(httpConnection);

            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
            httpConnection.setRequestMethod("DELETE");
        }
    }

    public class PutRequest extends HttpRequest {
        /**
         * Kept apart from the inherited body field, so the PUT payload remains after execute3
         * replaces body with the response bytes.
         */
        private final String body2;

        public PutRequest(Uri url, Map params, String body) {
            super(url, params);
            this.body2 = body;
        }

        @Override
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            super.prepareConnection(httpConnection);

            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestMethod("PUT");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            // Content-Type is set before this line because opening the output stream commits the
            // headers; the body string must be non-null.
            httpConnection.getOutputStream().write(body2.getBytes("UTF-8"));
        }
    }

    public class MultipartRequest extends HttpRequest {
        private final MultipartBody parts;
        /**
         * Derived from the creation time in hex, so a time of 255 ms would give -------ff, and two
         * requests created in the same millisecond share a boundary.
         */
        private final String boundary = "-------" + Long.toHexString(System.currentTimeMillis());
        /**
         * Each part is preceded by CRLF, two dashes, the boundary and CRLF; the closing marker
         * adds two more dashes after the boundary.
         */
        private final byte[] startBoundary = ("\r\n--" + boundary + "\r\n").getBytes();
        private final byte[] endBoundary = ("\r\n--" + boundary + "--\r\n").getBytes();
        private final String contentTypeHeader = "multipart/form-data; boundary=" + boundary;

        public MultipartRequest(Uri url, Map params, MultipartBody body) {
            super(url, params);

            // A null body becomes an empty MultipartBody, so only the closing boundary is sent.
            if (body != null) {
                this.parts = new MultipartBody(body);
            } else {
                this.parts = new MultipartBody();
            }
        }

        private long contentLength() {
            // With an 18-character boundary, the start marker is 24 bytes and the end marker 26,
            // so two parts totalling 1000 bytes give 26 + 1000 + 2 * 24 = 1074; getTotalLength
            // must count exactly what writeTo writes.
            long length = endBoundary.length + parts.getTotalLength() + startBoundary.length * parts.size();
            return length;
        }

        @Override
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            super.prepareConnection(httpConnection);

            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);

            httpConnection.setRequestProperty("Content-Type", contentTypeHeader);
            long contentLength = contentLength();
            httpConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
            // Fixed-length mode streams the body without buffering all of it and requires exactly
            // contentLength bytes to be written.
            httpConnection.setFixedLengthStreamingMode(contentLength);

            OutputStream out = null;

            try {
                out = new BufferedOutputStream(httpConnection.getOutputStream());

                // Each part follows its own start marker; the leading CRLF before the first marker
                // falls in the preamble, which multipart parsers ignore.
                for (Part part : parts) {
                    out.write(startBoundary);
                    part.writeTo(out);
                }

                out.write(endBoundary);
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    public class PostRequest extends HttpRequest {
        private final String contentType;
        private final byte[] payload;

        public PostRequest(Uri url, Map params) {
            // Null is passed so the params become the body instead of query parameters.
            super(url, null);

            try {
                StringBuilder data = new StringBuilder();
                // Keys and values are URL-encoded, with + for a space, and joined with = and &, so
                // {a=b c} becomes a=b+c.
                Set<Map.Entry> paramsSet = params.entrySet();
                for (Map.Entry entry : paramsSet) {
                    if (data.length() > 0) {
                        data.append('&');
                    }

                    data.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    data.append('=');
                    data.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }

                this.contentType = "application/x-www-form-urlencoded";
                this.body = data.toString().getBytes("UTF-8");
                this.payload = this.body;
            } catch (UnsupportedEncodingException e) {
                // Can never happen.
                throw new IllegalStateException("UTF-8 character encoding not found!?");
            }
        }

        public PostRequest(Uri url, String body) {
            super(url, null);
            this.contentType = "application/json";

            try {
                this.body = body.getBytes("UTF-8");
                this.payload = this.body;
            } catch (UnsupportedEncodingException e) {
                // Can never happen.
                throw new IllegalStateException("UTF-8 character encoding not found!?");
            }
        }

        public PostRequest(Uri url, String contentType, byte[] body) {
            super(url, null);
            this.contentType = contentType;
            this.body = body;
            this.payload = body;
        }

        @Override
        protected void prepareConnection(HttpURLConnection httpConnection) throws IOException {
            super.prepareConnection(httpConnection);

            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);

            httpConnection.setRequestProperty("Content-Type", contentType);
            // Uses the byte count rather than the string length, so multi-byte UTF-8 characters
            // are counted correctly.
            httpConnection.setRequestProperty("Content-Length", Integer.toString(payload.length));

            // Opening the output stream commits the headers set above.
            httpConnection.getOutputStream().write(payload);
        }
    }
}
