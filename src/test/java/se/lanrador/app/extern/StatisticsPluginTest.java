package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.statistics.StatisticsDatabase;
import backend.BackendStandIn;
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
        // the served Statistics plugin with reports on and a limit of one event
        Path dir = Files.createDirectories(Paths.get("target/statistics-backend"));
        Files.copy(Paths.get("stubs/backend", BackendStandIn.CONTENT_FILE), dir.resolve(BackendStandIn.CONTENT_FILE),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(dir.resolve("plugins.json"), Files.readString(Paths.get(BackendStandIn.DEFAULT_DATA))
                .replace("{\\\"reports_enabled\\\": 0, \\\"max_event_count_before_report\\\": 100,",
                         "{\\\"reports_enabled\\\": 1, \\\"max_event_count_before_report\\\": 1,"));
        BackendStandIn backend = BackendStandIn.start(BackendStandIn.DEFAULT_PORT, dir.resolve("plugins.json"));
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            assertTrue(AppRun.waitFor(() -> AppRun.texts(main.getWindow().getDecorView()).contains("About")));
            StatisticsDatabase stats = MfrApplication.getInstance().getTaskQueue();
            assertTrue("reports enabled by the params", stats.isSendingEnabled());
            assertEquals(1, stats.getEventCountLimit());

            URL reports = new URL(backend.getBaseUrl() + "statistics/report");
            assertTrue("report with the app's start: " + get(reports),
                    AppRun.waitFor(() -> get(reports).contains("\\\"name\\\":\\\"start_app\\\"")));
        } finally {
            backend.stop();
        }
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
