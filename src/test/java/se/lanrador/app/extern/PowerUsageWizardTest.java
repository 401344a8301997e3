package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dongleserver.DongleStandIn;
import se.evrivik.lib.power_usage.PowerUsageIds;
import se.evrivik.lib.power_usage.viewmodel.SetupDongleWizardViewModel;

/**
 * The dongle setup wizard opened from the facility settings, against the dongle stand-in on the
 * dongle's base address (the app's power_dongleBaseUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class PowerUsageWizardTest
{
    private static final String MAC = "AA:BB:CC:00:00:02";
    private DongleStandIn dongle;
    private Main main;

    @After
    public void tearDown()
    {
        if (dongle != null)
            dongle.stop();
    }

    private View screen()
    {
        return main.getWindow().getDecorView();
    }

    /** The shown view with the id that was added last (the wizard's steps stack up). */
    private static View shown(View v, int id)
    {
        View found = v.getId() == id && v.isShown() ? v : null;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shown(((android.view.ViewGroup) v).getChildAt(i), id);
                found = f != null ? f : found;
            }
        return found;
    }

    private View shown(int id)
    {
        return shown(screen(), id);
    }

    private boolean enabled(int id)
    {
        View v = shown(id);
        return v != null && v.isEnabled();
    }

    /** Plays the phone's answer to the wizard's request to join a dongle's access point. */
    private static boolean accessPointUnavailable()
    {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        for (android.net.ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks())
            if (c.getClass().getName().startsWith(SetupDongleWizardViewModel.class.getName())) {
                c.onUnavailable();
                return true;
            }
        return false;
    }

    /** Types the dongle's MAC into the facility's settings and submits it, which opens wizard step 1. */
    private void openWizard(String plugin, String facility) throws Exception
    {
        main = AppRun.start();
        PowerRun.loggedIn(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Bundle args = new Bundle();
        args.putInt("view_type", 10);
        args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.FacilityId", facility);
        AppRun.open(plugin, args);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(screen()).contains("Main fuse (A)")));
        // the second field of the settings is the dongle's MAC (the first the fuse)
        PowerRun.all(screen(), EditText.class, new java.util.ArrayList<>()).get(1).setText(MAC);
        shown(PowerUsageIds.submitButton).performClick();
    }

    /** Steps 1 (once the dongle is found) to 3: picks the dongle's first scanned network, types its password. */
    private Map<String, String> chooseWifiAndSave()
    {
        assertTrue(AppRun.texts(screen()).toString(), AppRun.waitFor(() -> enabled(PowerUsageIds.next_button)));
        shown(PowerUsageIds.next_button).performClick();
        // step 2: the networks the dongle scanned
        assertTrue(AppRun.texts(screen()).toString(), AppRun.waitFor(() -> AppRun.texts(screen()).contains("HomeNet")));
        ListView list = (ListView) shown(PowerUsageIds.network_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) shown(PowerUsageIds.password_field)).setText("home-secret");
        assertTrue(AppRun.waitFor(() -> enabled(PowerUsageIds.next_button)));
        shown(PowerUsageIds.next_button).performClick();
        // step 3 writes the Wi-Fi and the broker of the registration into the dongle
        assertTrue(AppRun.waitFor(() -> enabled(PowerUsageIds.action_button)));
        shown(PowerUsageIds.action_button).performClick();
        assertTrue(AppRun.texts(screen()).toString(), AppRun.waitFor(() -> !dongle.getSaved().isEmpty()));
        Map<String, String> saved = dongle.getSaved();
        assertEquals("HomeNet", saved.get("s"));
        assertEquals("home-secret", saved.get("p"));
        assertEquals("127.0.0.1", saved.get("MQTT_SERVER_Label"));
        assertEquals("1883", saved.get("MQTT_SERVERPORT_Label"));
        return saved;
    }

    @Test
    public void theWifiTypedInTheWizardReachesTheDongle() throws Exception
    {
        dongle = DongleStandIn.start(8099, MAC, "Smartgateways_P1");
        openWizard("power-usage", PowerRun.FACILITY);
        // step 1: the default type's reader (AMS) does not answer; the wizard asks the phone to join
        // its access point, which is not in range; the P1 reader answers with the MAC typed
        assertTrue(AppRun.waitFor(PowerUsageWizardTest::accessPointUnavailable));
        // the backend's broker settings for the meter registered with the MAC
        assertEquals("meters/meter-2", chooseWifiAndSave().get("MQTT_PREFIX_Label"));
    }
}
