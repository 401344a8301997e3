package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.energy.ui.IdResources;
import app.energy.ui.StringResources;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

@RunWith(RobolectricTestRunner.class)
public class EnergyUsagePluginTest
{
    /** The day's consumption the stand-in serves for the facility, as the summary words it. */
    private static String servedToday(Main main, String facility) throws Exception
    {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis();
        JSONArray served = new JSONArray(SpotPluginTest.get("energy/facilities/" + facility + "/consumption?from=" + from
                + "&to=" + (from + 86_400_000L)));
        double sum = 0;
        for (int i = 0; i < served.length(); i++)
            sum += served.getJSONObject(i).getDouble("consumption");
        return main.getString(StringResources.sumFormat, sum);
    }

    private static void openPage(int viewType)
    {
        Bundle args = new Bundle();
        args.putInt("view_type", viewType);
        AppRun.open("energy-usage", args);
    }

    @Test
    public void summaryShowsTheServedConsumptionOfTheChosenFacility() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        String first = servedToday(main, "735999100000000001"), second = servedToday(main, "735999100000000002");
        assertTrue(first + " " + second, !first.equals(second));

        openPage(2);
        assertTrue("first facility, today " + first + ": " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains(first)));

        // the settings page lists the served facilities; choosing the second one and going back saves it
        openPage(1);
        Spinner facilities = AppRun.find(root, Spinner.class);
        assertTrue("settings " + AppRun.texts(root), AppRun.waitFor(() -> facilities.getCount() == 2));
        facilities.setSelection(1);
        AppRun.waitFor(() -> true);
        main.onBackPressed();

        openPage(2);
        assertTrue("second facility, today " + second + ": " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains(second)));
    }

    @Test
    public void mainPageShowsTheSumOfTheChosenFacility() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        String first = servedToday(main, "735999100000000001");

        openPage(3);
        assertTrue("main page, first facility, today " + first + ": " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains(first)));
    }

    @Test
    public void chartPageComparesThisMonthWithTheSameDaysLastYear() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();

        // this month up to today against last year's month up to the same day, as the stand-in serves them
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.YEAR, -1);
        from.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.YEAR, -1);
        to.add(Calendar.DAY_OF_MONTH, 1);
        double lastYear = served("735999100000000001", from, to);
        from.add(Calendar.YEAR, 1);
        to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 1);
        double thisYear = served("735999100000000001", from, to);
        int percent = (int) ((thisYear - lastYear) / lastYear * 100);
        String expected = percent > 0 ? main.getString(StringResources.surplusFormat, percent)
                : percent == 0 ? main.getString(StringResources.balancedLabel)
                : main.getString(StringResources.deficitFormat, -percent);
        openPage(4);
        TextView status = root.findViewById(IdResources.averageText);
        assertTrue(expected + ": " + AppRun.texts(root), AppRun.waitFor(() -> expected.equals(status.getText().toString())));
    }

    private static double served(String facility, Calendar from, Calendar to) throws Exception
    {
        JSONArray rows = new JSONArray(SpotPluginTest.get("energy/facilities/" + facility + "/consumption?from="
                + from.getTimeInMillis() + "&to=" + to.getTimeInMillis()));
        double sum = 0;
        for (int i = 0; i < rows.length(); i++)
            sum += rows.getJSONObject(i).getDouble("consumption");
        return sum;
    }

    @Test
    public void noFacilityAtTheTargetSystemIsTold() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        // the energy backend keeps no facilities for another target system
        InternalPlugin plugin = (InternalPlugin) MfrApplication.getInstance().getServerManager().findByUriOrId("energy-usage");
        plugin.setParams(plugin.getParams().replace("\"lanrador\"", "\"elsewhere\""));
        openPage(4);
        TextView title = root.findViewById(IdResources.titleText);
        assertTrue("chart page " + AppRun.texts(root),
                AppRun.waitFor(() -> main.getString(StringResources.noDataMessage).equals(title.getText().toString())));
        assertEquals("", ((TextView) root.findViewById(IdResources.totalText)).getText().toString());
    }
}
