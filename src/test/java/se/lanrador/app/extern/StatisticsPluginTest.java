package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.statistics.StatisticsDatabase;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * The Statistics plugin sets the reporting limits of its params; the events pending when the plugin list
 * is stored (the app's start) are posted as a report to the backend, which the stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPluginTest
{
    @Test
    public void startEventsArePostedAsAReport() throws Exception
    {
        AppRun.start();
        StatisticsDatabase stats = MfrApplication.getInstance().getTaskQueue();
        assertTrue("reports enabled by the params", stats.isSendingEnabled());
        assertEquals(1, stats.getEventCountLimit());

        URL reports = new URL(AppRun.backend().getBaseUrl() + "statistics/report");
        assertTrue("report with the app's start: " + get(reports),
                AppRun.waitFor(() -> get(reports).contains("\\\"name\\\":\\\"start_app\\\"")));
    }

    static String get(URL url)
    {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
