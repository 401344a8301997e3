package weather;

import app.transaction.TransactionEvent;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

@SuppressWarnings("unused")
public class WeatherForecastModel extends WeatherModelBase implements TransactionEvent {

    public static final WeatherForecastModel.ParameterName[] parameterNames = WeatherForecastModel.ParameterName.values();

    private static final WeatherForecastModel.PrecipitationCategory[] precipitationCategories = WeatherForecastModel.PrecipitationCategory.values();

    private static final WeatherForecastModel.WeatherSymbol[] weatherSymbols = WeatherForecastModel.WeatherSymbol.values();

    private static final DateFormat dateFormat = WeatherModelBase.createDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private final List<WeatherForecastModel.TimeSeries> timeSeries;

    WeatherForecastModel() {
        this.timeSeries = new ArrayList<>();
    }

    /**
     * <p>Constructs a new {@link WeatherForecastModel} instance using data from the provided
     * JSON-object.</p>
     *
     * @param json The JSON-object containing the wanted data.
     * @throws JSONException The time-series array could not be extracted from the JSON-object.
     */
    public WeatherForecastModel(JSONObject json) throws JSONException {
        JSONArray timeSeriesJson = json.getJSONArray("timeSeries");
        List<TimeSeries> seriesList = new ArrayList<>();
        for (int i = 0; i < timeSeriesJson.length(); i++) {
            try {
                TimeSeries timeSeries = new TimeSeries(timeSeriesJson.getJSONObject(i));
                seriesList.add(timeSeries);
            } catch (JSONException e) {
                Logger2.warn("Could not parse TimeSeries from JSON!", e);
            }
        }
        // Sort series by valid time.
        Collections.sort(seriesList);
        this.timeSeries = Collections.unmodifiableList(seriesList);
    }

    /**
     * @return A list containing all available time-series.
     */
    public List<WeatherForecastModel.TimeSeries> getTimeSeries() {
        return this.timeSeries;
    }

    /**
     * <p>Generates a JSON representation of this weather-model.</p>
     *
     * @return A JSON representation of this weather-model.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray seriesArray = new JSONArray();
            for (TimeSeries timeSeries : timeSeries) {
                seriesArray.put(timeSeries.toJson());
            }
            json.put("timeSeries", seriesArray);
        } catch (JSONException e) {
            Logger2.error("Could not create JSON from WeatherForecastModel!", e);
        }
        return json;
    }

    /**
     * Enumeration of potential precipitation-categories.
     */
    public enum PrecipitationCategory {
        /**
         * 0
         */
        NO_PRECIPITATION,
        /**
         * 1
         */
        SNOW,
        /**
         * 2
         */
        SNOW_AND_RAIN,
        /**
         * 3
         */
        RAIN,
        /**
         * 4
         */
        DRIZZLE,
        /**
         * 5
         */
        FREEZING_RAIN,
        /**
         * 6
         */
        FREEZING_DRIZZLE,
        /**
         * >6
         */
        UNKNOWN
    }

    /**
     * Enumeration of weather symbols.
     */
    public enum WeatherSymbol {
        UNKNOWN,
        CLEAR_SKY,
        NEARLY_CLEAR_SKY,
        VARIABLE_CLOUDINESS,
        HALF_CLEAR_SKY,
        CLOUDY_SKY,
        OVERCAST,
        FOG,
        LIGHT_RAIN_SHOWERS,
        MODERATE_RAIN_SHOWERS,
        HEAVY_RAIN_SHOWERS,
        THUNDERSTORM,
        LIGHT_SLEET_SHOWERS,
        MODERATE_SLEET_SHOWERS,
        HEAVY_SLEET_SHOWERS,
        LIGHT_SNOW_SHOWERS,
        MODERATE_SNOW_SHOWERS,
        HEAVY_SNOW_SHOWERS,
        LIGHT_RAIN,
        MODERATE_RAIN,
        HEAVY_RAIN,
        THUNDER,
        LIGHT_SLEET,
        MODERATE_SLEET,
        HEAVY_SLEET,
        LIGHT_SNOWFALL,
        MODERATE_SNOWFALL,
        HEAVY_SNOWFALL

    }

    /**
     * <p>Represents a time-series containing all the parameters for the
     * weather-forecast valid for a given date and time.</p>
     */
    @SuppressWarnings("unused")
    public static class TimeSeries implements Comparable {

        private final Date validTime;

        private final Map<WeatherForecastModel.ParameterName, WeatherForecastModel.TimeSeriesParameter> parameters;

        TimeSeries(Date validTime) {
            this.validTime = validTime;
            this.parameters = new EnumMap<>(WeatherForecastModel.ParameterName.class);
        }

        /**
         * <p>Constructs a new time-series instance using data provided by the JSON-object.</p>
         *
         * @param json The JSON-data for the time-series.
         * @throws JSONException Some or all of the needed data could not be extracted from the
         *                       provided JSON-object.
         */
        public TimeSeries(JSONObject json) throws JSONException {
            this.validTime = WeatherModelBase.parseDate(json.getString("validTime"), WeatherForecastModel.dateFormat);
            JSONArray parametersArray = json.getJSONArray("parameters");
            Map<WeatherForecastModel.ParameterName, WeatherForecastModel.TimeSeriesParameter> parameterMap = new EnumMap<>(ParameterName.class);
            for (int i = 0; i < parametersArray.length(); i++) {
                try {
                    JSONObject parameterJson = parametersArray.getJSONObject(i);
                    WeatherForecastModel.TimeSeriesParameter parameter = new WeatherForecastModel.TimeSeriesParameter(parameterJson);
                    parameterMap.put(parameter.getName(), parameter);
                } catch (JSONException e) {
                    Logger2.warn("Could not parse TimeSeriesParameter from JSON!", e);
                }
            }
            this.parameters = Collections.unmodifiableMap(parameterMap);
        }

        /**
         * <p>Compares time-series by ascending valid time.</p>
         *
         * @param other The other object.
         * @return A negative value, zero or a positive value if this time-series is earlier than,
         * equal to or later than the other.
         */
        @Override
        public int compareTo(Object other) {
            TimeSeries otherTimeSeries = (TimeSeries) other;
            return this.compareByTime(otherTimeSeries);
        }

        /**
         * <p>Compares time-series by ascending valid time; a missing time sorts first.</p>
         *
         * @param other The other time-series.
         * @return A negative value, zero or a positive value if this time-series is earlier than,
         * equal to or later than the other.
         */
        public int compareByTime(TimeSeries other) {
            if (this.validTime != null) {
                return other.validTime == null ? 1 : this.validTime.compareTo(other.validTime);
            } else {
                return other.validTime == null ? 0 : -1;
            }
        }

        /**
         * @return The parameter-map that describes the weather for this time.
         */
        public Map<WeatherForecastModel.ParameterName, WeatherForecastModel.TimeSeriesParameter> getParameters() {
            return this.parameters;
        }

        /**
         * @return The date and time for which this weather-model is valid.
         */
        public Date getValidTime() {
            return this.validTime;
        }

        /**
         * <p>Creates a JSON-description of this time-series object.</p>
         *
         * @return A JSON-description of this time-series object.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("validTime", WeatherModelBase.formatDate(this.validTime, WeatherForecastModel.dateFormat));
                JSONArray parametersJson = new JSONArray();
                for (TimeSeriesParameter parameter : this.parameters.values()) {
                    parametersJson.put(parameter.toJson());
                }
                json.put("parameters", parametersJson);
            } catch (JSONException e) {
                Logger2.error("Could not create JSON from TimeSeries!", e);
            }
            return json;
        }

    }

    /**
     * Enumeration of weather-parameter names and their codes.
     */
    public enum ParameterName {
        AIR_PRESSURE("msl"),
        AIR_TEMPERATURE("t"),
        HORIZONTAL_VISIBILITY("vis"),
        WIND_DIRECTION("wd"),
        WIND_SPEED("ws"),
        RELATIVE_HUMIDITY("r"),
        THUNDER_PROBABILITY("tstm"),
        MEAN_TOTAL_CLOUD_COVER("tcc_mean"),
        MEAN_LOW_LEVEL_CLOUD_COVER("lcc_mean"),
        MEAN_MEDIUM_CLOUD_COVER("mcc_mean"),
        MEAN_HIGH_CLOUD_COVER("hcc_mean"),
        WIND_GUST_SPEED("gust"),
        MIN_PRECIPITATION_INTENSITY("pmin"),
        MAX_PRECIPITATION_INTENSITY("pmax"),
        PRECIPITATION_IN_FROZEN_FORM("spp"),
        PRECIPITATION_CATEGORY("pcat"),
        MEAN_PRECIPITATION_INTENSITY("pmean"),
        MEDIAN_PRECIPITATION_INTENSITY("pmedian"),
        WEATHER_SYMBOL("Wsymb2"),
        UNKNOWN(null);

        private final String code;

        ParameterName(String code) {
            this.code = code;
        }

        /**
         * <p>Finds the parameter-name that has the provided code.</p>
         *
         * @param code The weather-parameter-name code to find the corresponding enumeration for.
         * @return The parameter-name that has the provided code. The {@link ParameterName#UNKNOWN}
         * name is returned if a parameter-name enumeration could not be found.
         */
        public static ParameterName fromCode(String code) {
            if (!TextUtils.isEmpty(code)) {
                for (ParameterName name : WeatherForecastModel.parameterNames) {
                    if (Objects.equals(name.getCode(), code)) {
                        return name;
                    }
                }
            }
            return UNKNOWN;
        }

        /**
         * @return The parameter-name code.
         */
        public String getCode() {
            return this.code;
        }
    }

    /**
     * Represents a weather-parameter value at a given time.
     */
    @SuppressWarnings("unused")
    public static class TimeSeriesParameter {

        private final WeatherForecastModel.ParameterName name;

        private final String unit;

        private final List<Number> values;

        TimeSeriesParameter(WeatherForecastModel.ParameterName name, String unit, Number... values) {
            this.name = name;
            this.unit = unit;
            this.values = new ArrayList<>();
            if (values != null) {
                this.values.addAll(Arrays.asList(values));
            }
        }

        /**
         * <p>Constructs a new parameter using data from the provided JSON-object.</p>
         *
         * @param json JSON data to fetch the parameter-data from.
         * @throws JSONException Some or all of the needed data could not be extracted from the
         *                       provided JSON-object.
         */
        public TimeSeriesParameter(JSONObject json) throws JSONException {
            String parameterName = json.getString("name");
            this.name = WeatherForecastModel.ParameterName.fromCode(parameterName);
            if (this.name == ParameterName.UNKNOWN) {
                throw new JSONException(String.format(Locale.US, "Unhandled parameter: %s", parameterName));
            }
            this.unit = json.getString("unit");
            JSONArray values = json.getJSONArray("values");
            List<Number> valueList = new ArrayList<>();
            for (int j = 0; j < values.length(); j++) {
                try {
                    valueList.add(values.getDouble(j));
                } catch (JSONException e) {
                    Logger2.warn("Could not get value from JSON!", e);
                }
            }
            this.values = Collections.unmodifiableList(valueList);
        }

        /**
         * @return The name of the weather-parameter represented by this instance.
         */
        public WeatherForecastModel.ParameterName getName() {
            return this.name;
        }

        /**
         * @return The values associated with this weather-parameter.
         */
        public List<Number> getValues() {
            return this.values;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("name", this.name.getCode());
                json.put("unit", this.unit);
                JSONArray values = new JSONArray();
                for (Number value : this.values) {
                    values.put(value);
                }
                json.put("values", values);
            } catch (JSONException e) {
                Logger2.error("Could not create JSON from TimeSeriesParameter!", e);
            }
            return json;
        }

    }
}
