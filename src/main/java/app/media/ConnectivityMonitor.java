/*
 * Tracks whether one fixed host and port can be reached and tells listeners on the main thread
 * whenever that online state flips. A single instance is made through setup; start registers a
 * system callback for internet-capable networks and requests a check, and each network event
 * requests another. Checks run on the background pool, one loop at a time, opening a TCP socket
 * with a one-second timeout and retrying each second while offline but the active network is
 * connected or connecting. It also supplies a no-connection dialog and saves whether that dialog
 * was dismissed.
 */
package app.media;

import logging.Logger2;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectivityMonitor
{
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a notification
     * iterates.
     */
    private final Set listeners = new CopyOnWriteArraySet();
    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private final InetSocketAddress address;
    private static ConnectivityMonitor instance;
    /**
     * Set once the no-connection dialog is dismissed, and carried through saveState and
     * restoreState.
     */
    private boolean hasRequestedData;
    /**
     * Volatile because the background poller writes it while callbacks and main-thread code read
     * it.
     */
    private volatile boolean online;
    private boolean callbackRegistered;
    /**
     * Polling is true while a background loop runs, and pollPending records that another check was
     * requested; both are guarded by this object's lock.
     */
    private boolean polling;
    private boolean pollPending;

    public interface ConnectivityListener
    {
        void onConnectivityChanged(boolean online);
    }

    public static class AlreadySetupException extends Exception
    {
        private AlreadySetupException(String message)
        {
            super(message);
        }

        public static AlreadySetupException createAlreadySetup()
        {
            return new AlreadySetupException("Connectivity has already been setup");
        }
    }

    private ConnectivityMonitor(Context context, InetSocketAddress address)
    {
        this.address = address;
        // Null when the service is unavailable; canConnect and isNetworkAvailable then report
        // false.
        connectivityManager = context.getSystemService(ConnectivityManager.class);
        if ( connectivityManager == null )
            Logger2.notice("Network system service not available!");
    }

    public static ConnectivityMonitor setup(Context context, InetSocketAddress address)
        throws AlreadySetupException
    {
        synchronized (ConnectivityMonitor.class) {
            // A second call fails even with other arguments, since nothing in this class clears
            // instance.
            if ( instance != null )
                throw AlreadySetupException.createAlreadySetup();
            ConnectivityMonitor monitor = new ConnectivityMonitor(context, address);
            instance = monitor;
            return monitor;
        }
    }

    private void registerCallback()
    {
        synchronized (ConnectivityMonitor.class) {
            // Repeated start calls register only once; the single callback from getNetworkCallback
            // is reused so unregistering matches it.
            if ( callbackRegistered )
                return;
            NetworkRequest request = new NetworkRequest
                                        .Builder()
                                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                        .build();
            connectivityManager.registerNetworkCallback(request, getNetworkCallback());
            callbackRegistered = true;
        }
    }

    private void unregisterCallback()
    {
        synchronized (ConnectivityMonitor.class) {
            if ( callbackRegistered )
                connectivityManager.unregisterNetworkCallback(getNetworkCallback());
            callbackRegistered = false;
        }
    }

    private void notifyListener(ConnectivityListener listener, boolean online)
    {
        try {
            listener.onConnectivityChanged(online);
        } catch ( Exception ex ) {
            Logger2.error("Error in DataConnectivityListener callback: " + listener, ex);
        }
    }

    private void checkReachability()
    {
        boolean reachable = false;
        try {
            InetSocketAddress addr = address;
            // Building a new address triggers a fresh host lookup on each check instead of
            // connecting with the unresolved one.
            if ( addr.isUnresolved() )
                addr = new InetSocketAddress(addr.getHostName(), addr.getPort());
            try (Socket socket = new Socket()) {
                socket.connect(addr, 1000);
                reachable = true;
                Logger2.debug(address + " <reachable>");
            }
        } catch ( Exception ex ) {
            // Any failure, including a failed lookup or the one-second timeout, counts as
            // unreachable.
            Logger2.warning(address + " <unreachable>", ex);
        }
        updateOnline(reachable);
    }

    private void startPolling()
    {
        synchronized (this) {
            // Every request sets the flag even when a loop is running, so that loop makes one more
            // pass after its current one instead of a second loop starting.
            pollPending = true;
            if ( polling )
                return;
            polling = true;
        }
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            public void run()
            {
                while ( takePendingPoll() ) {
                    checkReachability();
                    // Keeps retrying once a second while offline and the active network reports
                    // connected or connecting; it stops on success or when the network drops, then
                    // the outer loop serves any newer request.
                    while ( !online && canConnect() ) {
                        try {
                            Thread.sleep(1000L);
                        } catch ( InterruptedException ex ) {
                            // ignored
                        }
                        checkReachability();
                    }
                }
            }
        });
    }

    /**
     * Synchronized with startPolling so that clearing polling and reading pollPending happen
     * together; a request arriving just as the loop exits either sees polling false and starts a
     * new loop or is taken by this one.
     */
    private synchronized boolean takePendingPoll()
    {
        if ( !pollPending ) {
            polling = false;
            return false;
        }
        pollPending = false;
        return true;
    }

    public static class NoConnectionDialog extends DialogFragment
    {
        public static NoConnectionDialog newInstance()
        {
            return new NoConnectionDialog();
        }

        /**
         * Records the dismissal through the monitor before normal handling; nothing is recorded if
         * setup has not run.
         */
        public void onDismiss(DialogInterface dlg)
        {
            ConnectivityMonitor monitor = getInstance();
            if ( monitor != null )
                monitor.createDismissListener().onDismiss(dlg);
            super.onDismiss(dlg);
        }

        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(StringIds.connectivityDialogTitle);
            alertDialog.setMessage(StringIds.connectivityDialogMessage);

            alertDialog.setPositiveButton(StringIds.openSettingsLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(StringIds.dismissLabel, null);

            return alertDialog.create();
        }
    }

    private DialogInterface.OnDismissListener createDismissListener()
    {
        return new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog)
            {
                hasRequestedData = true;
            }
        };
    }

    public static ConnectivityMonitor getInstance()
    {
        return instance;
    }

    private ConnectivityManager.NetworkCallback getNetworkCallback()
    {
        synchronized (ConnectivityMonitor.class) {
            if ( networkCallback == null ) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    public void onAvailable(Network network)
                    {
                        Logger2.debug("onAvailable (online=" + online + "): " + connectivityManager.getNetworkInfo(network));
                        refreshReachability();
                    }

                    public void onBlockedStatusChanged(Network network, boolean blocked)
                    {
                        Logger2.debug("onBlockedStatusChanged (online=" + online + "): " + network + ", blocked: " + blocked);
                        refreshReachability();
                    }

                    public void onLost(Network network)
                    {
                        Logger2.debug("onLost (online=" + online + "): " + network + ", " + connectivityManager.getNetworkInfo(network));
                        refreshReachability();
                    }
                };
            }
            return networkCallback;
        }
    }

    private void updateOnline(boolean newOnline)
    {
        // Listeners hear only changes, so a first check that finds the host unreachable sends
        // nothing, since online starts false.
        if ( newOnline != online ) {
            online = newOnline;
            notifyListeners(newOnline);
        } else
            Logger2.debug("Current value is equal to old value");
    }

    private void refreshReachability()
    {
        startPolling();
    }

    private void notifyListeners(final boolean online)
    {
        // The snapshot fixes which listeners receive this change at the moment it happens.
        final Set listenersCopy = new HashSet(listeners);
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            public void run()
            {
                for (Iterator iterator = listenersCopy.iterator(); iterator.hasNext();) {
                    ConnectivityListener listener = (ConnectivityListener) iterator.next();
                    notifyListener(listener, online);
                }
            }
        });
    }

    public void saveState(Bundle state)
    {
        state.putBoolean("Connectivity.HasRequestedData", hasRequestedData);
        Logger2.debug("Connectivity [" + hashCode() + "] saved state; hasRequestedData: " + hasRequestedData);
    }

    public void addListener(final ConnectivityListener listener, boolean sendUpdate)
    {
        listeners.add(listener);
        // Sends the current value to just this listener, which may repeat a change notification
        // already queued.
        if ( sendUpdate )
            AppExecutors.mainThreadExecutor.execute(new Runnable() {
                public void run()
                {
                    notifyListener(listener, online);
                }
            });
    }

    public DialogFragment createDialog(int id)
    {
        // Only ID 100 is handled; any other ID is logged and yields null.
        if ( id == 100 )
            return NoConnectionDialog.newInstance();
        Logger2.notice("Unhandled dialog ID: " + id);
        return null;
    }

    public boolean canConnect()
    {
        if ( !hasConnectivityManager() )
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Looks only at the active network, while isNetworkAvailable accepts any network reported
        // as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean hasConnectivityManager()
    {
        return connectivityManager != null;
    }

    public boolean hasRequestedData()
    {
        return hasRequestedData;
    }

    public boolean isNetworkAvailable()
    {
        if ( !hasConnectivityManager() )
            return false;
        NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
        for ( NetworkInfo info: networkInfo )
            if ( info != null && info.isAvailable() )
                return true;

        return false;
    }

    public void stop()
    {
        // Only unregisters the callback; a poll loop already running continues until it runs out
        // of requests.
        unregisterCallback();
    }

    public void start()
    {
        registerCallback();
        refreshReachability();
    }

    public void removeListener(ConnectivityListener listener)
    {
        listeners.remove(listener);
    }

    public void restoreState(Bundle state)
    {
        hasRequestedData = state.getBoolean("Connectivity.HasRequestedData", false);
        Logger2.debug("Connectivity [" + hashCode() + "] restored state; hasRequestedData: " + hasRequestedData);
    }
}
