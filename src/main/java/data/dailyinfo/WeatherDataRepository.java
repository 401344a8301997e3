package data.dailyinfo;

import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptorAdapter;
import app.transaction.TransactionResult;

import java.util.Collections;
import java.util.HashMap;

import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mapfragment.MfrApplication;
import weather.WeatherForecastModel;
import weather.WeatherService;

/**
 * Loads the weather forecast for a position through the weather service (or its fake data).
 */
public class WeatherDataRepository
{
    /**
     * Receives the forecast: first a cached one, then the one from the server. On a failed request
     * the forecast is null.
     */
    public interface ForecastCallback
    {
        void onForecast(WeatherForecastModel forecast, boolean cached);
    }

    private boolean fakeData;
    private String apiUri;
    private String apiKey;

    public WeatherDataRepository(DailyInformationPlugin plugin)
    {
        loadSettings(plugin);
    }

    private void loadSettings(DailyInformationPlugin plugin)
    {
        fakeData = plugin.isWeatherConfigIncomplete();
        apiUri = plugin.getWeatherUri();
        apiKey = plugin.getWeatherApiKey();
    }

    public void onSettingsChanged(DailyInformationPlugin plugin)
    {
        loadSettings(plugin);
    }

    public void loadForecast(double latitude, double longitude, final ForecastCallback callback)
    {
        TransactionInterceptorAdapter interceptor = new TransactionInterceptorAdapter()
        {
            @Override
            public boolean shouldProceed(Transaction transaction, TransactionEvent event)
            {
                if (event instanceof WeatherForecastModel)
                {
                    callback.onForecast((WeatherForecastModel) event, true);
                }
                return super.shouldProceed(transaction, event);
            }

            @Override
            public boolean handleError(Transaction transaction, TransactionResult result)
            {
                WeatherForecastModel forecast = null;
                if (result != null && result.isSuccess() && result.getRequest() instanceof WeatherForecastModel)
                {
                    forecast = (WeatherForecastModel) result.getRequest();
                }
                callback.onForecast(forecast, false);
                return super.handleError(transaction, result);
            }
        };

        HashMap<String, Object> options = new HashMap<>();
        if (fakeData)
        {
            options.put("weather.fake_data", null);
        }
        options.put("weather.uri", apiUri);
        options.put("weather.api_key", apiKey);
        options.put("weather.latitude", String.valueOf(latitude));
        options.put("weather.longitude", String.valueOf(longitude));

        WeatherService service = WeatherService.getInstance();
        Transaction transaction = new Transaction(service.getLoadForecastPermission(), options,
            Collections.singletonList(interceptor), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        MfrApplication.getInstance().getRequestQueue().submit(transaction);
    }
}
