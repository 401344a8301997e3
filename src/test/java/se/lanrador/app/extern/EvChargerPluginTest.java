package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import app.auth.MfrLoginScreen;
import app.charging.ChargingSettings;
import charging.ChargingStandIn;
import se.evrivik.lib.enode.EnodeCustomTabsActivity;
import se.evrivik.lib.ev_charger.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EvChargerPluginTest
{
    private HttpServer charging;

    private static final String SEED = "stubs/charging/charging-seed.json";

    @Before
    public void startChargingApi() throws Exception
    {
        charging = ChargingStandIn.start(8093, Paths.get(SEED));
    }

    /**
     * Each test is a new process for the app, but the test JVM keeps the statics: the per-user
     * charging settings (the chosen charger) cached from an earlier test's preferences are dropped.
     */
    @Before
    public void newProcess() throws Exception
    {
        java.lang.reflect.Field instances = ChargingSettings.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((java.util.Map<?, ?>) instances.get(null)).clear();
    }

    /** Restarts the charging API stand-in from its seed with each text replaced by the one after it. */
    void restartChargingApi(String... replacements) throws Exception
    {
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue("seed has " + replacements[i], seed.contains(replacements[i]));
            seed = seed.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("charging-seed", ".json");
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        charging.stop(0);
        charging = ChargingStandIn.start(8093, file);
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

    /** Waits for the charge button, presses it and waits for a dialog that shows the text. */
    static boolean chargeShowsDialog(View root, String text)
    {
        assertTrue("status: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Start charging")
                && root.findViewById(ViewIds.chargeButton).isEnabled()));
        root.findViewById(ViewIds.chargeButton).performClick();
        return waitLong(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 20);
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

    /** The seed's line of the linked user's charger that holds its charge state. */
    static final String LINKED_STATE = "\"year\": 2023,\n     \"isReachable\": true, \"isPluggedIn\": true, \"isCharging\": false,"
            + " \"chargeRate\": 0.0, \"maxCurrent\": 16,\n     \"powerDeliveryState\": \"PLUGGED_IN:STOPPED\"";

    @Test
    public void aStopCancelledWhilePendingLeavesTheChargerCharging() throws Exception
    {
        restartChargingApi(LINKED_STATE, LINKED_STATE.replace("\"isCharging\": false, \"chargeRate\": 0.0", "\"isCharging\": true, \"chargeRate\": 7.4")
                .replace("PLUGGED_IN:STOPPED", "PLUGGED_IN:CHARGING"),
                "\"actionDelayMs\": 3000", "\"actionDelayMs\": 8000"); // the app polls the action every 5 s
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("status: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Stop charging")
                && root.findViewById(ViewIds.chargeButton).isEnabled()));
        root.findViewById(ViewIds.chargeButton).performClick();
        assertTrue("pending: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Cancel")));
        root.findViewById(ViewIds.chargeButton).performClick();
        boolean kept = waitLong(() -> AppRun.texts(root).containsAll(List.of("Charging", "7.4 kW", "Stop charging")), 20);
        assertTrue("cancelled: " + AppRun.texts(root), kept);
    }

    @Test
    public void aStartThatFailsShowsTheReasonOfTheCharger() throws Exception
    {
        restartChargingApi(LINKED_STATE, LINKED_STATE.replace("\"isReachable\": true", "\"isReachable\": false"));
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("failure dialog", chargeShowsDialog(root, "The charger did not respond."));
        assertTrue("status: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Start charging")));
    }

    @Test
    public void theSmartChargingWizardSavesThePolicyAndShowsItsStatus() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Smart charging")
                && root.findViewById(ViewIds.secondaryContainer) != null));
        root.findViewById(ViewIds.secondaryContainer).performClick();
        assertTrue("wizard", AppRun.waitFor(() -> AppRun.find(root, androidx.viewpager.widget.ViewPager.class) != null));
        AppRun.find(root, androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        assertTrue("time page", AppRun.waitFor(() -> root.findViewById(ViewIds.startTimeButton) != null
                && root.findViewById(ViewIds.startTimeButton).isShown()));
        pickTime(root.findViewById(ViewIds.startTimeButton), 6, 30);
        pickDuration(root.findViewById(ViewIds.durationButton), 23, 45);
        assertTrue("23 h and more: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("23h 0m")));
        root.findViewById(ViewIds.saveButton).performClick();
        assertTrue("first save: " + AppRun.texts(root), waitLong(() -> AppRun.texts(root).toString().contains("charged for 23 h 0 min"), 20));
        // back on the time page, a new duration saved again shows on the confirm page
        AppRun.find(root, androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        pickDuration(root.findViewById(ViewIds.durationButton), 2, 30);
        assertTrue("duration label: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("2h 30m")));
        root.findViewById(ViewIds.saveButton).performClick();
        boolean confirmed = waitLong(() -> AppRun.texts(root).toString().contains("charged for 2 h 30 min"), 20);
        assertTrue("confirm page: " + AppRun.texts(root), confirmed);
        String policy = get("/chargers/charger-linked/smart-charging-policy");
        assertTrue(policy, policy.contains("\"isEnabled\":true") && policy.contains("\"chargingDuration\":\"02:30\""));
        findText(root, "Done").performClick();
        boolean status = waitLong(() -> root.findViewById(ViewIds.stopButton) != null && root.findViewById(ViewIds.stopButton).isShown(), 20);
        assertTrue("status: " + AppRun.texts(root), status);
        assertTrue("policy read back: " + AppRun.texts(root), waitLong(() -> AppRun.texts(root).contains("2h 30m"), 20));
        root.findViewById(ViewIds.stopButton).performClick();
        boolean dashboard = AppRun.waitFor(() -> (root.findViewById(ViewIds.stopButton) == null || !root.findViewById(ViewIds.stopButton).isShown())
                && root.findViewById(ViewIds.secondaryContainer) != null && root.findViewById(ViewIds.secondaryContainer).isShown());
        assertTrue("back on the dashboard: " + AppRun.texts(root), dashboard);
        assertTrue("policy disabled", AppRun.waitFor(() -> {
            try {
                return get("/chargers/charger-linked/smart-charging-policy").contains("\"isEnabled\":false");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** Picks the hours and minutes in the duration dialog that the view opens. */
    static void pickDuration(View button, int hours, int minutes)
    {
        button.performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof se.evrivik.lib.common.DurationDialog);
        se.evrivik.lib.common.DurationDialog duration = (se.evrivik.lib.common.DurationDialog) ShadowDialog.getLatestDialog();
        duration.setHour(hours).setMinute(minutes);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !duration.isShowing());
    }

    @Test
    public void aScheduleShowsItsRulesAndKeepsItsLocationWhenSwitchedOff() throws Exception
    {
        restartChargingApi("\"locations\": []", "\"locations\": [{\"id\": \"location-1\", \"userId\": \"linked-user\", \"name\": \"Home\","
                + " \"latitude\": 59.33, \"longitude\": 18.07, \"timezoneName\": \"Europe/Stockholm\"}]",
                "\"schedules\": []", "\"schedules\": [{\"id\": \"schedule-1\", \"userId\": \"linked-user\", \"isEnabled\": true,"
                + " \"defaultShouldCharge\": false, \"targetId\": \"charger-linked\", \"targetType\": \"charger\", \"chargingLocationId\": \"location-1\","
                + " \"rules\": [{\"weekdays\": [2, 0], \"hourMinute\": {\"from\": \"01:00\", \"to\": \"05:30\"}, \"shouldCharge\": true}]}]");
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Charging times")));
        root.findViewById(ViewIds.primaryContainer).performClick();
        assertTrue("schedule screen", AppRun.waitFor(() -> root.findViewById(ViewIds.scheduleList) != null));
        // The rule's times of day are UTC; the row shows them in the device's zone and time format.
        java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.set(java.util.Calendar.HOUR_OF_DAY, 1);
        utc.set(java.util.Calendar.MINUTE, 0);
        String from = android.text.format.DateFormat.getTimeFormat(main).format(utc.getTime());
        utc.set(java.util.Calendar.HOUR_OF_DAY, 5);
        utc.set(java.util.Calendar.MINUTE, 30);
        String to = android.text.format.DateFormat.getTimeFormat(main).format(utc.getTime());
        View list = root.findViewById(ViewIds.scheduleList);
        boolean shown = AppRun.waitFor(() -> drawnTexts(list).containsAll(List.of("Monday, Wednesday", from + " – " + to)));
        assertTrue("schedule rows: " + AppRun.texts(list), shown);
        root.findViewById(ViewIds.enabledToggle).performClick();
        assertTrue("switched off", AppRun.waitFor(() -> {
            try {
                return get("/schedules/schedule-1").contains("\"isEnabled\":false");
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(get("/schedules/schedule-1"), get("/schedules/schedule-1").contains("\"chargingLocationId\":\"location-1\""));
    }

    /**
     * The last dialog of the type shown, also when a dialog of another window came up over it (an
     * earlier test's charger poller can raise one).
     */
    static <T extends android.app.Dialog> T shown(Class<T> type)
    {
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .map(type::cast).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void theChargeHistoryListsTheDaysChargedSinceTheChosenStart() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Charging times")));
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("view_type", 4);
        AppRun.open("ev-charger", args);
        // nothing charged today: the default range ends loading with the no-items text
        assertTrue("history screen: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Nothing to show")
                && root.findViewById(ViewIds.startDateButton).isEnabled()));
        root.findViewById(ViewIds.startDateButton).performClick();
        AppRun.waitFor(() -> shown(android.app.DatePickerDialog.class) != null);
        android.app.DatePickerDialog picker = shown(android.app.DatePickerDialog.class);
        picker.updateDate(2026, java.util.Calendar.DECEMBER, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // More than six days up to now: a row a day, only the day the linked charger charged 3 h at 7.4 kW.
        View list = root.findViewById(ViewIds.itemList);
        boolean shown = AppRun.waitFor(() -> drawnTexts(list).contains("min 7.4 kW, mean 0.9 kW, max 7.4 kW"));
        assertTrue("history rows: " + AppRun.texts(list), shown);
        assertEquals(AppRun.texts(list).toString(), 2, AppRun.texts(list).size());
    }

    @Test
    public void aChargerChosenInTheListIsTheOneTheDashboardShows() throws Exception
    {
        restartChargingApi("{\"id\": \"charger-home\",", "{\"id\": \"charger-home\", \"userId\": \"linked-user\",",
                LINKED_STATE, LINKED_STATE.replace("\"isCharging\": false, \"chargeRate\": 0.0", "\"isCharging\": true, \"chargeRate\": 7.4")
                .replace("PLUGGED_IN:STOPPED", "PLUGGED_IN:CHARGING"));
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of("Easee Home", "Start charging"))));
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("view_type", 2);
        AppRun.open("ev-charger", args);
        assertTrue("choice: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ViewIds.settingContainer) != null
                && AppRun.find(root.findViewById(ViewIds.settingContainer), android.widget.Spinner.class).getCount() == 2));
        android.widget.Spinner chargers = AppRun.find(root.findViewById(ViewIds.settingContainer), android.widget.Spinner.class);
        assertTrue(AppRun.texts(chargers).toString(), AppRun.texts(chargers).contains("Easee Home"));
        chargers.setSelection(1);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(chargers).contains("Easee Charge")));
        root.findViewById(se.evrivik.lib.mapfragment.ResourceIdsPrimary.leftButton).performClick();
        // The plugin opened again shows the status of the chosen charger, which is charging.
        AppRun.open("ev-charger", null);
        boolean shown = waitLong(() -> AppRun.texts(root).containsAll(List.of("Charging", "7.4 kW", "Stop charging")), 20);
        assertTrue("dashboard after the choice: " + AppRun.texts(root), shown);
    }

    @Test
    public void aPlanActionPluginListedByTheScheduleOpensWhenTapped() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dashboard: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Charging times")));
        root.findViewById(ViewIds.primaryContainer).performClick();
        assertTrue("plan-action plugins: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ViewIds.chartContainer) != null
                && findText(root.findViewById(ViewIds.chartContainer), "Spot price") != null));
        View row = findText(root.findViewById(ViewIds.chartContainer), "Spot price");
        while (!(row.getTag() instanceof app.launch.PluginInfo))
            row = (View) row.getParent();
        row.performClick();
        boolean opened = AppRun.waitFor(() -> AppRun.find(root, se.evrivik.lib.common.widget.GraphView.class) != null);
        assertTrue("spot: " + AppRun.texts(root), opened);
    }

    /** The answer of the charging API stand-in to a GET of the path under /v1. */
    static String get(String path) throws Exception
    {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8093/v1" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts under the view after the next frame has laid it out (lists bind rows in layout). */
    static List<String> drawnTexts(View view)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return AppRun.texts(view);
    }

    /** The first shown text view under the view with exactly the text. */
    static View findText(View view, String text)
    {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Picks the time in the time picker that the view opens. */
    static void pickTime(View field, int hour, int minute)
    {
        field.performClick();
        AppRun.waitFor(() -> shown(TimePickerDialog.class) != null);
        TimePickerDialog picker = shown(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !picker.isShowing());
    }

    @Test
    public void twoSavedScheduleRulesReadBackAsOneScheduleAndTappingTheirRowsDeletesIt() throws Exception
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
        ((CheckBox) root.findViewById(ViewIds.wednesday)).setChecked(false);
        ((CheckBox) root.findViewById(ViewIds.saturday)).setChecked(true);
        root.findViewById(ViewIds.addButton).performClick();
        assertTrue("two rows: " + AppRun.texts(list), AppRun.waitFor(() -> drawnTexts(list).containsAll(List.of("Wednesday", "Saturday"))));
        // one schedule holding both rules: before showing them the app has deleted the one that the second disabled
        String held = get("/users/linked-user/schedules");
        assertTrue(held, held.split("\"targetId\"").length == 2 && held.split("hourMinute").length == 3);
        ((View) findText(list, "Saturday").getParent()).performClick();
        assertTrue("rows after a delete: " + AppRun.texts(list), AppRun.waitFor(() -> !drawnTexts(list).contains("Saturday")));
        ((View) findText(list, "Wednesday").getParent()).performClick();
        assertTrue("rows after the deletes: " + AppRun.texts(list), AppRun.waitFor(() -> drawnTexts(list).isEmpty()));
        assertEquals("{\"data\":[],\"pagination\":{\"before\":null,\"after\":null}}", get("/users/linked-user/schedules"));
    }

    @Test
    public void startRejectedWhileAScheduleRulesShowsTheRejectedDialog() throws Exception
    {
        restartChargingApi("\"schedules\": []", "\"schedules\": [{\"id\": \"schedule-1\", \"userId\": \"linked-user\","
                + " \"isEnabled\": true, \"defaultShouldCharge\": false, \"targetId\": \"charger-linked\", \"targetType\": \"charger\","
                + " \"rules\": [{\"weekdays\": [0], \"hourMinute\": {\"from\": \"01:00\", \"to\": \"05:00\"}, \"shouldCharge\": true}]}]");
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("dialog after 422", chargeShowsDialog(root, "Request rejected"));
        assertTrue("status kept: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Start charging")));
    }

    @Test
    public void aChargerGoneFromTheAccountShowsNotFound() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("status: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains("Start charging")));
        assertFalse(AppRun.texts(root).contains("No charger was found"));
        restartChargingApi("{\"id\": \"charger-linked\", \"userId\": \"linked-user\",", "{\"id\": \"charger-linked\",");
        boolean notFound = waitLong(() -> AppRun.texts(root).contains("No charger was found"), 30);
        assertTrue("after 404: " + AppRun.texts(root), notFound);
    }

    /** Waits for the next activity the app starts and takes it off the list of started ones. */
    static Intent nextStarted()
    {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppRun.waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void linkingAVendorAccountReturnsToTheAppAndShowsItsCharger() throws Exception
    {
        Main main = AppRun.start();
        View root = openLoggedIn(main, "new-user");
        assertTrue("link gate: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ViewIds.linkButton) != null
                && root.findViewById(ViewIds.linkButton).isShown()));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null)
            ; // what the app started before
        root.findViewById(ViewIds.linkButton).performClick();
        Intent link = nextStarted();
        assertEquals(EnodeCustomTabsActivity.class.getName(), link.getComponent().getClassName());
        Robolectric.buildActivity(EnodeCustomTabsActivity.class, link).setup();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link page sends the user back through the app's redirect address, which opens Main.
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, view.getData())).setup();
        boolean linked = AppRun.waitFor(() -> AppRun.texts(root).containsAll(List.of("Easee Home", "Start charging")));
        assertTrue("after linking: " + AppRun.texts(root), linked);
    }

    @Test
    public void aChargerRowOfTheListOpensItsDetails() throws Exception
    {
        restartChargingApi("{\"id\": \"charger-home\",", "{\"id\": \"charger-home\", \"userId\": \"linked-user\",");
        Main main = AppRun.start();
        View root = openLoggedIn(main, "linked-user");
        assertTrue("charger list: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ViewIds.viewIdT) != null
                && findText(root.findViewById(ViewIds.viewIdT), "Easee Charge") != null));
        ((View) findText(root.findViewById(ViewIds.viewIdT), "Easee Charge").getParent()).performClick();
        boolean shown = AppRun.waitFor(() -> root.findViewById(ViewIds.yearText) != null
                && AppRun.texts(root).containsAll(List.of("Charge", "Easee", "2023")));
        assertTrue("details: " + AppRun.texts(root), shown);
    }
}
