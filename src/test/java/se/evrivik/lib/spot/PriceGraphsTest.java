package se.evrivik.lib.spot;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.AxisScale;
import spot.app.PriceEntry;

/** How the price graph scales its axes: price steps 1-2-5 per decade, hour steps of 1-12 hours. */
@RunWith(RobolectricTestRunner.class)
public class PriceGraphsTest
{
    @Test
    public void axesRoundTheirStepsUpToTheNextNiceValue() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getTimeZone("Europe/Stockholm");
        PriceEntry entry = new PriceEntry(new JSONObject("{\"Spotprice\":{\"region\":\"se3\","
                + "\"start_time\":\"2026-12-18T13:30:00+0100\",\"end_time\":\"2026-12-18T14:30:00+0100\",\"price\":42.5}}"), zone);
        List<?> graphs = PriceGraphs.buildResults(List.of(entry), "2026-12-17", "2026-12-18", "2026-12-19", 0, 70,
                1, 2, 3, 4, 5, context).getGraphs();
        assertEquals(2, graphs.size());  // the max alarm line and today; no average alarm, no other days

        AxisScale alarm = ((PriceGraphs.GraphEntry) graphs.get(0)).getData();
        AxisScale.ScalePair from = (AxisScale.ScalePair) alarm.getScales().get(0);
        AxisScale.ScalePair to = (AxisScale.ScalePair) alarm.getScales().get(1);
        assertEquals("alarm line across the day", List.of(0f, 24f, 70f, 70f),
                List.of(from.major.getBase(), to.major.getBase(), from.minor.getBase(), to.minor.getBase()));

        AxisScale today = ((PriceGraphs.GraphEntry) graphs.get(1)).getData();
        AxisScale.ScalePair start = (AxisScale.ScalePair) today.getScales().get(0);
        AxisScale.ScalePair end = (AxisScale.ScalePair) today.getScales().get(1);
        assertEquals("one hour at the price", List.of(1f, 42.5f, 42.5f),
                List.of(end.major.getBase() - start.major.getBase(), start.minor.getBase(), end.minor.getBase()));
        float[][] price = { { 0.37f, 0.5f }, { 3f, 5f }, { 7f, 10f }, { 130f, 200f } };
        for (float[] p : price)
            assertEquals("price step for " + p[0], p[1], today.getMinorValue(p[0]), 1e-4f);
        float[][] hour = { { 0.2f, 1f }, { 5f, 6f }, { 9f, 12f } };
        for (float[] h : hour)
            assertEquals("hour step for " + h[0], h[1], today.getMajorValue(h[0]), 1e-4f);
    }
}
