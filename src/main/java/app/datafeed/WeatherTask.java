/*
 * Fetches current weather for one coordinate pair through the request queue. The transaction uses
 * the weather service's prefetch permission and carries the API key, coordinates and the base URL
 * from an app string resource. It is held in a field so onCancel can discard it from another
 * thread. The result is the JSONObject inside the reply's PrefetchData.
 */
package app.datafeed;

import transaction.PrefetchData;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionResult;

import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import weather.WeatherResources;
import weather.WeatherService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WeatherTask extends FetchTask {

    private final Object lock = new Object();
    private final String apiKey;
    private final double latitude;
    private final double longitude;

    private Transaction request;
    protected WeatherTask(final String apiKey, double latitude, double longitude) {
        this.apiKey = apiKey;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // A cancel that lands before createRequest finds no request to discard; the fetch then
        // still runs, and FetchTask drops its result.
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
        parameters.put("weather.latitude", String.valueOf(latitude));
        parameters.put("weather.longitude", String.valueOf(longitude));
        parameters.put("weather.uri", MfrApplication.getInstance().getString(WeatherResources.baseUrl));
        final Transaction res = new Transaction(service.getPrefetchPermission(), parameters, Collections.emptyList(), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        synchronized (lock) {
            request = res;
        }
        return res;
    }

    @Override
    protected JSONObject fetchData() {
        final Transaction request = createRequest();
        final TransactionResult txResult = MfrApplication.getInstance().getRequestQueue().fetchSynchronized(request);
        TransactionEvent txEvent = null;
        if (txResult != null) {
            // Prefers the getRequest event over getResponse; a null result or event gives null
            // data without an error.
            txEvent = txResult.getRequest() != null ? txResult.getRequest() : txResult.getResponse();
        }
        return txEvent != null ? (JSONObject) ((PrefetchData) txEvent).getData() : null;
    }

}
