package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import se.evrivik.lib.mapfragment.AboutFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The Config plugin switches server and company: the device is unregistered, the prefs prefix
 * changes and the startup registration runs again at the new server (the backend stand-in records
 * the startup parameters under the new company).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigPluginTest
{
    static final String TEST_SERVER = "http://127.0.0.1:8089/test/";

    @Test
    public void serverSwitchRegistersAtTheNewServer() throws Exception
    {
        AppRun.backend();
        ActivityController<Main> launched = Robolectric.buildActivity(Main.class).setup();
        Main main = launched.get();
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("About")));
        Fragment home = shown(main);
        MfrApplication app = MfrApplication.getInstance();
        Bundle args = new Bundle();
        args.putString("server_url", TEST_SERVER);
        args.putString("company_name", "Other");
        AppRun.open("config", args);

        assertTrue("server switched: " + app.getRegistrationId(),
                AppRun.waitFor(() -> TEST_SERVER.equals(app.getRegistrationId())));
        assertEquals("Other", app.getRegistrationName());
        assertTrue("started up under the new company: " + get("device/params?company=Other"),
                AppRun.waitFor(() -> get("device/params?company=Other").contains("\"company_name\":\"Other\"")));

        // the home screen is opened anew; a plugin opened then stays on screen when the app pauses and resumes
        assertTrue("home again: " + shown(main), AppRun.waitFor(() -> shown(main) != home
                && shown(main) != null && shown(main).getClass() == home.getClass()));
        AppRun.open("about", null);
        assertTrue("about: " + shown(main), AppRun.waitFor(() -> shown(main) instanceof AboutFragment));
        launched.pause().resume();
        assertFalse("about stays: " + shown(main), AppRun.waitFor(() -> !(shown(main) instanceof AboutFragment)));
    }

    @Test
    public void serverSwitchWaitsForTheSyncWithTheCurrentServer() throws Exception
    {
        AppRun.start();
        MfrApplication app = MfrApplication.getInstance();
        String current = app.getRegistrationId();
        AppRun.stopBackend();  // the current server does not answer the sync
        try {
            Bundle args = new Bundle();
            args.putString("server_url", TEST_SERVER);
            args.putString("company_name", "Other");
            AppRun.open("config", args);
            assertTrue("switch told failed", AppRun.waitFor(() -> ShadowLog.getLogsForTag("LanraDorMfr").stream()
                    .anyMatch(item -> item.msg.equals("Device unregistration failed!"))));
            assertEquals(current, app.getRegistrationId());
        } finally {
            AppRun.backend();
        }
    }

    static Fragment shown(Main main)
    {
        return main.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.mainContainer);
    }

    static String get(String path)
    {
        try (InputStream in = new URL("http://127.0.0.1:8089/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
