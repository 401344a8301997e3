package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The "Debug" plugin: its info page and the steps its buttons open (preferences, services,
 * cookies, storage, log viewer and log post, account, statistics events) show the app's own data.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPluginTest
{
    @Test
    public void infoPageAndStepsShowTheAppsData() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        // FCM hands the app a token; the app registers it and the server answers with the device-token cookie
        Robolectric.buildService(FCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().get().onNewToken("token-1");
        assertTrue(AppRun.waitFor(() -> get("device/list?company=LanraDor").contains("token-1")));
        int served = new JSONObject(get("plugins?company=LanraDor")).getJSONArray("plugins").length();

        AppRun.open("debug", null);
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Plugins: " + served)));
        List<String> info = AppRun.texts(root);
        assertTrue(info.toString(), info.contains("http://127.0.0.1:8089/") && info.contains("token-1"));

        assertTrue(step(root, ResourceIdsPrimary.supportButton).contains("se.evrivik.lib.mfr.MessageSettings.Version = 1"));
        step(root, ResourceIdsPrimary.termsButton);
        assertEquals(served, AppRun.find(root, ListView.class).getAdapter().getCount());
        assertTrue(step(root, ResourceIdsPrimary.aboutButton).toString().contains("DEVICE_TOKEN"));
        step(root, ResourceIdsPrimary.logsButton);
        assertTrue(items(root).toString(), items(root).stream().anyMatch(t -> t.startsWith("database net_context: ")));  // the cookie store
        assertTrue(step(root, ResourceIdsPrimary.headerButton).contains("Log in (login)\nNot logged in"));
        assertTrue(step(root, ResourceIdsPrimary.privacyButton).contains("start_app"));
    }

    @Test
    public void logViewerShowsTheAppsLogAndPostsIt() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        int before = new JSONArray(get("debug/log")).length();
        step(root, ResourceIdsPrimary.feedbackButton);
        TextView log = root.findViewById(ResourceIdsPrimary.logText);
        assertTrue(log.getText().toString(), log.getText().toString().contains("Installed custom cookie handler."));

        root.findViewById(ResourceIdsPrimary.sendLogButton).performClick();
        assertTrue(AppRun.waitFor(() -> "The log was sent".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray posts = new JSONArray(get("debug/log"));
        assertEquals(before + 1, posts.length());
        JSONObject post = posts.getJSONObject(posts.length() - 1);
        assertEquals("Loggfil", post.getJSONObject("fields").getString("subject"));
        assertEquals("logcat.txt", post.getJSONObject("files").getJSONObject("logfile").getString("filename"));
    }

    @Test
    public void logPostThatTheServerRefusesIsReportedNotSent() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        AppRun.open("debug-unset-post", null);
        root.findViewById(ResourceIdsPrimary.feedbackButton).performClick();
        AppRun.waitFor(() -> false);
        root.findViewById(ResourceIdsPrimary.sendLogButton).performClick();
        assertTrue(AppRun.waitFor(() -> "The log could not be sent".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Opens the debug page as the menu does, taps its button and answers the texts of the step it opens. */
    private static List<String> step(View root, int button)
    {
        AppRun.open("debug", null);
        root.findViewById(button).performClick();
        AppRun.waitFor(() -> false);
        return AppRun.texts(root);
    }

    private static List<String> items(View root)
    {
        ListView list = AppRun.find(root, ListView.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    private static String get(String path)
    {
        try (InputStream in = new URL("http://127.0.0.1:8089/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
