/*
 * Turns a weather-history JSON response into an immutable model. The constructor reads the
 * location and station fields, then builds one HistoryData per element of the "data" array, in
 * array order. Each HistoryData converts its timestamp to a Date and reads optional min, max and
 * average readings through optFloat and optInt, which give null for absent or null keys. A
 * JSONException from any required field aborts the whole parse.
 */
package weather;

import app.transaction.TransactionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHistoryModel extends WeatherModelBase implements TransactionEvent {

    private final double longitude;

    private final double latitude;

    private final String temperatureStation;

    private final String humidityStation;

    private final List<HistoryData> data;

    WeatherHistoryModel(JSONObject json) throws JSONException {
        this.longitude = json.getDouble("lon");
        this.latitude = json.getDouble("lat");
        this.temperatureStation = json.getString("temperature_station");
        this.humidityStation = json.getString("humidity_station");
        // A bad element is not skipped: its JSONException leaves this constructor, so one
        // malformed entry fails the whole model.
        JSONArray dataArray = json.getJSONArray("data");
        List<HistoryData> dataList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject historyJson = dataArray.getJSONObject(i);
            HistoryData historyData = new HistoryData(historyJson);
            dataList.add(historyData);
        }
        // The list is wrapped as read-only, so callers of getData cannot change the model's
        // entries.
        this.data = Collections.unmodifiableList(dataList);
    }

    public List<HistoryData> getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Reports only the number of data entries, not their contents.
        return "WeatherHistoryModel{" +
                "longitude=" + this.longitude +
                ", latitude=" + this.latitude +
                ", temperatureStation='" + this.temperatureStation + '\'' +
                ", humidityStation='" + this.humidityStation + '\'' +
                ", data=" + this.data.size() +
                '}';
    }

    public static class HistoryData implements TransactionEvent {

        private final Date date;

        private final Float minTemperature;

        private final Float maxTemperature;

        private final Float avgTemperature;

        private final Integer minHumidity;

        private final Integer maxHumidity;

        private final Integer avgHumidity;


        HistoryData(JSONObject json) throws JSONException {
            this.date = toDate(json.getLong("timestamp"));
            this.minTemperature = optFloat(json, "min_temperature");
            this.maxTemperature = optFloat(json, "max_temperature");
            this.avgTemperature = optFloat(json, "avg_temperature");
            this.minHumidity = optInt(json, "min_humidity");
            this.maxHumidity = optInt(json, "max_humidity");
            this.avgHumidity = optInt(json, "avg_humidity");
        }

        private static Float optFloat(JSONObject json, String key) {
            Float value = null;
            // An absent key and an explicit JSON null both give null. optDouble falls back to NaN
            // for a value it cannot read as a number, such as "abc", and that NaN is also turned
            // into null.
            if (json.has(key) && !json.isNull(key)) {
                double doubleValue = json.optDouble(key, Double.NaN);
                if (!Double.isNaN(doubleValue)) {
                    value = (float) doubleValue;
                }
            }
            return value;
        }

        private static Integer optInt(JSONObject json, String key) {
            Integer value = null;
            if (json.has(key) && !json.isNull(key)) {
                // A value that is present but not a number, such as "abc", gives 0 from optInt
                // rather than null, unlike optFloat.
                value = json.optInt(key);
            }
            return value;
        }

        @SuppressWarnings("SameParameterValue")
        private static Date toDate(long datelValue) {
            // The timestamp is in seconds since the epoch, so it is scaled to milliseconds; for
            // example 1000 becomes 1000000.
            return new Date(datelValue * 1000);
        }

        public Float getAvgTemperature() {
            return this.avgTemperature;
        }

        public Date getDate() {
            return this.date;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "date=" + this.date +
                    ", minTemperature=" + this.minTemperature +
                    ", maxTemperature=" + this.maxTemperature +
                    ", avgTemperature=" + this.avgTemperature +
                    ", minHumidity=" + this.minHumidity +
                    ", maxHumidity=" + this.maxHumidity +
                    ", avgHumidity=" + this.avgHumidity +
                    '}';
        }
    }

}
