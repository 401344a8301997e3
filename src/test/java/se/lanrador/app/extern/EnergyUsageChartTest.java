package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.x_2;
import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeries;

import dataseries.XyDataSeries;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.energy.ui.IdResources;

/**
 * The energy chart (the EnergyUsage plugin's main page): the first facility's consumption summed
 * per period and its place's temperatures averaged per period, as the backend stand-in serves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class EnergyUsageChartTest
{
    private static final String FACILITY = "735999100000000001";
    /** where the stand-in's data file places that facility, so where the geocoder finds it */
    private static final double LAT = 59.3326, LON = 18.0649;

    private static XyDataSeries series(IxveVioSurface chart, int i)
    {
        return ((XyRenderableSeries) chart.getRenderableSeries().get(i)).R2();
    }

    private static List<Double> values(XyDataSeries data)
    {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < data.getCount(); i++)
            out.add(data.getYDouble(i));
        return out;
    }

    /** The served rows' values per local hour or day (field): summed, or averaged as floats. */
    private static List<Double> perPeriod(JSONArray rows, String key, int field, boolean average) throws Exception
    {
        List<Double> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        int period = -1, n = 0;
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) {
            c.setTimeInMillis(rows.getJSONObject(i).getLong("timestamp") * 1000);
            if (c.get(field) != period && n > 0) {
                out.add(average ? sum / n : sum);
                sum = 0;
                n = 0;
            }
            period = c.get(field);
            sum += average ? (float) rows.getJSONObject(i).getDouble(key) : rows.getJSONObject(i).getDouble(key);
            n++;
        }
        if (n > 0)
            out.add(average ? sum / n : sum);
        return out;
    }

    private static JSONArray consumption(long from, long to) throws Exception
    {
        return new JSONArray(SpotPluginTest.get("energy/facilities/" + FACILITY + "/consumption?from=" + from + "&to=" + to));
    }

    private static JSONArray temperatures(long from, long to) throws Exception
    {
        return new org.json.JSONObject(SpotPluginTest.get("weather/v2/history?lon=" + LON + "&lat=" + LAT + "&from=" + from / 1000
                + "&to=" + to / 1000 + "&interval=hour&aggregation=1")).getJSONArray("data");
    }

    private static void assertValues(String what, List<Double> expected, List<Double> actual)
    {
        assertEquals(what + " " + actual, expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
            assertEquals(what + " at " + i, expected.get(i), actual.get(i), 1e-6);
    }

    /**
     * Waits until the chart shows the served span from..to per period (field), from its start: the
     * consumption summed, the temperatures averaged.
     */
    private static void assertPeriods(String period, XyDataSeries consumption, XyDataSeries temperature,
            long from, long to, int field) throws Exception
    {
        List<Double> sums = perPeriod(consumption(from, to), "consumption", field, false);
        List<Double> means = perPeriod(temperatures(from, to), "avg_temperature", field, true);
        assertTrue(period + ": " + values(consumption) + " / " + values(temperature), AppRun.waitFor(() ->
                consumption.getCount() == sums.size() && consumption.getXDouble(0) == from
                        && temperature.getCount() == means.size() && temperature.getXDouble(0) == from));
        assertValues("kWh per " + period, sums, values(consumption));
        assertValues("Cel per " + period, means, values(temperature));
    }

    @Test
    public void consumptionSummedAndTemperatureAveragedPerPeriodUpToTheLicenceGate() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("energy-usage", null);
        View root = main.getWindow().getDecorView();
        IxveVioSurface chart = AppRun.find(root, IxveVioSurface.class);
        XyDataSeries consumption = series(chart, 0), temperature = series(chart, 1);
        a_2 dates = (a_2) chart.getXAxes().get(0);

        // yesterday, a whole day: one column per hour, the temperature of each hour
        root.findViewById(IdResources.progressId).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long to = day.getTimeInMillis();
        assertPeriods("hour", consumption, temperature, from, to, Calendar.HOUR_OF_DAY);
        // the date axis spans the day with an hour to spare at each end, labelled by hour
        assertEquals(from - 3_600_000L, dates.getVisibleRange().getLowerValue(), 0);
        assertEquals(to, dates.getVisibleRange().getUpperValue(), 0);
        assertEquals("13:00", dates.f0().formatMajor(from + 13 * 3_600_000L).toString());

        // that month: the hours summed per day, the temperatures averaged per day
        root.findViewById(IdResources.footerId).performClick();
        day.setTimeInMillis(from);
        day.set(Calendar.DAY_OF_MONTH, 1);
        long monthFrom = day.getTimeInMillis();
        day.add(Calendar.MONTH, 1);
        long monthTo = day.getTimeInMillis();
        assertPeriods("day", consumption, temperature, monthFrom, monthTo, Calendar.DAY_OF_MONTH);
        assertEquals("05", dates.f0().formatMajor(monthFrom + 4 * 86_400_000L + 7_200_000L).toString());

        // the licence gate: no key is confirmed, so no render pass runs and the surface stays blank
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        for (int x = 0; x < 400; x += 7)
            for (int y = 0; y < 300; y += 7)
                assertEquals("pixel " + x + "," + y, bitmap.getPixel(0, 0), bitmap.getPixel(x, y));

        // tapping a column marks it; tapping another moves the one mark there
        a_2 kWh = chart.findYAxis("consumption");
        View area = chart.getRenderableSeriesArea();
        for (int i : new int[] {0, consumption.getCount() - 1}) {
            float x = area.getLeft() + dates.toPixel(consumption.getXDouble(i), area.getWidth());
            float y = area.getTop() + kWh.toPixel(consumption.getYDouble(i) / 2, area.getHeight());
            long now = SystemClock.uptimeMillis();
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertEquals(1, chart.getAnnotations().stream().filter(a -> a instanceof x_2).count());
    }
}
