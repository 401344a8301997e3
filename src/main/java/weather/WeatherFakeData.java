package weather;

import app.transaction.DataRequest;
import app.transaction.ResponseWrapper;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionResult;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Forecast made up on the device, used when a transaction asks for weather fake data: hourly time
 * series for the next day with a daily temperature curve, humidity and a weather symbol.
 */
final class WeatherFakeData {

    private static final int HOURS = 24;

    /**
     * @return A request that is answered without going to any server.
     */
    static DataRequest createRequest(WeatherService service, Transaction transaction) {
        return new DataRequest() {
        };
    }

    static TransactionResult createResponse(WeatherService service, Transaction transaction, TransactionEvent event) {
        ResponseWrapper response = new ResponseWrapper();
        response.setErrorBody(event);
        response.setStatusCode(200);
        response.setBody(createForecast());
        return response;
    }

    static WeatherForecastModel createForecast() {
        WeatherForecastModel model = new WeatherForecastModel();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < HOURS; i++) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Coldest at 04, warmest at 16.
            double daily = Math.sin((hour - 10) * Math.PI / 12.0);
            double temperature = Math.round((8.0 + 5.0 * daily) * 10.0) / 10.0;
            double humidity = Math.round(70.0 - 20.0 * daily);
            int symbol = daily > 0 ? 2 : 4;
            WeatherForecastModel.TimeSeries series = new WeatherForecastModel.TimeSeries(calendar.getTime());
            put(series, WeatherForecastModel.ParameterName.AIR_TEMPERATURE, "Cel", temperature);
            put(series, WeatherForecastModel.ParameterName.RELATIVE_HUMIDITY, "percent", humidity);
            put(series, WeatherForecastModel.ParameterName.WEATHER_SYMBOL, "category", symbol);
            model.getTimeSeries().add(series);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return model;
    }

    private static void put(WeatherForecastModel.TimeSeries series, WeatherForecastModel.ParameterName name, String unit, Number value) {
        series.getParameters().put(name, new WeatherForecastModel.TimeSeriesParameter(name, unit, value));
    }
}
