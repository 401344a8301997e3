package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.MfrLoginScreen;
import charging.ChargingStandIn;
import se.evrivik.lib.ev_charger.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EvChargerPluginTest
{
    private HttpServer charging;

    @Before
    public void startChargingApi() throws Exception
    {
        charging = ChargingStandIn.start(8093, Paths.get("stubs/charging/charging-seed.json"));
    }

    @After
    public void stopChargingApi()
    {
        charging.stop(0);
    }

    /** Opens the EV charger plugin, which asks for the Mfr login first, and logs in as the user. */
    static View openLoggedIn(Main main, String user)
    {
        View root = main.getWindow().getDecorView();
        AppRun.open("ev-charger", null);
        assertTrue("login screen: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.username) != null && root.findViewById(R.id.username).isShown()));
        ((EditText) root.findViewById(R.id.username)).setText(user);
        ((EditText) root.findViewById(R.id.password)).setText(MfrLoginScreen.hashPassword(user));
        root.findViewById(R.id.loginButton).performClick();
        return root;
    }

    /** Idles the main looper until the condition holds, for the seconds at the most. */
    static boolean waitLong(java.util.function.BooleanSupplier condition, int seconds)
    {
        for (int i = 0; i < seconds / 10; i++)
            if (AppRun.waitFor(condition))
                return true;
        return false;
    }

    @Test
    public void dashboardShowsTheChargerOfTheLinkedUser() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        boolean shown = AppRun.waitFor(() -> AppRun.texts(root).toString().contains("Easee Charge"));
        List<String> texts = AppRun.texts(root);
        assertTrue("dashboard: " + texts, shown);
    }

    @Test
    public void startChargingIsConfirmedAndTheChargerCharges() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("status: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Start charging")
                && root.findViewById(ViewIds.chargeButton).isEnabled()));
        root.findViewById(ViewIds.chargeButton).performClick();
        assertTrue("pending: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Cancel")));
        boolean charging = waitLong(() -> AppRun.texts(root).containsAll(List.of("Charging", "7.4 kW", "Stop charging")), 30);
        assertTrue("confirmed: " + AppRun.texts(root), charging);
    }

    /** The texts under the view after the next frame has laid it out (lists bind rows in layout). */
    static List<String> drawnTexts(View view)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return AppRun.texts(view);
    }

    /** Picks the time in the time picker that the view opens. */
    static void pickTime(View field, int hour, int minute)
    {
        field.performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !picker.isShowing());
    }

    @Test
    public void aSavedScheduleRuleReadsBack() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Charging times")));
        root.findViewById(ViewIds.primaryContainer).performClick();
        assertTrue("schedule screen", AppRun.waitFor(() -> root.findViewById(ViewIds.addButton) != null));
        pickTime(root.findViewById(ViewIds.startTime), 1, 30);
        pickTime(root.findViewById(ViewIds.endTime), 5, 0);
        ((CheckBox) root.findViewById(ViewIds.wednesday)).setChecked(true);
        String start = ((EditText) root.findViewById(ViewIds.startTime)).getText().toString();
        String end = ((EditText) root.findViewById(ViewIds.endTime)).getText().toString();
        assertTrue("add enabled", root.findViewById(ViewIds.addButton).isEnabled());
        root.findViewById(ViewIds.addButton).performClick();
        View list = root.findViewById(ViewIds.scheduleList);
        boolean shown = AppRun.waitFor(() -> drawnTexts(list).containsAll(List.of("Wednesday", start + " – " + end)));
        assertTrue("schedule rows: " + AppRun.texts(list), shown);
    }
}
