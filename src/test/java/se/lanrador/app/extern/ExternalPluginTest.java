package se.lanrador.app.extern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An EXTERNAL plugin opens no screen of its own: it starts the intent of its NATIVE_URL/URL. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPluginTest
{
    @Test
    public void externalPluginStartsItsUrlIntent() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("web", null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("an activity started", started);
        String data = String.valueOf(started.getData());
        assertTrue("intent of the plugin's url: " + started,
                data.equals("lanrador://start/0") || data.equals("http://127.0.0.1:8089/"));
    }
}
