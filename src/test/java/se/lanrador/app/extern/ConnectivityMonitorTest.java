package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.ConnectivityMonitor;
import backend.BackendStandIn;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * The app's connectivity monitor probes connectivityHost:connectivityPort (the backend stand-in):
 * when that port closes it tells its listeners the app is offline on the next network change, and
 * online again once the port answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest
{
    /** Each test is a new process for the app: the monitor is set up anew as MfrApplication.onCreate does. */
    @Before
    public void newProcess() throws Exception
    {
        java.lang.reflect.Field instance = ConnectivityMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        MfrApplication app = MfrApplication.getInstance();
        if (app.getConnection() != null)
            return;
        instance.set(null, null);
        java.lang.reflect.Field connection = MfrApplication.class.getDeclaredField("connection");
        connection.setAccessible(true);
        connection.set(app, ConnectivityMonitor.setup(app, java.net.InetSocketAddress.createUnresolved(
            app.getString(se.evrivik.lib.mapfragment.ResourceIds.connectivityHost),
            app.getResources().getInteger(se.evrivik.lib.mapfragment.ResourceIdsSecondary.connectivityPort))));
    }

    @Test
    public void flipsToOfflineWhenThePortClosesAndBackWhenItOpens() throws Exception
    {
        Main main = AppRun.start();
        ConnectivityMonitor monitor = MfrApplication.getInstance().getConnection();
        List<Boolean> told = new CopyOnWriteArrayList<>();
        monitor.addListener(told::add, true);
        assertTrue("online first: " + told, AppRun.waitFor(() -> told.contains(true)));

        BackendStandIn backend = AppRun.backend();
        backend.stop();
        BackendStandIn again = null;
        try {
            ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
            Network network = manager.getActiveNetwork();
            for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
                callback.onLost(network);
            assertTrue("offline after the port closed: " + told, AppRun.waitFor(() -> told.get(told.size() - 1) == false));

            again = BackendStandIn.start(backend.getPort(), Paths.get(BackendStandIn.DEFAULT_DATA));
            assertTrue("online when the port answers again: " + told,
                       AppRun.waitFor(() -> told.get(told.size() - 1) == true));
        } finally {
            if (again == null)
                BackendStandIn.start(backend.getPort(), Paths.get(BackendStandIn.DEFAULT_DATA));
        }
    }
}
