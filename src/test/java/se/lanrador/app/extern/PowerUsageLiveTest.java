package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerUsageLiveTest
{
    private Server broker;

    @Before
    public void setUp() throws Exception
    {
        broker = PowerRun.startBroker();
    }

    @After
    public void tearDown()
    {
        broker.stopServer();
    }

    private static String now()
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static View openPowerUsage() throws Exception
    {
        Main main = AppRun.start();
        PowerRun.loggedIn();
        PowerRun.facilitySetUp();
        AppRun.open("power-usage", null);
        View root = main.getWindow().getDecorView();
        // the meter's scale comes from the facility's fuse: 20 A * 690 W
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("14 kW")));
        return root;
    }

    @Test
    public void aReadingPublishedToTheBrokerShowsOnTheMeter() throws Exception
    {
        View root = openPowerUsage();
        String reading = "{\"deviceId\":\"meter-1\",\"reportedAt\":\"" + now() + "\",\"data\":{"
                + "\"power_delivered\":4321,\"power_returned\":0,\"rssi\":-70}}";
        // the app subscribes once the meter shows; publish until the reading arrives
        boolean shown = false;
        for (int i = 0; i < 5 && !shown; i++) {
            PowerRun.publish(reading);
            shown = AppRun.waitFor(() -> AppRun.texts(root).contains("4321 W"));
        }
        assertTrue("meter: " + AppRun.texts(root), shown);
        // the dongle's signal, -70 dBm, shows as (v+100)*2 %
        assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains("60 %"));
    }

    @Test
    public void readingsGoStaleWhenNothingArrives() throws Exception
    {
        View root = openPowerUsage();
        // the signal of the last reading the backend has shows first
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).toString().contains(" %")));
        // the source checks every 30 s whether data has come since the last check
        long end = System.currentTimeMillis() + 75_000;
        boolean stale = false;
        while (!stale && System.currentTimeMillis() < end)
            stale = AppRun.waitFor(() -> AppRun.texts(root).contains("–") && !AppRun.texts(root).toString().contains(" %"));
        assertTrue("after 30 s without data: " + AppRun.texts(root), stale);
    }
}
