package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.view.View;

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

    private static View openPowerUsage() throws Exception
    {
        Main main = AppRun.start();
        PowerRun.loggedIn(main);
        PowerRun.facilitySetUp(main);
        View root = main.getWindow().getDecorView();
        // the meter's scale comes from the facility's fuse: 20 A * 690 W
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("14 kW")));
        return root;
    }

    @Test
    public void eachReadingPublishedToTheBrokerShowsOnTheMeter() throws Exception
    {
        View root = openPowerUsage();
        // the app subscribes once the meter shows; each reading shows in turn
        PowerRun.publishUntilShown(root, "\"power_delivered\":4321,\"power_returned\":0,\"rssi\":-70", "4321 W");
        // the dongle's signal, -70 dBm, shows as (v+100)*2 %
        assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).contains("60 %"));
        PowerRun.publishUntilShown(root, "\"power_delivered\":1234,\"power_returned\":0,\"rssi\":-70", "1234 W");
    }

    @Test
    public void theSimulatedMeterShowsItsValuesForTheFacilityPicked() throws Exception
    {
        Main main = AppRun.start();
        PowerRun.pickFacility(main, "power-usage-sim", "Testvägen 1 54321 TESTHOLM", null);
        View root = main.getWindow().getDecorView();
        // the simulated meter's scale comes from the facility's 16 A fuse: 11 kW; its value and phases show
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Testvägen 1 54321 TESTHOLM")
            && AppRun.texts(root).contains("11 kW")
            && AppRun.texts(root).stream().anyMatch(t -> t.matches("-?[1-9]\\d* W"))));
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
