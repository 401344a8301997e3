/*
 * Builds HTTP requests and parses responses for three weather transactions: loading a forecast,
 * loading historic data and prefetching. One instance is created and registered with the
 * application's request queue when the class loads. It serves as request factory, cache provider
 * and response parser for the weather key. createRequest and createResponse both dispatch on the
 * transaction's key and read coordinates, ranges and API settings from the transaction extras.
 * Parsed bodies become WeatherForecastModel, WeatherHistoryModel or PrefetchData objects wrapped
 * in a ResponseWrapper, and keys matching none of the three transactions yield null.
 */
package weather;

import app.transaction.CacheProvider;
import app.transaction.CacheStore;
import app.transaction.CompoundKey;
import app.transaction.DataRequest;
import app.transaction.ImageRequest;
import transaction.PrefetchData;
import app.transaction.RequestFactory;
import app.transaction.ResponseParser;
import app.transaction.ResponseWrapper;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionManager;
import app.transaction.TransactionResult;

import app.http.HttpConfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;

import logging.Logger2;

public class WeatherService implements RequestFactory, CacheProvider, ResponseParser {

    /**
     * These path segments are appended in this order, after any path already in the configured API
     * URI.
     */
    private static final String[] prefetchPathSegments = new String[]{"v2", "prefetch"};

    private static final String[] historyPathSegments = new String[]{"v2", "history"};

    /**
     * This is the parent of the three transaction keys below; handlers are registered under it and
     * getCache matches against it.
     */
    private static final CompoundKey weatherPath = CompoundKey.of("weather", "tx");

    private static final CompoundKey loadForecastPermission = CompoundKey.withQualifier(weatherPath, "load_forecast");

    private static final CompoundKey loadHistoricPermission = CompoundKey.withQualifier(weatherPath, "load_historic_data");

    private static final CompoundKey prefetchPermission = CompoundKey.withQualifier(weatherPath, "prefetch");

    private static final WeatherService instance;

    static {
        // Runs once, when the class is first used, so the application instance must already exist
        // by then. Registration passes this service in all three handler roles.
        MfrApplication application = MfrApplication.getInstance();
        instance = new WeatherService(application);
        WeatherService.instance.register(application.getRequestQueue());
    }

    private final Context context;

    /**
     * A single cache store, built with this service, shared by every key under the weather path.
     */
    private final CacheStore loader;

    private WeatherService(Context context) {
        this.context = context;
        this.loader = new WeatherCacheStore(context, this);
    }

    public static WeatherService getInstance() {
        return WeatherService.instance;
    }

    /**
     * Turns the aggregation extra into 1 or an even number above 1. Empty or unparsable text gives
     * 1, values up to 1 give 1, and odd values go up by one. For example, "3" gives 4, "4" gives
     * 4, and "0" or "-5" give 1.
     */
    private static int parseAggregation(String aggregationParameter) {
        // If no parameter was provided default to 1.
        if (TextUtils.isEmpty(aggregationParameter)) {
            return 1;
        }
        int aggregation;
        try {
            aggregation = Integer.parseInt(aggregationParameter);
        } catch (NumberFormatException e) {
            Logger2.error(String.format(Locale.US, "Could not parse integer from: %s", aggregationParameter), e);
            aggregation = 1;
        }
        // Values above 1 that are odd are rounded up to the next even number.
        if (aggregation <= 1) {
            return 1;
        }
        return aggregation % 2 != 0 ? aggregation + 1 : aggregation;
    }

    private void register(TransactionManager manager) {
        manager.registerHandlers(this.getWeatherPath(), this, this, this);
    }

    @Override
    public DataRequest createRequest(Transaction transaction, TransactionEvent event) {
        // The fake-data extra only needs to be present; its value is never read. createResponse
        // makes the same check, so a fake request is paired with a fake response.
        if (this.getLoadForecastPermission().sameAs(transaction.getKey())) {
            if (transaction.getExtras().containsKey("weather.fake_data")) {
                Logger2.debug("Creating weather fake data request.");
                return WeatherFakeData.createRequest(this, transaction);
            } else {
                String longitude = (String) transaction.getExtras().get("weather.longitude");
                String latitude = (String) transaction.getExtras().get("weather.latitude");
                ImageRequest request = new ImageRequest();
                // No API key is given here, so forecast requests carry only the Accept header.
                request.setCallback(new ApiKeyHeaders());
                // The URI is built from the base URL string resource, for example
                // base/geotype/point/lon/18.0/lat/59.3/data.json. The coordinates are used as
                // text, exactly as they appear in the extras.
                request.setUri(Uri.parse(context.getString(WeatherResources.baseUrl)).buildUpon()
                        .appendPath("geotype")
                        .appendPath("point")
                        .appendPath("lon")
                        .appendPath(longitude)
                        .appendPath("lat")
                        .appendPath(latitude)
                        .appendPath("data.json").build());
                return request;
            }
        } else if (this.getLoadHistoricPermission().sameAs(transaction.getKey())) {
            String longitude = (String) transaction.getExtras().get("weather.longitude");
            String latitude = (String) transaction.getExtras().get("weather.latitude");
            String from = (String) transaction.getExtras().get("weather.range_from");
            String to = (String) transaction.getExtras().get("weather.range_to");
            // A missing from becomes one calendar day before to, or one day before now when to is
            // also missing. Both values are seconds since the epoch, so they are multiplied by
            // 1000 for Date and divided back afterwards.
            if (TextUtils.isEmpty(from)) {
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(to)) {
                    // Text in the to extra that is not a number makes parseLong throw
                    // NumberFormatException, which is not caught in createRequest.
                    long timestamp = Long.parseLong(to);
                    calendar.setTime(new Date(timestamp * 1000L));
                }
                // By default the from parameter is one day before the to parameter.
                calendar.add(Calendar.DAY_OF_WEEK, -1);
                from = String.valueOf(calendar.getTime().getTime()/1000);
            }
            // Runs after the block above, so from is already set here. to becomes one day after
            // from and is then limited to the current time; for example, a from of yesterday gives
            // a to of now.
            if (TextUtils.isEmpty(to)) {
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(from)) {
                    long timestamp = Long.parseLong(from);
                    calendar.setTime(new Date(timestamp * 1000L));
                    // By default the to parameter is one day after the from parameter.
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                }
                // The to-date is constrained to the current date.
                Date currentDate = new Date();
                Date toDate = calendar.getTime();
                // The range never ends in the future, even when from plus one day is later than
                // now.
                if (toDate.after(currentDate)) {
                    toDate = currentDate;
                }
                to = String.valueOf(toDate.getTime()/1000);
            }
            String apiUri = (String) transaction.getExtras().get("weather.uri");
            String apiKey = (String) transaction.getExtras().get("weather.api_key");
            // A missing or unrecognised interval falls back to HOUR.
            HistoryInterval interval = HistoryInterval.fromString((String) transaction.getExtras().get("weather.history.interval"));
            int aggregation = parseAggregation((String) transaction.getExtras().get("weather.history.aggregation"));
            // The query parameters are added before the path segments. Uri.Builder keeps path and
            // query apart, so the result looks like
            // apiUri/v2/history?lon=..&lat=..&from=..&to=..&interval=..&aggregation=..
            Uri.Builder builder = Uri.parse(apiUri).buildUpon()
                    .appendQueryParameter("lon", longitude)
                    .appendQueryParameter("lat", latitude)
                    .appendQueryParameter("from", from)
                    .appendQueryParameter("to", to)
                    .appendQueryParameter("interval", interval.getQueryValue())
                    .appendQueryParameter("aggregation", String.valueOf(aggregation));
            for (String pathSegment : WeatherService.historyPathSegments) {
                builder.appendPath(pathSegment);
            }
            ImageRequest request = new ImageRequest();
            request.setUri(builder.build());
            // Unlike the forecast request, history and prefetch requests send the API key taken
            // from the extras.
            request.setCallback(new ApiKeyHeaders(apiKey));
            return request;
        } else if (this.getPrefetchPermission().sameAs(transaction.getKey())) {
            String longitude = (String) transaction.getExtras().get("weather.longitude");
            String latitude = (String) transaction.getExtras().get("weather.latitude");
            String apiUri = (String) transaction.getExtras().get("weather.uri");
            String apiKey = (String) transaction.getExtras().get("weather.api_key");
            Uri.Builder builder = Uri.parse(apiUri)
                    .buildUpon()
                    .appendQueryParameter("lon", longitude)
                    .appendQueryParameter("lat", latitude);
            for(String pathSegment : WeatherService.prefetchPathSegments) {
                builder.appendPath(pathSegment);
            }
            ImageRequest request = new ImageRequest();
            request.setUri(builder.build());
            request.setCallback(new ApiKeyHeaders(apiKey));
            return request;
        }
        return null;
    }

    @Override
    public CacheStore getCache(CompoundKey key) {
        // Every key whose parent matches the weather path shares the one loader; any other key
        // gets no cache.
        if (this.getWeatherPath().sameAs(key.getParent())) {
            return this.loader;
        }
        return null;
    }

    @Override
    public TransactionResult createResponse(Transaction transaction, int statusCode, byte[] body, TransactionEvent event) {
        if (this.getLoadForecastPermission().sameAs(transaction.getKey())) {
            if (transaction.getExtras().containsKey("weather.fake_data")) {
                Logger2.debug("Creating weather fake data response.");
                return WeatherFakeData.createResponse(this, transaction, event);
            } else {
                ResponseWrapper response = new ResponseWrapper();
                response.setErrorBody(event);
                response.setStatusCode(statusCode);
                WeatherForecastModel weatherModel = null;
                try {
                    // The body is decoded as UTF-8 JSON. On a parse error the wrapper is still
                    // returned with its status code, but with a null body.
                    String json = new String(body, StandardCharsets.UTF_8);
                    JSONObject jsonObject = new JSONObject(json);
                    weatherModel = new WeatherForecastModel(jsonObject);
                } catch (JSONException e) {
                    Logger2.error("Could not parse WeatherForecastModel from JSON!", e);
                }
                response.setBody(weatherModel);
                return response;
            }
        } else if (this.getLoadHistoricPermission().sameAs(transaction.getKey())) {
            ResponseWrapper response = new ResponseWrapper();
            response.setStatusCode(statusCode);
            response.setErrorBody(event);
            WeatherHistoryModel weatherHistoryModel = null;
            try {
                String json = new String(body, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(json);
                weatherHistoryModel = new WeatherHistoryModel(jsonObject);
            } catch (JSONException e) {
                Logger2.error("Could not parse WeatherHistoryModel from JSON!", e);
            }
            // As with forecasts, a parse failure leaves the body null while the status code is
            // kept.
            response.setBody(weatherHistoryModel);
            return response;
        } else if (this.getPrefetchPermission().sameAs(transaction.getKey())) {
            ResponseWrapper response = new ResponseWrapper();
            response.setStatusCode(statusCode);
            response.setErrorBody(event);
            // A parse failure here means setBody is never called, rather than being set to null.
            try {
                String json = new String(body, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(json);
                response.setBody(new PrefetchData(jsonObject));
            } catch (JSONException e) {
                Logger2.error("Could not parse JSON-data from prefetch!", e);
            }
            return response;
        }
        return null;
    }


    public CompoundKey getWeatherPath() {
        return WeatherService.weatherPath;
    }

    public CompoundKey getLoadForecastPermission() {
        return WeatherService.loadForecastPermission;
    }

    public CompoundKey getLoadHistoricPermission() {
        return WeatherService.loadHistoricPermission;
    }

    public CompoundKey getPrefetchPermission() {
        return WeatherService.prefetchPermission;
    }

    public enum HistoryInterval {
        HOUR("hour"),
        DAY("day"),
        MONTH("month"),
        YEAR("year"),
        ;

        private final String queryValue;

        HistoryInterval(String queryValue) {
            this.queryValue = queryValue;
        }

        /**
         * Matches the query values without regard to case, so "Day" gives DAY; null, empty or
         * unknown text gives HOUR.
         */
        static HistoryInterval fromString(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (HistoryInterval interval : HistoryInterval.values()) {
                    if (interval.queryValue.equalsIgnoreCase(value)) {
                        return interval;
                    }
                }
            }
            return HOUR;
        }

        public String getQueryValue() {
            return this.queryValue;
        }
    }

    /**
     * Request configuration that asks for a JSON response and, when a key is present, adds it as
     * an X-Api-Key header.
     */
    private static class ApiKeyHeaders implements HttpConfig {

        private final String apiKey;

        ApiKeyHeaders() {
            this(null);
        }

        ApiKeyHeaders(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public void onResponse(HttpURLConnection connection) {

        }

        @Override
        public void onRequest(HttpURLConnection connection) {
            connection.setRequestProperty("Accept", "application/json");
            // A null or empty key, as set by the no-argument constructor, sends no key header.
            if (!TextUtils.isEmpty(this.apiKey)) {
                connection.setRequestProperty("X-Api-Key", this.apiKey);
            }
        }
    }

}
