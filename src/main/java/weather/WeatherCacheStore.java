package weather;

import app.transaction.CacheStore;
import app.transaction.Column;
import app.transaction.Database;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Keeps the last forecast fetched for each position, so a forecast transaction can be answered
 * from the store while the service is out of reach.
 */
class WeatherCacheStore extends CacheStore {

    private static final Column longitudeColumn = new Column("longitude", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column latitudeColumn = new Column("latitude", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column forecastColumn = new Column("forecast", Column.DataType.Text, "TEXT NOT NULL");

    private static final Column[] forecastColumns = {
            longitudeColumn,
            latitudeColumn,
            forecastColumn
    };

    private final WeatherService service;

    WeatherCacheStore(Context context, WeatherService service) {
        super(context, service.getWeatherPath());
        this.service = service;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected void onCreate2(Database database) {
        database.createTable("forecast", forecastColumns);
    }

    private boolean isCachedForecast(Transaction transaction) {
        return this.service.getLoadForecastPermission().sameAs(transaction.getKey())
                && !transaction.getExtras().containsKey("weather.fake_data");
    }

    private static String selection() {
        return String.format(Locale.US, "%s = ? AND %s = ?", longitudeColumn.getName(), latitudeColumn.getName());
    }

    private static String[] selectionArgs(Transaction transaction) {
        return new String[]{
                (String) transaction.getExtras().get("weather.longitude"),
                (String) transaction.getExtras().get("weather.latitude")};
    }

    @Override
    protected TransactionEvent preparePayload(Transaction transaction, Database database) {
        if (!isCachedForecast(transaction)) {
            return null;
        }
        final AtomicReference<WeatherForecastModel> result = new AtomicReference<>();
        database.select("forecast", forecastColumns, selection(), selectionArgs(transaction), new Database.RowProcessor() {
            @Override
            public void onRow(int rowCount, Map row) {
                try {
                    result.set(new WeatherForecastModel(new JSONObject((String) row.get(forecastColumn))));
                } catch (JSONException e) {
                    Logger2.warn("Could not read cached weather forecast.", e);
                }
            }
        });
        return result.get();
    }

    @Override
    protected void onPayloadReady(TransactionEvent response, Transaction transaction, Database database) {
        if (!isCachedForecast(transaction) || !(response instanceof WeatherForecastModel)) {
            return;
        }
        String[] args = selectionArgs(transaction);
        database.deleteRows("forecast", selection(), args);
        Map<Column, Object> row = new HashMap<>();
        row.put(longitudeColumn, args[0]);
        row.put(latitudeColumn, args[1]);
        row.put(forecastColumn, ((WeatherForecastModel) response).toJson().toString());
        database.insertRow("forecast", row);
    }
}
