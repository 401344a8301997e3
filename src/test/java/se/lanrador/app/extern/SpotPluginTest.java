package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.evrivik.lib.common.widget.GraphView;
import se.evrivik.lib.spot.SpotFragment;

@RunWith(RobolectricTestRunner.class)
public class SpotPluginTest
{
    static String get(String path) throws Exception
    {
        try (InputStream in = new URL(AppRun.backend().getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int seriesCount(GraphView graph) throws Exception
    {
        Field series = GraphView.class.getDeclaredField("series");
        series.setAccessible(true);
        return ((List<?>) series.get(graph)).size();
    }

    @Test
    public void spotShowsTheDaysPricesServedForTheRegion() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("spot", null);
        View root = main.getWindow().getDecorView();
        AppRun.waitFor(() -> !AppRun.texts(root).contains("Loading spot prices…"));

        JSONObject served = new JSONObject(get("spotprices/se3?company=LanraDor"));
        ZoneId zone = ZoneId.of(served.getString("timezone"));
        String today = ZonedDateTime.now(zone).toLocalDate().toString();
        JSONArray prices = served.getJSONArray("spotprices");
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        int count = 0;
        for (int i = 0; i < prices.length(); i++) {
            JSONObject p = prices.getJSONObject(i).getJSONObject("Spotprice");
            String start = ZonedDateTime.parse(p.getString("start_time"),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).withZoneSameInstant(zone).toLocalDate().toString();
            if (start.equals(today)) {
                double v = p.getDouble("price");
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                count++;
            }
        }
        assertEquals(24, count);
        List<String> texts = AppRun.texts(root);
        assertTrue("lowest " + texts, texts.contains(SpotFragment.formatPrice(main, min)));
        assertTrue("highest " + texts, texts.contains(SpotFragment.formatPrice(main, max)));
        assertTrue("average " + texts, texts.contains(SpotFragment.formatPrice(main, sum / count)));

        // the day's hours start at midnight in the prices' zone, also where the device's zone
        // (UTC here) is another one
        ListView hours = AppRun.find(root, ListView.class);
        hours.setSelection(0);
        AppRun.waitFor(() -> hours.getFirstVisiblePosition() == 0);
        assertTrue("first hour " + AppRun.texts(hours.getChildAt(0)),
                   AppRun.texts(hours.getChildAt(0)).contains("00:00–01:00"));

        // switching days redraws the graph with the same series, none added to the old ones
        GraphView graph = AppRun.find(root, GraphView.class);
        int series = seriesCount(graph);
        assertTrue("series " + series, series >= 3);
        for (RadioButton day : new RadioButton[] { findButton(root, "Tomorrow"), findButton(root, "Yesterday"),
                findButton(root, "Today") }) {
            day.performClick();
            AppRun.waitFor(() -> true);
            assertEquals(series, seriesCount(graph));
        }
    }

    private static RadioButton findButton(View view, String text)
    {
        if (view instanceof RadioButton && text.contentEquals(((RadioButton) view).getText()))
            return (RadioButton) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton found = findButton(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void aChangedAlarmThresholdReachesTheBackendsStartupParameters() throws Exception
    {
        Main main = AppRun.start();
        Bundle args = new Bundle();
        args.putInt("view_type", 1);
        AppRun.open("spot", args);
        View root = main.getWindow().getDecorView();
        SeekBar maxAlarm = AppRun.find(root, SeekBar.class);
        assertTrue("settings page: " + AppRun.texts(root), maxAlarm != null);
        maxAlarm.setProgress(70);
        main.onBackPressed();

        boolean sent = AppRun.waitFor(() -> {
            try {
                JSONObject params = new JSONObject(get("device/params?company=LanraDor"));
                return "70".equals(params.optString("spotprice_day_max_above"))
                        && "se3".equals(params.optString("spotprice_region"));
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue("startup parameters: " + get("device/params?company=LanraDor"), sent);
    }

    @Test
    public void pricesArrivingAfterTheUserCameBackReachTheNewScreen() throws Exception
    {
        Main main = AppRun.start();
        // a slow network: the price load answers only after the user left spot and opened it again
        List<Runnable> slow = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        try {
            AppRun.open("spot", null);
            main.onBackPressed();
            AppRun.open("spot", null);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        slow.forEach(Runnable::run);
        AppRun.waitFor(() -> true);
        TextView status = main.findViewById(R.id.spot_status_text);
        assertEquals("No spot prices for this day", status.getText().toString());
    }
}
