package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
