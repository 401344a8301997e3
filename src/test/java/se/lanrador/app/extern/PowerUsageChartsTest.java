package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeries;

import dataseries.XyDataSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerUsageChartsTest
{
    private static List<IxveVioSurface> surfaces(View v, List<IxveVioSurface> out)
    {
        if (v instanceof IxveVioSurface)
            out.add((IxveVioSurface) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                surfaces(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static XyDataSeries series(IxveVioSurface surface)
    {
        return series(surface, 0);
    }

    private static XyDataSeries series(IxveVioSurface surface, int i)
    {
        return ((XyRenderableSeries) surface.getRenderableSeries().get(i)).R2();
    }

    private static int count(IxveVioSurface surface)
    {
        return surface.getRenderableSeries().isEmpty() || series(surface) == null ? 0 : series(surface).getCount();
    }

    /** The mean of meter-1's delivered watts over the last hours, sampled as the app asks (a sample a second, at most 2000). */
    private static double meanServed(int hours) throws Exception
    {
        long end = System.currentTimeMillis(), start = end - hours * 3_600_000L;
        org.json.JSONArray samples = new org.json.JSONArray(SpotPluginTest.get("power/v2/meter/" + PowerRun.METER
                + "/stats?measurement=power_delivered&start=" + start + "&end=" + end + "&distance=" + hours * 3600));
        double sum = 0;
        for (int i = 0; i < samples.length(); i++)
            sum += samples.getJSONObject(i).getDouble("mean");
        return sum / samples.length();
    }

    @Test
    public void theHistoryChartsHoldTheMetersValuesAndTheLicenceGateRefuses() throws Exception
    {
        Main main = AppRun.start();
        PowerRun.loggedIn(main);
        PowerRun.facilitySetUp(main);
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("14 kW")));
        main.findViewById(R.id.historyButton).performClick();
        List<IxveVioSurface> charts = surfaces(main.findViewById(R.id.historyContainer), new ArrayList<>());
        assertEquals(3, charts.size());
        IxveVioSurface total = charts.get(0), averages = charts.get(1), phases = charts.get(2);
        assertTrue("series: " + total.getRenderableSeries().size() + "/" + averages.getRenderableSeries().size(),
                AppRun.waitFor(() -> count(total) > 0 && count(averages) > 0
                        && series(phases, 2).getCount() > 0 && series(phases, 0).getCount() == series(phases, 2).getCount()));

        // meter-1 of the backend stand-in has a base load of 450 W, a swing of 5 % of its 3200 W
        // peak and no solar: every value the source gave lies at or above 450 - 160 W
        XyDataSeries line = series(total);
        for (int i = 0; i < line.getCount(); i++)
            assertTrue("W at " + i + ": " + line.getYDouble(i), line.getYDouble(i) >= 290);
        // averages over 1, 6, 12 and 24 h, one column each, labelled by the hours axis formatter
        assertEquals(4, series(averages).getCount());
        // each column is the mean of the meter's samples over its period: 1 h at x 1, 24 h at x 4
        XyDataSeries columns = series(averages);
        for (int i = 0; i < columns.getCount(); i++)
            if (columns.getXDouble(i) == 1 || columns.getXDouble(i) == 4)
                assertEquals("mean at " + columns.getXDouble(i), meanServed(columns.getXDouble(i) == 1 ? 1 : 24),
                        columns.getYDouble(i), 0.02 * columns.getYDouble(i));
        a_2 hours = (a_2) averages.getXAxes().get(0);
        assertEquals("6 h", hours.f0().formatMajor(2.0).toString());
        assertEquals("24 h", hours.f0().formatMajor(4.0).toString());

        // a line per phase: the stand-in gives L1, L2 and L3 45, 30 and 25 % of the meter's load
        XyDataSeries l1 = series(phases, 0), l2 = series(phases, 1), l3 = series(phases, 2);
        assertEquals("L1 L2 L3", l1.getSeriesName() + " " + l2.getSeriesName() + " " + l3.getSeriesName());
        for (int i = 0; i < l1.getCount(); i++) {
            assertEquals("L1/L2 at " + i, 1.5, l1.getYDouble(i) / l2.getYDouble(i), 0.03);
            assertEquals("L2/L3 at " + i, 1.2, l2.getYDouble(i) / l3.getYDouble(i), 0.03);
        }
        // the time axis labels its values with the fragment's HH:mm format
        a_2 time = (a_2) phases.getXAxes().get(0);
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date((long) l1.getXDouble(0))),
                time.f0().formatMajor(l1.getXDouble(0)).toString());

        // the licence gate: no key is confirmed, so no render pass runs and the surface stays blank
        total.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        total.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        total.draw(new Canvas(bitmap));
        AppRun.waitFor(() -> false);
        int first = bitmap.getPixel(0, 0);
        for (int x = 0; x < 400; x += 7)
            for (int y = 0; y < 300; y += 7)
                assertEquals("pixel " + x + "," + y, first, bitmap.getPixel(x, y));
    }
}
