package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import dailyinfo.ui.ViewIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

/**
 * The error paths of the daily information screen: a forecast request that fails and an energy
 * backend with no facilities. (A class of its own: the weather service is a process-wide singleton
 * bound to the application of the first test in a JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class DailyInformationErrorsTest
{
    @Test
    public void aFailedForecastAndNoFacilitiesAreTold() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        // the facility lies outside the forecast service's area: the forecast request fails
        GeocoderStandIn.moved.put("Storgatan 1, Stockholm", new double[] { -33.92, 18.42 });
        AppRun.open("daily-information", null);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.dailyinfo_weather_unavailable_message))));
        assertEquals(main.getString(R.string.dailyinfo_temperature_empty_text),
                ((TextView) root.findViewById(ViewIds.temperatureText)).getText().toString());
        GeocoderStandIn.moved.clear();

        // a target system with no facilities at the energy backend
        InternalPlugin plugin = (InternalPlugin) MfrApplication.getInstance().getServerManager().findByUriOrId("daily-information");
        plugin.setParams(plugin.getParams().replace("\"lanrador\"", "\"elsewhere\""));
        AppRun.open("daily-information", null);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.dailyinfo_no_locations_message))));
        assertEquals(View.GONE, root.findViewById(ViewIds.selectorSpinner).getVisibility());
    }
}
