package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dailyinfo.ui.ViewIds;

/**
 * The weather forecast (WeatherService at the weather_base_url setting, the backend stand-in) as the
 * daily information screen shows it for the first facility, at the place the geocoder finds its
 * address at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class WeatherForecastTest
{
    /** A parameter of the first (the coming hour's) forecast of the point. */
    private static double forecast(double lat, double lon, String name) throws Exception
    {
        JSONArray parameters = new JSONObject(SpotPluginTest.get("weather/geotype/point/lon/" + lon + "/lat/" + lat + "/data.json"))
                .getJSONArray("timeSeries").getJSONObject(0).getJSONArray("parameters");
        for (int i = 0; i < parameters.length(); i++)
            if (parameters.getJSONObject(i).getString("name").equals(name))
                return parameters.getJSONObject(i).getJSONArray("values").getDouble(0);
        throw new AssertionError(name);
    }

    @Test
    public void theComingHoursForecastAtTheFirstFacilityShows() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("daily-information", null);
        View root = main.getWindow().getDecorView();
        String temperature = main.getString(R.string.dailyinfo_temperature_format, (float) forecast(59.3326, 18.0649, "t"));
        String humidity = main.getString(R.string.dailyinfo_humidity_format, (int) forecast(59.3326, 18.0649, "r"));
        TextView shown = root.findViewById(ViewIds.temperatureText);
        assertTrue(temperature + " in " + AppRun.texts(root), AppRun.waitFor(() -> temperature.equals(shown.getText().toString())));
        assertEquals(humidity, ((TextView) root.findViewById(ViewIds.humidityText)).getText().toString());
        assertEquals(2, ((Spinner) root.findViewById(ViewIds.selectorSpinner)).getCount());
    }
}
