/*
 * Runs synchronous HTTP calls through HttpHelper and wraps each outcome in an ApiResult, so
 * callers get an error value instead of a thrown HttpException. Every request helper catches the
 * HTTP failure and turns it into an ApiException. It uses the caller's ErrorMapper when one is
 * given, and the UNKNOWN kind otherwise. The per-area request objects are created lazily under the
 * instance lock and share this client's HttpConfig, base URI builder and user id provider. The
 * user id is fetched from the Callable each time it is asked for.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import app.http.HttpConfig;

import logging.Logger2;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ApiClient {

    // Result container returned by the API methods.
    public static class ApiResult {

        /**
         * After a failure, value is false for postEmpty and deleteEmpty but null for the other
         * helpers. Testing error is therefore the one check that works for every helper.
         */
        public final Object value;
        public final ApiException error;
        ApiResult(Object value, ApiException error) {
            this.value = value;
            this.error = error;
        }
    }

    /**
     * Lets a request pick the ErrorKind for a given HTTP failure. ChargersApi.startCharging, for
     * instance, maps status 422 to CONTROLLED_BY_SCHEDULE.
     */
    interface ErrorMapper {

        ApiException toApiError(HttpHelper.HttpException error);
    }

    // Lazily created service clients.

    private final Callable userIdProvider;
    /**
     * HTTP configuration passed to every HttpHelper call made by this client.
     */
    private final HttpConfig httpClient;
    private ChargersApi chargers;
    private InterventionsApi interventions;
    private LinkApi links;
    private LocationRequests users;
    private ScheduleRequests policies;
    private StatisticsRequests sessions;

    public ApiClient(Callable userIdProvider, HttpConfig httpClient) {
        this.userIdProvider = userIdProvider;
        this.httpClient = httpClient;
    }

    /**
     * Reports true when HttpHelper returns without throwing; any response body is ignored. When
     * HttpHelper throws, it reports false with the mapped error.
     */
    ApiResult postEmpty(Uri uri, ErrorMapper errorMapper) {
        try {
            HttpHelper.get(uri, this.httpClient);
            return new ApiResult(true, null);
        } catch (HttpHelper.HttpException e) {
            ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(false, error);
        }
    }

    /**
     * Same outcome rules as postEmpty, but issues the request through HttpHelper.delete.
     */
    ApiResult deleteEmpty(Uri uri, ErrorMapper errorMapper) {
        try {
            HttpHelper.delete(uri, this.httpClient);
            return new ApiResult(true, null);
        } catch (HttpHelper.HttpException e) {
            ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(false, error);
        }
    }

    /**
     * The base address is parsed from the string resource on every call, so each caller appends
     * its path segments to its own fresh builder.
     */
    synchronized Uri.Builder newUriBuilder() {
        return ApiEndpoint.getProxyUri().buildUpon();
    }

    /**
     * The lock makes concurrent first callers receive the same ChargersApi instance instead of
     * each creating one. The other accessors below follow the same pattern.
     */
    public synchronized ChargersApi chargers() {
        if (chargers == null) {
            chargers = new ChargersApi(this);
        }
        return chargers;
    }

    public synchronized InterventionsApi interventions() {
        if (interventions == null) {
            interventions = new InterventionsApi(this);
        }
        return interventions;
    }

    public synchronized LinkApi links() {
        if (links == null) {
            links = new LinkApi(this);
        }
        return links;
    }

    public synchronized LocationRequests users() {
        if (users == null) {
            users = new LocationRequests(this);
        }
        return users;
    }

    public synchronized ScheduleRequests policies() {
        if (policies == null) {
            policies = new ScheduleRequests(this);
        }
        return policies;
    }

    public synchronized StatisticsRequests sessions() {
        if (sessions == null) {
            sessions = new StatisticsRequests(this);
        }
        return sessions;
    }


    /**
     * Blocks the calling thread until the request finishes. On success, value is whatever the
     * parser returned, which may be null.
     */
    ApiResult getSynced(Uri uri, HttpHelper.ResponseParser<?> parser, ErrorMapper errorMapper) {

        try {
            Object result = HttpHelper.getAndParse(uri, parser, httpClient);
            return new ApiResult(result, null);
        } catch (HttpHelper.HttpException e) {
            final ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(null, error);
        }
    }

    /**
     * Returns null and logs the failure when the provider throws. A non-String value also ends up
     * here, because the cast inside the try throws ClassCastException.
     */
    String getUserId() {
        try {
            return (String) userIdProvider.call();
        } catch (Exception e) {
            Logger2.error("Failed to get user id from callable!", e);
        }
        return null;
    }

    /**
     * Sends the JSON body and ignores the response. The value is true on success and null on
     * failure.
     */
    ApiResult postNoResult(Uri uri, JSONObject json, ErrorMapper errorMapper) {

        try {
            HttpHelper.post(uri, this.httpClient, json);
            return new ApiResult(true, null);
        } catch (HttpHelper.HttpException e) {
            final ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(null, error);
        }
    }

    /**
     * The JSON body may be null; cancelAction posts without one. On success, value holds the
     * parser's result.
     */
    ApiResult postForResult(Uri uri, JSONObject json, HttpHelper.ResponseParser<?> parser,
                            ErrorMapper errorMapper) {

        try {
            final Object result = HttpHelper.postAndParse(uri, parser, this.httpClient, json);
            return new ApiResult(result, null);
        } catch (HttpHelper.HttpException e) {
            final ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(null, error);
        }
    }

    /**
     * PUT counterpart of postForResult, with the same result and error rules.
     */
    ApiResult putForResult(Uri uri, JSONObject json, HttpHelper.ResponseParser<?> parser,
                           ErrorMapper errorMapper) {

        try {
            final Object result = HttpHelper.putAndParse(uri, parser, this.httpClient, json);
            return new ApiResult(result, null);
        } catch (HttpHelper.HttpException e) {
            final ApiException error;
            if (errorMapper != null) {
                error = errorMapper.toApiError(e);
            } else {
                error = ApiException.fromHttpError(e, ApiException.ErrorKind.UNKNOWN);
            }
            return new ApiResult(null, error);
        }
    }
}
