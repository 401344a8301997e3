package se.evrivik.lib.enode;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiException extends Exception {

    public final ErrorKind kind;

    public final String type;

    public final String title;
    public final String detail;

    public final int statusCode;
    public final String errorCode;

    /**
     * Known error kinds that provide a simpler primitive for handling specific forms of API errors.
     */
    public enum ErrorKind {

        /**
         * Returned if a request is made to an endpoint that is controlled by a schedule and the
         * current schedule prevents changes at this time.
         */
        CONTROLLED_BY_SCHEDULE,

        /**
         * An error that could not be mapped to a known category.
         */
        UNKNOWN
    }

    /**
     * Create error with a message.
     */
    ApiException(JSONObject obj, String message, ErrorKind kind) {
        this(obj, message, null, kind, -1, null);
    }

    /**
     * Create error with a cause.
     */
    ApiException(JSONObject obj, Throwable cause, ErrorKind kind) {
        this(obj, null, cause, kind, -1, null);
    }

    /**
     * Create error with a cause and HTTP error values.
     */
    ApiException(JSONObject obj, Throwable cause, ErrorKind kind, int statusCode, String errorCode) {
        this(obj, null, cause, kind, statusCode, errorCode);
    }

    /**
     * Create error with all values.
     */
    ApiException(JSONObject obj, String msg, Throwable cause, ErrorKind kind, int statusCode, String errorCode) {
        super(msg, cause);
        this.kind = kind;
        this.statusCode = statusCode;
        this.errorCode = errorCode;

        if (obj == null) {
            this.type = null;
            this.title = null;
            this.detail = null;
        } else {
            this.type = obj.optString("type");
            this.title = obj.optString("title");
            this.detail = obj.optString("detail");
        }
    }

    static ApiException fromHttpError(HttpHelper.HttpException error, ErrorKind kind) {
        final int statusCode = error.resultCode;


        // some error codes might contain parsable JSON body data..
        if (statusCode >= 400 && statusCode < 500) {
            final String msg = error.getMessage();
            if (TextUtils.isEmpty(msg)) {
                return new ApiException(null, error, kind, statusCode, error.uri);
            }

            try {
                final JSONObject obj = new JSONObject(msg);
                return new ApiException(obj, error, kind, statusCode, error.uri);
            } catch (JSONException e) {
                return new ApiException(null, error, kind, statusCode, error.uri);
            }

        }
        return new ApiException(null, error, kind, statusCode, error.uri);
    }
}
