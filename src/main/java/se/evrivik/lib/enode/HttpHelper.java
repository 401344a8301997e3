package se.evrivik.lib.enode;

import app.http.HttpClient;
import app.http.HttpConfig;
import app.http.ResponseHandler;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

abstract class HttpHelper {
    interface ResponseParser {
        Object parse(String responseBody);
    }

    static void get(Uri uri, HttpConfig config) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final ResponseHandler.Response httpResponse = client.get(uri, null);
        handleResponse(uri, httpResponse, client, null);
    }

    static Object getAndParse(Uri uri, ResponseParser parser, HttpConfig config) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final ResponseHandler.Response httpResponse = client.getText(uri, null);
        return handleResponse(uri, httpResponse, client, parser);
    }

    static Object postAndParse(Uri uri, ResponseParser parser, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final ResponseHandler.Response httpResponse = client.post(uri, data == null ? "" : data.toString());
        return  handleResponse(uri, httpResponse, client, parser);
    }

    static void post(Uri uri, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final ResponseHandler.Response httpResponse = client.post(uri, data == null ? "" : data.toString());
        handleResponse(uri, httpResponse, client, null);
    }

    static Object putAndParse(Uri uri, ResponseParser parser, HttpConfig config, JSONObject data) throws HttpException {
        final HttpClient client = new HttpClient(config);
        final ResponseHandler.Response httpResponse = client.put(uri, null, data.toString());
        return handleResponse(uri, httpResponse, client, parser);
    }

    private static Object handleResponse(Uri uri, ResponseHandler.Response response, HttpClient client, ResponseParser parser) throws HttpException {
        final String responseBody = client.readBody(response);
        final int resultCode = response.getStatusCode();
        if (!HttpClient.isSuccessful(resultCode)) {
            throw new HttpException(uri.toString(), resultCode, TextUtils.isEmpty(responseBody) ? String.format(Locale.US, "Http error status code: %d", resultCode) : responseBody);
        }

        if (parser == null) {
            return null;
        }

        try {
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
            super(String.format(Locale.US, "Http response failure, resultCode: %d", resultCode), throwable);
            this.uri = uri;
            this.resultCode = resultCode;
        }
    }
}
