/*
 * Base for sources of power readings and dongle details tied to one connection setting, leaving
 * the fetching to subclasses. The base keeps the registries: per-phase listener sets for history
 * and stream data, plus flat sets for total usage and info listeners. Registration calls the
 * matching on…ListenerAdded hook only when a listener is new for a phase. Subclasses publish
 * through the notify methods to all listeners, or through the dispatch methods to one. Every
 * callback is posted to the main thread executor, and exceptions thrown by registered listeners
 * are logged rather than passed on. Adding, removing and notifying listeners all synchronize on
 * the monitor instance.
 */
package se.evrivik.lib.power_usage;

import androidx.fragment.app.Fragment;

import dongle.DongleType;
import dongle.MqttParams;
import app.media.AppExecutors;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PowerUsageMonitor
{
    /**
     * Total is a phase like the others in the per-phase maps, so registering without naming phases
     * includes it alongside L1 to L3.
     */
    public enum Phase { Total, L1, L2, L3 }

    public enum CreationResult
    {
        CREATED,
        EXISTING,
        ERROR
    }

    public enum DongleInfoKey
    {
        Model,
        IpAddress,
        StartupTime,
        Firmware,
        FirmwareAvailable
    }

    public enum ValidationResult
    {
        VALID,
        INVALID,
        MISSING_SETTINGS,
        SERVER_ERROR
    }

    public interface CreationCallback
    {
        void onCreated(String facilityId, CreationResult result, MqttParams dongleParams, String dongleAddress);
    }

    public interface InfoListener
    {
        void onInfo(EnumMap info);
    }

    public interface PowerDataListener
    {
        void onData(Phase phase, PowerData data);
    }

    public interface PowerUsageListener
    {
        void onUsage(Phase phase, UsageSnapshot snapshot);
    }

    public interface ValidationCallback
    {
        void onValidation(ValidationResult result, String facilityId);
    }

    /**
     * Wraps a fragment so that power data arriving after the fragment has lost its activity is
     * dropped instead of reaching onPowerData.
     */
    public static abstract class PowerDataFragment
            extends FragmentGuard
            implements PowerDataListener
    {
        public PowerDataFragment(Fragment fragment)
        {
            super(fragment);
        }

        @Override
        public final void onData(Phase phase, PowerData data)
        {
            if (isViewReady())
            {
                onPowerData(phase, data);
            }
        }

        public abstract void onPowerData(Phase phase, PowerData data);
    }

    public static abstract class ValidationFragment
            extends FragmentGuard
            implements ValidationCallback
    {
        public ValidationFragment(Fragment fragment)
        {
            super(fragment);
        }

        @Override
        public final void onValidation(ValidationResult result, String facilityId)
        {
            if (isViewReady())
            {
                onValidationResult(result, facilityId);
            }
        }

        public abstract void onValidationResult(ValidationResult result, String facilityId);
    }

    public static class PowerData
    {
        public ArrayList<UsageSnapshot> samples;
        public double    voltage;
        public double    power;
        public double    energy;
    }

    public static class UsageSnapshot
    {
        public DataSource source;
        public double     powerValue;
        public long       timestamp;

        public enum DataSource
        {
            HISTORY, INITIAL, STREAM, STALE
        }
    }

    /**
     * Connection setting handed in by the subclass constructor for the subclass's own use.
     */
    protected final PowerUsageSetting connection;

    /**
     * Raw EnumMaps from Phase to a HashSet of PowerUsageListener; a set is created on the first
     * registration for its phase and stays in the map once emptied.
     */
    protected final EnumMap streamListeners  = new EnumMap(Phase.class);
    protected final EnumMap historyListeners = new EnumMap(Phase.class);
    /**
     * Listeners for Total usage, kept apart from the per-phase maps and fed by notifyTotal.
     */
    protected final HashSet       totalListeners   = new HashSet();
    protected final HashSet       infoListeners    = new HashSet();

    protected PowerUsageMonitor(PowerUsageSetting c)
    {
        connection = c;
    }

    public abstract void validateSettings(String facilityId, ValidationCallback callback);

    public abstract void createDongle(String facilityId, DongleType type, CreationCallback callback);

    public abstract void onInfoListenerAdded(InfoListener listener);

    public abstract void onHistoryListenerAdded(PowerUsageListener listener, Phase phase);

    public abstract void onStreamListenerAdded(PowerUsageListener listener, Phase phase);

    public abstract void onTotalListenerAdded(PowerUsageListener listener);

    public abstract void requestPowerData(Phase phase, long timeSpanMillis, int timeModulo, PowerDataListener listener);

    public abstract void setUpdateInterval(int i);

    public synchronized void addInfoListener(InfoListener listener)
    {
        // Set.add returns false for a duplicate, so re-adding a listener does not repeat the hook.
        if (infoListeners.add(listener))
        {
            onInfoListenerAdded(listener);
        }
    }

    public synchronized void addHistoryListener(PowerUsageListener listener, Phase... phases)
    {
        Map r = addListener(listener, historyListeners, phases);
        // r maps each requested phase to whether the listener was new there: a listener already on
        // L1 passed with L1 and L2 yields {L1=false, L2=true}, so the hook runs once, for L2.
        for (Map.Entry<Phase, Boolean> entry : ((Set<Map.Entry<Phase, Boolean>>) r.entrySet()))
        {
            if (entry.getValue())
            {
                onHistoryListenerAdded(listener, entry.getKey());
            }
        }
    }

    public synchronized void addStreamListener(PowerUsageListener listener, Phase... phases)
    {
        // Same rule as addHistoryListener, applied to the stream registry.
        Map r = addListener(listener, streamListeners, phases);
        for (Map.Entry<Phase, Boolean> entry : ((Set<Map.Entry<Phase, Boolean>>) r.entrySet()))
        {
            if (entry.getValue())
            {
                onStreamListenerAdded(listener, entry.getKey());
            }
        }
    }

    public synchronized void addTotalListener(PowerUsageListener listener)
    {
        if (totalListeners.add(listener))
        {
            onTotalListenerAdded(listener);
        }
    }

    public synchronized void removeInfoListener(InfoListener listener)
    {
        infoListeners.remove(listener);
    }

    public synchronized void removeHistoryListener(PowerUsageListener listener, Phase... phases)
    {
        // With no phases given, removes the listener from every phase, mirroring the default in
        // addListener.
        removeListener(listener, historyListeners, phases);
    }

    public synchronized void removeStreamListener(PowerUsageListener listener, Phase... phases)
    {
        removeListener(listener, streamListeners, phases);
    }

    public synchronized void removeTotalListener(PowerUsageListener listener)
    {
        totalListeners.remove(listener);
    }

    public double getMainsVoltage()
    {
        // Constant in the base class; the method is not final, so a subclass may return its own
        // value.
        return 230;
    }

    protected boolean hasListeners()
    {
        // Emptied sets still sitting in the maps count as no listeners, because each set is
        // checked for content rather than presence.
        for (HashSet listeners : ((Collection<HashSet>) streamListeners.values()))
        {
            if (!listeners.isEmpty())
            {
                return true;
            }
        }

        for (HashSet listeners : ((Collection<HashSet>) historyListeners.values()))
        {
            if (!listeners.isEmpty())
            {
                return true;
            }
        }

        if (!totalListeners.isEmpty())
        {
            return true;
        }

        return !infoListeners.isEmpty();
    }

    protected synchronized void notifyInfo(EnumMap info)
    {
        dispatchInfo(info, null);
    }

    protected synchronized void dispatchInfo(EnumMap info, InfoListener listener)
    {
        // Returns before posting anything when no info listener is registered at call time, even
        // when a specific listener is passed.
        if (infoListeners.isEmpty())
        {
            return;
        }
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A given listener is called directly, without checking that it is still
                // registered when the task runs; null means broadcast to all.
                if (listener != null)
                {
                    try
                    {
                        listener.onInfo(info);
                    }
                    catch (Exception e)
                    {
                        Logger2.logException("Exception in callback to power usage data listener", e);
                    }
                }
                else
                {
                    // Iterates a copy taken when the task runs, so a callback that adds or removes
                    // listeners does not disturb the loop.
                    for (InfoListener listener : copyListeners((HashSet<InfoListener>) infoListeners))
                    {
                        try
                        {
                            listener.onInfo(info);
                        }
                        catch (Exception e)
                        {
                            Logger2.logException("Exception in callback to power usage data listener", e);
                        }
                    }
                }
            }
        });
    }

    protected synchronized void notifyHistory(Phase phase, UsageSnapshot snapshot)
    {
        // Null listener selects the broadcast path in notifyListeners, reaching every history
        // listener of the phase.
        dispatchHistory(phase, snapshot, null);
    }

    protected synchronized void dispatchHistory(Phase phase, UsageSnapshot snapshot, PowerUsageListener listener)
    {
        notifyListeners(phase, snapshot, historyListeners, listener);
    }

    protected synchronized void notifyStream(Phase phase, UsageSnapshot snapshot)
    {
        dispatchStream(phase, snapshot, null);
    }

    protected synchronized void dispatchStream(Phase phase, UsageSnapshot snapshot, PowerUsageListener listener)
    {
        notifyListeners(phase, snapshot, streamListeners, listener);
    }

    protected synchronized void notifyTotal(UsageSnapshot snapshot)
    {
        dispatchTotal(snapshot, null);
    }

    protected synchronized void dispatchTotal(UsageSnapshot snapshot, PowerUsageListener listener)
    {
        // Same early exit and single-or-broadcast choice as dispatchInfo, always reporting
        // Phase.Total.
        if (totalListeners.isEmpty())
        {
            return;
        }
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    try
                    {
                        listener.onUsage(Phase.Total, snapshot);
                    }
                    catch (Exception e)
                    {
                        Logger2.logException("Exception in callback to power usage data listener", e);
                    }
                }
                else
                {
                    for (PowerUsageListener listener : copyListeners((HashSet<PowerUsageListener>) totalListeners))
                    {
                        try
                        {
                            listener.onUsage(Phase.Total, snapshot);
                        }
                        catch (Exception e)
                        {
                            Logger2.logException("Exception in callback to power usage data listener", e);
                        }
                    }
                }
            }
        });
    }

    protected void dispatchCreationResult(String facilityId, CreationResult result, MqttParams dongleParams, String dongleAddress, CreationCallback callback)
    {
        // Unlike the listener dispatches, this and the next two one-shot callbacks are posted
        // unconditionally and without catching exceptions.
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCreated(facilityId, result, dongleParams, dongleAddress);
            }
        });
    }

    protected void dispatchPowerData(Phase phase, PowerData data, PowerDataListener listener)
    {
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onData(phase, data);
            }
        });
    }

    protected void dispatchValidation(ValidationResult result, String facilityId, ValidationCallback callback)
    {
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onValidation(result, facilityId);
            }
        });
    }

    private synchronized EnumMap addListener(PowerUsageListener listener, EnumMap listenerMap, Phase... phases)
    {
        // An empty varargs array means every phase, Total included.
        if (phases.length == 0)
        {
            phases = Phase.values();
        }
        EnumMap<Phase, Boolean> result = new EnumMap<>(Phase.class);
        for (Phase phase : phases)
        {
            HashSet listeners = (HashSet) listenerMap.get(phase);
            if (listeners == null)
            {
                listeners = new HashSet();
                listenerMap.put(phase, listeners);
            }
            // HashSet.add reports whether the listener is new for this phase, and that flag
            // becomes the phase's entry in the result.
            result.put(phase, listeners.add(listener));
        }
        return result;
    }

    private synchronized void notifyListeners(Phase phase, UsageSnapshot snapshot, EnumMap listenerMap, PowerUsageListener listener)
    {
        // Quick exit when no phase has ever had a listener; per-phase emptiness is checked next.
        if (listenerMap.isEmpty())
        {
            return;
        }
        // The set itself, not a copy, is captured, so the task sees registrations changed before
        // it runs.
        final HashSet listeners = (HashSet) listenerMap.get(phase);
        if (listeners != null && !listeners.isEmpty())
        {
            AppExecutors.mainThreadExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        // A targeted dispatch is dropped if the listener was removed from this
                        // phase before the task ran.
                        if (listeners.contains(listener))
                        {
                            try
                            {
                                listener.onUsage(phase, snapshot);
                            }
                            catch (Exception e)
                            {
                                Logger2.logException("Exception in callback to power usage data listener", e);
                            }
                        }
                    }
                    else
                    {
                        for (PowerUsageListener listener : copyListeners((HashSet<PowerUsageListener>) listeners))
                        {
                            try
                            {
                                listener.onUsage(phase, snapshot);
                            }
                            catch (Exception e)
                            {
                                Logger2.logException("Exception in callback to power usage data listener", e);
                            }
                        }
                    }
                }
            });
        }
    }

    private synchronized void removeListener(PowerUsageListener listener, EnumMap listenerMap, Phase... phases)
    {
        if (phases.length == 0)
        {
            phases = Phase.values();
        }
        for (Phase phase : phases)
        {
            HashSet listeners = (HashSet) listenerMap.get(phase);
            if (listeners != null)
            {
                listeners.remove(listener);
            }
        }
    }

    private synchronized <T> ArrayList<T> copyListeners(Collection<T> listeners)
    {
        // Synchronized so the copy is taken under the same lock that add and remove hold;
        // iterating a HashSet while another thread changes it could otherwise throw
        // ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }

    private static abstract class FragmentGuard
    {
        private final Fragment fragment;

        protected FragmentGuard(Fragment fragment)
        {
            this.fragment = fragment;
        }

        protected final boolean isViewReady()
        {
            // A fragment counts as ready while it has an activity; once detached, getActivity
            // returns null and callbacks are skipped.
            return fragment.getActivity() != null;
        }
    }
}
