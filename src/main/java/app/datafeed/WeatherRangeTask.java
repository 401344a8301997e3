/*
 * Fetches historic weather for a point and a time range through the request queue. The transaction
 * uses the weather service's historic-load permission and carries the API key, range bounds,
 * coordinates and a base URL read from an app string resource. It is kept so onCancel can discard
 * it from another thread. The reply event itself is the result, cast to WeatherHistoryModel.
 */
package app.datafeed;

import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionResult;

import se.evrivik.lib.mapfragment.MfrApplication;
import weather.WeatherHistoryModel;
import weather.WeatherResources;
import weather.WeatherService;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeatherRangeTask extends FetchTask {

    private final Object lock = new Object();
    private final String apiKey;
    private final Date fromDate;
    private final Date toDate;
    private final double latitude;
    private final double longitude;

    private Transaction request;
    protected WeatherRangeTask(final String apiKey, final Date fromDate, final Date toDate, double latitude, double longitude) {
        this.apiKey = apiKey;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        synchronized (lock) {
            if (request != null) {
                request.discard();
                request = null;
            }
        }
    }

    protected Transaction createRequest() {
    final WeatherService service = WeatherService.getInstance();
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("weather.api_key", apiKey);
        // Range bounds are sent in seconds
        parameters.put("weather.range_from", String.valueOf(fromDate.getTime() / 1000L));
        // Integer division truncates, so a toDate of 1,700,500 ms is sent as "1700". A null date
        // throws NullPointerException, reported by FetchTask.run as an error result.
        parameters.put("weather.range_to", String.valueOf(toDate.getTime() / 1000L));
        // Coordinates use Double's decimal string, so 59.33 becomes "59.33".
        parameters.put("weather.latitude", String.valueOf(latitude));
        parameters.put("weather.longitude", String.valueOf(longitude));
        parameters.put("weather.uri", MfrApplication.getInstance().getString(WeatherResources.baseUrl));
        final Transaction res = new Transaction(service.getLoadHistoricPermission(), parameters, Collections.emptyList(), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        synchronized (lock) {
            request = res;
        }
        return res;
    }

    @Override
    protected WeatherHistoryModel fetchData() {
        final Transaction request = createRequest();
        final TransactionResult txResult = MfrApplication.getInstance().getRequestQueue().fetchSynchronized(request);
        TransactionEvent txEvent = null;
        if (txResult != null) {
            txEvent = txResult.getRequest() != null ? txResult.getRequest() : txResult.getResponse();
        }
        // No getData call is made here: the event is cast whole, so an event of another type
        // becomes a ClassCastException error result.
        return txEvent != null ? ((WeatherHistoryModel) txEvent) : null;
    }

}
