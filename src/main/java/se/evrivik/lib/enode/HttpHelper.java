/*
 * Performs one HTTP exchange per call: each static method builds a fresh HttpClient from the given
 * config, creates a GET, JSON POST, PUT or DELETE request and passes it to handleResponse. That
 * method executes the request and turns I/O errors, non-success status codes and parser exceptions
 * into HttpException carrying the URI text and status. Otherwise it returns the parser's result,
 * or null when no parser is passed.
 */
package se.evrivik.lib.enode;

import app.http.HttpClient;
import app.http.HttpConfig;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

abstract class HttpHelper {
    /**
     * Whatever parse throws is wrapped in HttpException by handleResponse.
     */
    interface ResponseParser<T> {
        T parse(String responseBody);
    }

    static void get(Uri uri, HttpConfig config) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final HttpClient.HttpRequest httpResponse = client.newGet(uri, null);
        handleResponse(uri, httpResponse, client, null);
    }

    static Object getAndParse(Uri uri, ResponseParser parser, HttpConfig config) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final HttpClient.HttpRequest httpResponse = client.newGet(uri, null);
        return handleResponse(uri, httpResponse, client, parser);
    }

    static Object postAndParse(Uri uri, ResponseParser parser, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        // A null payload is sent as an empty body, not the text null.
        final HttpClient.HttpRequest httpResponse = client.newJsonPost(uri, data == null ? "" : data.toString());
        return  handleResponse(uri, httpResponse, client, parser);
    }

    static void post(Uri uri, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final HttpClient.HttpRequest httpResponse = client.newJsonPost(uri, data == null ? "" : data.toString());
        handleResponse(uri, httpResponse, client, null);
    }

    static Object putAndParse(Uri uri, ResponseParser parser, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        // There is no null check here, so data must be non-null.
        final HttpClient.HttpRequest httpResponse = client.newPut(uri, null, data.toString());
        return handleResponse(uri, httpResponse, client, parser);
    }

    static void delete(Uri uri, HttpConfig config) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final HttpClient.HttpRequest httpResponse = client.newDelete(uri, null);
        handleResponse(uri, httpResponse, client, null);
    }

    private static Object handleResponse(Uri uri, HttpClient.HttpRequest response, HttpClient client, ResponseParser parser) throws HttpException {
        final String responseBody;
        try {
            responseBody = response.execute3();
        } catch (IOException e) {
            // The status recorded is read from the request after the I/O failure.
            throw new HttpException(uri.toString(), response.getStatusCode(), e);
        }
        final int resultCode = response.getStatusCode();
        if (!HttpClient.isSuccess(resultCode)) {
            // The body becomes the message when present; an empty body yields generic text, e.g.
            // status 404 gives Http error status code: 404.
            throw new HttpException(uri.toString(), resultCode, TextUtils.isEmpty(responseBody) ? String.format(Locale.US, "Http error status code: %d", resultCode) : responseBody);
        }

        // The status was already checked, so void calls still fail on error codes even though
        // their body is ignored.
        if (parser == null) {
            return null;
        }

        try {
            // Catches every Exception, so even a runtime error inside the parser surfaces as
            // HttpException with the success code.
            return parser.parse(responseBody);
        } catch (Exception e) {
            throw new HttpException(uri.toString(), resultCode, e);
        }
    }

    static class HttpException extends Exception {
        public final int resultCode;
        public final String uri;

        HttpException(String uri, int resultCode, String logMessage) {
            super(logMessage);
            this.uri = uri;
            this.resultCode = resultCode;
        }

        HttpException(String uri, int resultCode, Throwable throwable) {
            // This constructor writes its own message from the code, e.g. resultCode 200 gives
            // Http response failure, resultCode: 200.
            super(String.format(Locale.US, "Http response failure, resultCode: %d", resultCode), throwable);
            this.uri = uri;
            this.resultCode = resultCode;
        }
    }
}
