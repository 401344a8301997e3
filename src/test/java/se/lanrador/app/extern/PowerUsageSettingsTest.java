package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.scanner.ScannerActivity;
import se.evrivik.lib.scanner.ScannerActivityTest;

@RunWith(RobolectricTestRunner.class)
public class PowerUsageSettingsTest
{
    private Main main;

    /** Opens the settings of the facility (view 10) as its row in the facility list does. */
    static View openFacilitySettings(Main main)
    {
        Bundle args = new Bundle();
        args.putInt("view_type", 10);
        args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.FacilityId", PowerRun.FACILITY);
        AppRun.open("power-usage", args);
        View content = main.findViewById(R.id.mainContainer);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(content).contains("Main fuse (A)")));
        return content;
    }

    /** Leaves the settings with back, which saves them, and waits until the page closes on the backend's answers. */
    static void leave(Main main)
    {
        main.onBackPressed();
        AppRun.waitFor(() -> !AppRun.texts(main.findViewById(R.id.mainContainer)).contains("Main fuse (A)"));
    }

    static void slide(SeekBar bar, int percent)
    {
        bar.setProgress(percent);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, percent, true);
    }

    private static String alarms() throws Exception
    {
        try (InputStream in = new URL("http://127.0.0.1:8089/power/v2/alarm?deviceId=" + PowerRun.METER).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void start() throws Exception
    {
        main = AppRun.start();
        PowerRun.loggedIn(main);
    }

    @Test
    public void aFacilitySettingSavedReadsBack() throws Exception
    {
        start();
        View screen = openFacilitySettings(main);
        PowerRun.all(screen, EditText.class, new ArrayList<>()).get(1).setText("AA:BB:CC:00:00:01");
        slide(AppRun.find(screen, SeekBar.class), 60);
        leave(main);

        View again = openFacilitySettings(main);
        assertEquals("AA:BB:CC:00:00:01", PowerRun.all(again, EditText.class, new ArrayList<>()).get(1).getText().toString());
        // 60 % of the 20 A fuse's 13.8 kW
        assertTrue(AppRun.texts(again).toString(), AppRun.texts(again).contains("60 % (8.3 kW)"));
    }

    @Test
    public void anAlarmAddedShowsAndIsDeleted() throws Exception
    {
        start();
        View screen = openFacilitySettings(main);
        PowerRun.all(screen, EditText.class, new ArrayList<>()).get(1).setText("AA:BB:CC:00:00:01");
        slide(AppRun.find(screen, SeekBar.class), 80);
        CheckedTextView alarm = PowerRun.all(screen, CheckedTextView.class, new ArrayList<>()).get(0);
        alarm.performClick();
        leave(main);
        assertTrue(AppRun.waitFor(() -> {
            try { return alarms().contains("\"threshold\":11040"); } catch (Exception e) { return false; }
        }));

        View again = openFacilitySettings(main);
        CheckedTextView shown = PowerRun.all(again, CheckedTextView.class, new ArrayList<>()).get(0);
        assertTrue("alarm shown as on", AppRun.waitFor(shown::isChecked));
        shown.performClick();
        leave(main);
        assertTrue(AppRun.waitFor(() -> {
            try { return alarms().equals("[]"); } catch (Exception e) { return false; }
        }));
        assertFalse(alarms().contains("max_total_power"));
    }

    /** Native graphics for the screenshot of the facilities page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backFromAFacilitysSettingsItsRowShowsTheSavedDongle() throws Exception
    {
        start();
        PowerRun.openSettings(main, "power-usage", false);
        PowerRun.typeDongle(main, "Storgatan 1, Stockholm", "AA:BB:CC:00:00:02");
        View rows = main.findViewById(R.id.facilityList);
        boolean shown = AppRun.waitFor(() -> AppRun.texts(rows).containsAll(
            java.util.List.of("Storgatan 1, Stockholm", "AA:BB:CC:00:00:02", "Norrgatan 5, Uppsala")));
        System.out.println("Screenshot: " + AppRun.screenshot(main, "power-facilities-after-back"));
        assertTrue("facility rows: " + AppRun.texts(main.getWindow().getDecorView()), shown);
    }

    /** Native graphics: the scanner's result dialog shows the camera image decoded from the frame. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDongleCodeScannedFillsTheDongleField() throws Exception
    {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        start();
        View screen = openFacilitySettings(main);
        // the scan button of the dongle row opens the scanner for a result
        screen.findViewById(ResourceIdsPrimary.settingButton).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        ScannerActivityTest.showCode(scanner, "AA_BB_CC_00_00_07");
        // the user accepts the code the scanner shows
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment)
            scanner.getSupportFragmentManager().findFragmentByTag("se.evrivik.lib.scanner.ScanResultDialog");
        ((android.app.AlertDialog) shown.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(scanner::isFinishing));

        // Android hands the scanner's result back to the settings that asked for it
        Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(scanner).getResultCode(),
            Shadows.shadowOf(scanner).getResultIntent());
        EditText dongle = PowerRun.all(screen, EditText.class, new ArrayList<>()).get(1);
        assertTrue(dongle.getText().toString(), AppRun.waitFor(() -> dongle.getText().toString().equals("AA:BB:CC:00:00:07")));
    }
}
