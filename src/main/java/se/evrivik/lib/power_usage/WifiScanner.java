/*
 * Performs one WiFi scan and hands the networks found, one entry per SSID, to a ScanCallback. run
 * registers the receiver, starts a scan and blocks on a one-shot latch. When the scan-results
 * broadcast arrives, receive releases the latch, converts each ScanResult into a ScanResultEntry
 * and passes an unsorted list to the callback, after which run unregisters the receiver. The
 * callback gets null instead when there is no WifiManager or the wait is interrupted before
 * results arrive.
 */
package se.evrivik.lib.power_usage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;

public
class WifiScanner
    implements Runnable, CallbackReceiver.ReceiveCallback
{
    /**
     * Equality and hash code use only the SSID, so a set keeps one entry per network name;
     * ordering uses the signal, then the SSID.
     */
    public static
    class ScanResultEntry
        implements Comparable
    {
        private final String ssid;

        private final boolean secured;

        private final int signalLevel;

        public
        ScanResultEntry (
            final String  ssid,
            final boolean secured,
            final int     signalLevel)
        {
            this.ssid        = ssid;
            this.secured     = secured;
            this.signalLevel = signalLevel;
        }

        @Override
        public
        int compareTo (final Object o)
        {
            return compareBySignal ((ScanResultEntry) o);
        }

        public
        int compareBySignal (final ScanResultEntry other)
        {
            // A null other always sorts first, because this entry counts as greater.
            if (other == null)
            {
                return 1;
            }

            // Sorts ascending by signal, with ties broken by SSID: signal 40 "A" comes before 40
            // "B", and both come before 70.
            final int compareTo = Integer.compare (getSignalLevel (), other.getSignalLevel ());

            return (compareTo == 0)
                   ? getSsid ().compareTo (other.getSsid ())
                   : compareTo;
        }

        public
        int getSignalLevel ()
        {
            return signalLevel;
        }

        @Override
        public
        boolean equals (final Object obj)
        {
            if (!(obj instanceof ScanResultEntry))
            {
                return false;
            }

            return getSsid ().equals (((ScanResultEntry) obj).getSsid ());
        }

        /**
         * Return the WiFi SSID
         */
        public
        String getSsid ()
        {
            return ssid;
        }

        public
        boolean isSecured ()
        {
            return secured;
        }

        @Override
        public
        int hashCode ()
        {
            if (getSsid () != null)
            {
                return getSsid ().hashCode ();
            }

            return 0;
        }
    }

    public
    interface ScanCallback
    {
        public
        void onScanComplete (final ArrayList<ScanResultEntry> result);
    }

    private final CountDownLatch scanLatch;

    private final CallbackReceiver receiver;

    private final ScanCallback callback;

    private final WifiManager wifiManager;

    public
    WifiScanner (final ScanCallback callback)
    {
        this.callback = callback;
        receiver      = new CallbackReceiver (this);
        wifiManager =
            MfrApplication.getInstance ().getApplicationContext ()
            .getSystemService (WifiManager.class);
        // The count of 1 is released by the first results broadcast. It is never reset, so a
        // second run on the same instance would not wait.
        scanLatch = new CountDownLatch (1);
    }

    private
    boolean isSecured (final ScanResult scanResult)
    {
        // A capabilities string such as [WPA2-PSK-CCMP][ESS] contains WPA and counts as secured;
        // one with only [ESS] does not.
        return scanResult.capabilities.matches (".*(WEP|WPA|SAE).*");
    }

    /**
     * Register the WiFi receiver callback.
     */
    private
    void registerScanReceiver ()
    {
        MfrApplication.getInstance ()
        .registerReceiver (receiver, new IntentFilter (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Unregister the WiFi receiver callback.
     */
    private
    void unregisterScanReceiver ()
    {
        MfrApplication.getInstance ().unregisterReceiver (receiver);
    }

    @Override
    public
    void receive (
        final Context context,
        final Intent  intent)
    {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals (intent.getAction ()))
        {
            // The latch is released first, so run can return and unregister while the results are
            // still being processed.
            scanLatch.countDown ();

            final List<ScanResult> scan_results = wifiManager.getScanResults ();

            // Add the results to a set to avoid duplicate SSIDs.
            final Set<ScanResultEntry> results = new HashSet<ScanResultEntry>();

            for (final ScanResult item : scan_results)
            {
                // The raw signal is mapped onto the range 0 to 99.
                final int     signal_level   = WifiManager.calculateSignalLevel (item.level, 100);
                final boolean secured_access = isSecured (item);

                results.add (new ScanResultEntry (item.SSID, secured_access, signal_level));
            }

            // The list is in HashSet order, not sorted; where several results share an SSID, the
            // set keeps the first one added.
            callback.onScanComplete (new ArrayList (results));
        }
    }

    @Override
    public
    void run ()
    {
        // With no WiFi service, null is reported at once and nothing is registered.
        if (wifiManager == null)
        {
            callback.onScanComplete (null);

            return;
        }

        registerScanReceiver ();

        try
        {
            wifiManager.startScan ();
            // Blocks until receive counts down. Receivers registered this way get their broadcasts
            // on the main thread, so calling run there would wait forever.
            scanLatch.await ();
        }
        catch (final InterruptedException e)
        {
            Logger2.error ("Interrupted while waiting for WiFi scan result", e);

            // A zero count means the results were already delivered, so null is sent only when
            // none were.
            if (scanLatch.getCount () != 0)
            {
                callback.onScanComplete (null);
            }
        }
        finally
        {
            // Runs on every exit from the try, so the receiver registered above is released.
            unregisterScanReceiver ();
        }
    }
}
