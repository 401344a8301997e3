package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import se.evrivik.lib.power_usage.PhaseScale;
import se.evrivik.lib.power_usage.PowerUsageIds;

/** The power usage screens not shown elsewhere: phase scale, dongle info, web app page. */
@RunWith(RobolectricTestRunner.class)
public class PowerUsageScreensTest
{
    private Server broker;
    private Main main;

    @Before
    public void setUp() throws Exception
    {
        broker = PowerRun.startBroker();
        main = AppRun.start();
        PowerRun.loggedIn(main);
        PowerRun.facilitySetUp(main);
    }

    @After
    public void tearDown()
    {
        broker.stopServer();
    }

    private View root()
    {
        return main.getWindow().getDecorView();
    }

    private PhaseScale scale(int wrapperId)
    {
        return root().findViewById(wrapperId).findViewById(PowerUsageIds.phaseScale);
    }

    /** The colour the scale draws at the fraction of its width, on its line. */
    private static int colourAt(PhaseScale scale, double fraction)
    {
        Bitmap bitmap = Bitmap.createBitmap(scale.getWidth(), Math.max(scale.getHeight(), 1), Bitmap.Config.ARGB_8888);
        scale.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (scale.getWidth() * fraction), bitmap.getHeight() / 2);
    }

    private int colour(int id)
    {
        return main.getResources().getColor(id, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhaseScaleShowsEachPhasesCurrentAgainstTheFuse() throws Exception
    {
        // with own production the scale runs from the returned fuse through 0 to the delivered fuse
        View settings = PowerUsageSettingsTest.openFacilitySettings(main);
        AppRun.find(settings.findViewById(PowerUsageIds.ownProductionContainer), CheckedTextView.class).performClick();
        PowerUsageSettingsTest.leave(main);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root()).contains("20 A")));
        PowerRun.publishUntilShown(root(), "\"power_delivered_l1\":5750,\"current_l1\":25,\"power_delivered_l2\":3910,\"current_l2\":17,"
            + "\"power_delivered_l3\":0,\"power_returned_l3\":690,\"current_l3\":3", "25.0 A");
        assertTrue(AppRun.texts(root()).toString(), AppRun.texts(root()).containsAll(java.util.List.of("17.0 A", "3.0 A")));

        // 25 A passes the 20 A fuse: overload, past the fuse's end of the scale
        assertEquals(colour(R.color.power_phase_bar_overload), colourAt(scale(PowerUsageIds.PHASE_SCALE_WRAPPER_1), 0.98));
        // 17 A passes 80 % of the fuse: warning, up to 0.5 + 0.5 * 17/20 of the width
        PhaseScale l2 = scale(PowerUsageIds.PHASE_SCALE_WRAPPER_2);
        assertEquals(colour(R.color.power_phase_bar_warning), colourAt(l2, 0.90));
        assertEquals(colour(R.color.power_phase_scale_baseline), colourAt(l2, 0.95));
        // 3 A returned: drawn from the middle towards the returned side, 0.5 * 3/20 of the width
        PhaseScale l3 = scale(PowerUsageIds.PHASE_SCALE_WRAPPER_3);
        assertEquals(-3.0f, l3.getCurrentPhaseLoad(), 0.001);
        assertEquals(colour(R.color.power_phase_bar_negative), colourAt(l3, 0.45));
        assertEquals(colour(R.color.power_phase_scale_baseline), colourAt(l3, 0.40));
    }

    @Test
    public void theDongleInfoShowsWhatTheDongleReports() throws Exception
    {
        Bundle args = new Bundle();
        args.putInt("view_type", 15);
        AppRun.open("power-usage", args);
        PowerRun.publishUntilShown(root(), "\"power_delivered\":500,\"info\":{\"model\":\"P1 reader\",\"ip_address\":\"192.0.2.7\","
            + "\"startup_time\":\"2026-12-01 08:00:00\",\"firmware\":\"2.1\",\"firmware_available\":\"2.2\"}", "P1 reader");
        assertTrue(AppRun.texts(root()).toString(),
            AppRun.texts(root()).containsAll(java.util.List.of("192.0.2.7", "2026-12-01 08:00:00", "2.1", "2.2")));
    }

    @Test
    public void theFacilityInfoOpensTheWebAppPage() throws Exception
    {
        // the simulated power usage plugin names a web page for the facility settings
        Bundle args = new Bundle();
        args.putInt("view_type", 10);
        args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.FacilityId", "2068");
        AppRun.open("power-usage-sim", args);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root()).contains("Main fuse (A)")));
        root().findViewById(PowerUsageIds.facilityInfo).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.find(root(), WebView.class) != null));
        WebView page = AppRun.find(root(), WebView.class);
        assertTrue(AppRun.waitFor(() -> "http://127.0.0.1:8089/".equals(shadowOf(page).getLastLoadedUrl())));
    }

    /** How many pixels of the colour the view draws. */
    private static int pixelsOf(View view, int colour)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == colour)
                    n++;
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMetersArcTellsTheThresholdAndTheLimit() throws Exception
    {
        // a 50 % threshold of the 20 A fuse's 13.8 kW: 6.9 kW; the limit is 80 % of the scale, 11 kW
        View settings = PowerUsageSettingsTest.openFacilitySettings(main);
        PowerUsageSettingsTest.slide(AppRun.find(settings, SeekBar.class), 50);
        PowerUsageSettingsTest.leave(main);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root()).contains("14 kW")));
        View meter = root().findViewById(PowerUsageIds.meterId);
        int threshold = colour(R.color.power_thresholdColor), limit = colour(R.color.power_overLimitColor);

        PowerRun.publishUntilShown(root(), "\"power_delivered\":7000", "7000 W");
        assertTrue(pixelsOf(meter, threshold) > 0);
        assertEquals(0, pixelsOf(meter, limit));
        PowerRun.publishUntilShown(root(), "\"power_delivered\":12000", "12000 W");
        assertTrue(pixelsOf(meter, limit) > 0);
        assertEquals(0, pixelsOf(meter, threshold));
    }
}
