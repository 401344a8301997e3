package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.shadows.ShadowDialog;

import app.auth.MfrLoginScreen;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * What the power usage tests need besides the app: the MQTT broker (moquette, on the port the
 * backend stand-in's power settings name), a login of the auth plugin the power usage plugin
 * requires, and the facility with its meter picked in the settings.
 */
final class PowerRun
{
    static final String FACILITY = "735999100000000001";
    static final String METER = "meter-1";

    private PowerRun()
    {}

    static Server startBroker() throws Exception
    {
        Properties p = new Properties();
        p.put("host", "127.0.0.1");
        p.put("port", "1883");
        p.put("allow_anonymous", "true");
        p.put("persistence_enabled", "false");
        p.put("telemetry_enabled", "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p));
        return broker;
    }

    /**
     * Logs in to the "login" plugin on its page as a user does, with the code of the user name, and
     * waits until the page has closed: the plugin list reload that follows the login has ended.
     */
    static void loggedIn(Main main)
    {
        View root = main.getWindow().getDecorView();
        AppRun.open("login", null);
        assertTrue("login page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ResIdP.username) != null));
        MfrLoginTest.typeAndLogin(root, "user-1", MfrLoginScreen.hashPassword("user-1"));
        assertTrue("logged in: " + AppRun.texts(root), AppRun.waitFor(() -> MfrLoginTest.loggedIn("login")
            && root.findViewById(ResIdP.username) == null));
    }

    /** The dialog shown last, once it shows the text. */
    private static AlertDialog dialogWith(String text)
    {
        assertTrue(text, AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
            && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the plugin as a new user does, closes its first-visit help for good and opens its
     * settings (from the missing-meter dialog, else from the header); returns the facility dropdown
     * once it lists the facilities.
     */
    static Spinner openSettings(Main main, String plugin, boolean fromMissingMeter)
    {
        View root = main.getWindow().getDecorView();
        AppRun.open(plugin, null);
        AlertDialog help = dialogWith("Do not show again");
        AppRun.find(help.getWindow().getDecorView(), CheckBox.class).performClick();
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (fromMissingMeter)
            dialogWith("No meter").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            main.findViewById(ResourceIdsPrimary.settingsButton).performClick();

        assertTrue(AppRun.waitFor(() -> AppRun.find(root, Spinner.class) != null && AppRun.find(root, Spinner.class).getCount() > 1));
        return AppRun.find(root, Spinner.class);
    }

    /**
     * Taps the facility's row on the settings page, types the dongle into the facility's own
     * settings and goes back to the settings page.
     */
    static void typeDongle(Main main, String address, String dongle)
    {
        View root = main.getWindow().getDecorView();
        ViewGroup rows = main.findViewById(R.id.facilityList);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rows).contains(address)));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppRun.texts(rows.getChildAt(i)).contains(address))
                rows.getChildAt(i).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("Main fuse (A)")));
        // the second field of the facility's settings is the dongle's MAC (the first the fuse)
        all(root, EditText.class, new ArrayList<>()).get(1).setText(dongle);
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(root).contains("Main fuse (A)")));
    }

    /**
     * Picks the facility as a new user does: opens the plugin's settings, chooses the facility with
     * that address in the dropdown, types the dongle (when given) into the facility's own settings
     * and goes back to the main page.
     */
    static void pickFacility(Main main, String plugin, String address, String dongle)
    {
        View root = main.getWindow().getDecorView();
        Spinner facilities = openSettings(main, plugin, dongle != null);
        for (int i = 0; i < facilities.getCount(); i++)
            if (((TextView) facilities.getAdapter().getView(i, null, facilities)).getText().toString().equals(address))
                facilities.setSelection(i);
        if (dongle != null)
            typeDongle(main, address, dongle);
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("Live")));
    }

    /** The facility and its meter chosen in the power usage settings. */
    static void facilitySetUp(Main main)
    {
        pickFacility(main, "power-usage", "Storgatan 1, Stockholm", "AA:BB:CC:00:00:01");
    }

    /** The views of the type under the view, depth first. */
    static <T extends View> List<T> all(View v, Class<T> type, List<T> out)
    {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Publishes the reading until the text shows (the app subscribes once its screen shows). */
    static void publishUntilShown(View root, String data, String text) throws Exception
    {
        String reading = "{\"deviceId\":\"meter-1\",\"data\":{" + data + "}}";
        boolean shown = false;
        for (int i = 0; i < 5 && !shown; i++) {
            publish(reading);
            // let the bars' animations run to their end
            shown = AppRun.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return AppRun.texts(root).contains(text);
            });
        }
        assertTrue(text + " in " + AppRun.texts(root), shown);
    }

    /** Publishes a reading on the meter's topic, in the format the app's meter source reads. */
    static void publish(String json) throws Exception
    {
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "test-meter", new MemoryPersistence());
        client.connect();
        client.publish("meters/" + METER, json.getBytes("UTF-8"), 1, false);
        client.disconnect();
        client.close();
    }
}
