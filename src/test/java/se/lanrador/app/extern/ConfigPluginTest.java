package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.MfrApplication;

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
        AppRun.start();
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
