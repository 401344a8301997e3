/*
 * Simulates a power meter with synthetic readings. Adding any listener starts a Timer that pushes
 * samples every ten seconds for the phases that have listeners; removing the last listener stops
 * it. Values are sine waves over a ten-minute cycle with per-phase offsets, scaled by state, which
 * setUpdateInterval sets. Until then (state 0), timer starts, new stream and history listeners and
 * history requests are queued, then replayed on the main thread. Validation and dongle creation
 * return fixed results, and device info uses fixed values.
 */
package se.evrivik.lib.power_usage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import dongle.DongleType;

/**
 * Simulated power usage monitor that produces synthetic readings.
 */
public class SimulatedPowerUsage extends PowerUsageMonitor {
    /**
     * Guards state and pendingActions together. A call therefore either sees state already set or
     * is queued before setUpdateInterval drains the queue.
     */
    private final Object pendingLock = new Object();
    private final ArrayList pendingActions = new ArrayList();
    /**
     * Stays zero until setUpdateInterval runs. It also multiplies every stream and history value,
     * but not the total baseline.
     */
    private int state;
    /**
     * Both fields are set together in startTimer and cleared together in stopTimer; a non-null
     * timerTask means the simulation is running.
     */
    private Timer timer;

    private TimerTask timerTask;

    public SimulatedPowerUsage(PowerUsageSetting setting) {
        super(setting);
    }

    /**
     * Offsets are 0 for L1, Total and any other phase, π/4 for L2 and π/2 for L3. The time term
     * adds one full turn every 600000 ms, so 150000 ms later the angle has moved on by π/2.
     */
    private static double phaseAngle(Phase phase, long timestamp) {
        double angle = 0.0;
        switch (phase) {
            case L2:
                angle = Math.PI * 0.25;
                break;
            case L3:
                angle = Math.PI * 0.5;
                break;
        }
        return angle + (timestamp / (double) (10 * 60 * 1000)) * 2.0 * Math.PI;
    }

    private double computeSinePower(Phase phase, long timestamp) {
        // The two 200.0 factors cancel, so the result is state * mains voltage * (sin + 0.5). It
        // swings from -0.5 to 1.5 times state * voltage and is negative for part of each cycle.
        return state * getMainsVoltage() * 200.0 / 200.0 * (Math.sin(phaseAngle(phase, timestamp)) + 0.5);
    }

    private double computePhasePower(Phase phase, long timestamp) {
        switch (phase) {
            case Total:
                return 0.0;
            default:
                // The result runs from 0 to 1.5 * state; for example, state 200 gives values from
                // 0 to 300.
                return state * 150 / 200.0 * (Math.sin(phaseAngle(phase, timestamp)) + 1.0);
        }
    }

    /**
     * Total is the sum of the three phase waves at the same instant; any other phase gives 0.
     */
    private double computePower(Phase phase, long timestamp) {
        switch (phase) {
            case L1:
            case L2:
            case L3:
                return computeSinePower(phase, timestamp);
            case Total:
                return computeSinePower(Phase.L1, timestamp)
                    + computeSinePower(Phase.L2, timestamp)
                    + computeSinePower(Phase.L3, timestamp);
            default:
                return 0.0;
        }
    }

    private double computeBaseline(long timestamp) {
        double base = -50.0;
        // Ranges from -80 (sine 1) to -50 (sine -1). It uses Total's angle and does not depend on
        // state.
        return base - (Math.sin(phaseAngle(Phase.Total, timestamp)) + 1.0) * 15.0;
    }

    private EnumMap buildDeviceInfo() {
        // A new map with five fixed entries is built on each call.
        EnumMap info = new EnumMap(DongleInfoKey.class);
        info.put(DongleInfoKey.Model, "test-model");
        info.put(DongleInfoKey.IpAddress, "192.168.123.45");
        info.put(DongleInfoKey.StartupTime, "2024-01-01 12:34:56");
        info.put(DongleInfoKey.Firmware, "2.11.3");
        info.put(DongleInfoKey.FirmwareAvailable, "2.11.3");
        return info;
    }

    /**
     * Runs with this monitor's lock held. The pendingLock check comes first, so a start requested
     * before setUpdateInterval is queued and retried later.
     */
    private synchronized void startTimer() {
        synchronized (pendingLock) {
            if (state == 0) {
                pendingActions.add(new Runnable() {
                    public void run() {
                        SimulatedPowerUsage.this.startTimer();
                    }
                });
                return;
            }
        }
        // Starts only when hasListeners reports a listener and no task is running, so repeated
        // adds share one timer.
        if (!hasListeners() || timerTask != null) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                SimulatedPowerUsage.this.pushSamples();
            }
        };
        // The first run comes after 10 s and then every 10 s on the Timer's own thread; the period
        // does not depend on state.
        timer.schedule(timerTask, 10 * 1000L, 10 * 1000L);
    }

    private synchronized void stopTimer() {
        // Stops only when hasListeners reports none left and a task exists. Every remove override
        // calls this, so the timer lasts until the last listener goes.
        if (hasListeners() || timerTask == null) {
            return;
        }
        timerTask.cancel();
        timerTask = null;
        timer.cancel();
        timer = null;
    }

    /**
     * Push one sample to all registered listeners.
     */
    private synchronized void pushSamples() {
        // Runs on the Timer thread under this monitor's lock. One timestamp is shared by every
        // snapshot of the round, so the phases line up.
        long timestamp = System.currentTimeMillis();
        if (!streamListeners.isEmpty()) {
            for (Phase phase : Phase.values()) {
                HashSet listeners = (HashSet) streamListeners.get(phase);
                // Phases without listeners get no snapshot and no computation.
                if (listeners == null || listeners.isEmpty()) {
                    continue;
                }
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.STREAM;
                snapshot.timestamp = timestamp;
                snapshot.powerValue = computePower(phase, timestamp);
                notifyStream(phase, snapshot);
            }
        }
        if (!historyListeners.isEmpty()) {
            for (Phase phase : Phase.values()) {
                HashSet listeners = (HashSet) historyListeners.get(phase);
                if (listeners == null || listeners.isEmpty()) {
                    continue;
                }
                UsageSnapshot snapshot = new UsageSnapshot();
                // History pushes are also marked STREAM; in this class only requestPowerData
                // produces HISTORY snapshots. Their values come from computePhasePower, which is 0
                // for Total.
                snapshot.source = UsageSnapshot.DataSource.STREAM;
                snapshot.timestamp = timestamp;
                snapshot.powerValue = computePhasePower(phase, timestamp);
                notifyHistory(phase, snapshot);
            }
        }
        if (!totalListeners.isEmpty()) {
            UsageSnapshot snapshot = new UsageSnapshot();
            snapshot.source = UsageSnapshot.DataSource.STREAM;
            snapshot.timestamp = timestamp;
            // Total listeners receive the baseline, not the sum of the phases.
            snapshot.powerValue = computeBaseline(timestamp);
            notifyTotal(snapshot);
        }
        if (!infoListeners.isEmpty()) {
            notifyInfo(buildDeviceInfo());
        }
    }

    @Override
    public synchronized void removeInfoListener(InfoListener listener) {
        super.removeInfoListener(listener);
        // Each removal tries to stop the timer, and stopTimer itself declines while any listener
        // remains.
        stopTimer();
    }

    @Override
    public synchronized void removeHistoryListener(PowerUsageListener listener, Phase... phases) {
        super.removeHistoryListener(listener, phases);
        stopTimer();
    }

    @Override
    public synchronized void removeStreamListener(PowerUsageListener listener, Phase... phases) {
        super.removeStreamListener(listener, phases);
        stopTimer();
    }

    @Override
    public synchronized void removeTotalListener(PowerUsageListener listener) {
        super.removeTotalListener(listener);
        stopTimer();
    }

    @Override
    public void validateSettings(String serverUri, ValidationCallback callback) {
        // Reports VALID for any server URI without contacting it.
        dispatchValidation(ValidationResult.VALID, null, callback);
    }

    @Override
    public void createDongle(String name, DongleType dongleType, CreationCallback callback) {
        // Reports the dongle as already existing and passes null for the two remaining results.
        dispatchCreationResult(name, CreationResult.EXISTING, null, null, callback);
    }

    @Override
    public void onInfoListenerAdded(InfoListener listener) {
        // Info does not depend on state, so it is sent at once, even before setUpdateInterval.
        dispatchInfo(buildDeviceInfo(), listener);
    }

    @Override
    public void onHistoryListenerAdded(final PowerUsageListener listener, final Phase phase) {
        // Before an interval is set, the call is queued with its arguments and replayed on the
        // main thread. Afterwards, only the new listener gets an INITIAL snapshot.
        synchronized (pendingLock) {
            if (state == 0) {
                pendingActions.add(new Runnable() {
                    public void run() {
                        SimulatedPowerUsage.this.onHistoryListenerAdded(listener, phase);
                    }
                });
                return;
            }
        }
        long timestamp = System.currentTimeMillis();
        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.source = UsageSnapshot.DataSource.INITIAL;
        snapshot.timestamp = timestamp;
        snapshot.powerValue = computePhasePower(phase, timestamp);
        dispatchHistory(phase, snapshot, listener);
    }

    @Override
    public void onStreamListenerAdded(final PowerUsageListener listener, final Phase phase) {
        synchronized (pendingLock) {
            if (state == 0) {
                pendingActions.add(new Runnable() {
                    public void run() {
                        SimulatedPowerUsage.this.onStreamListenerAdded(listener, phase);
                    }
                });
                return;
            }
        }
        long timestamp = System.currentTimeMillis();
        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.source = UsageSnapshot.DataSource.INITIAL;
        snapshot.timestamp = timestamp;
        snapshot.powerValue = computePower(phase, timestamp);
        dispatchStream(phase, snapshot, listener);
    }

    @Override
    public void onTotalListenerAdded(PowerUsageListener listener) {
        long timestamp = System.currentTimeMillis();
        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.source = UsageSnapshot.DataSource.INITIAL;
        snapshot.timestamp = timestamp;
        snapshot.powerValue = computeBaseline(timestamp);
        dispatchTotal(snapshot, listener);
    }

    @Override
    public void requestPowerData(final Phase phase, final long startTime, final int minimumSamples, final PowerDataListener listener) {
        synchronized (pendingLock) {
            if (state == 0) {
                pendingActions.add(new Runnable() {
                    public void run() {
                        SimulatedPowerUsage.this.requestPowerData(phase, startTime, minimumSamples, listener);
                    }
                });
                return;
            }
        }
        long endTime = System.currentTimeMillis();
        long windowMillis = endTime - startTime;
        long cappedStartTime = startTime;
        // Windows longer than a day are cut to the last 24 hours before now. A start in the future
        // leaves the window negative, and the loop below then emits no samples.
        if (windowMillis > 24 * 60 * 60 * 1000L) {
            windowMillis = 24 * 60 * 60 * 1000L;
            cappedStartTime = endTime - 24 * 60 * 60 * 1000L;
        }
        long stepMillis;
        // For example, 1 h with minimumSamples 60 gives 60000 ms buckets. Values above 1000 count
        // as 1000, and any step at or below 10000 ms becomes 10000. Without a minimum, the window
        // is split into at most 1000 buckets of at least 10 s.
        if (minimumSamples > 0) {
            stepMillis = windowMillis / Math.min(minimumSamples, 1000);
            if (stepMillis <= 10 * 1000L) {
                stepMillis = 10 * 1000L;
            }
        } else {
            stepMillis = Math.max(windowMillis / 1000L, 10 * 1000L);
        }
        PowerData data = new PowerData();
        data.samples = new ArrayList();
        // Starts at the lowest double and becomes the largest bucket peak, which is 0 when a
        // bucket has no positive tick. It keeps the lowest double only when no bucket is emitted.
        data.voltage = -Double.MAX_VALUE;
        double avgPowerSum = 0.0;
        double minSampleSum = 0.0;
        int sampleCount = 0;
        // The first boundary lies stepMillis - 10 s after the start. With 60000 ms steps, the
        // first bucket takes ticks at 0, 10, …, 50 s, which is six ticks, and each later bucket
        // also takes six.
        long nextBoundary = cappedStartTime - 10 * 1000L + stepMillis;
        double sampleSum = 0.0;
        double maxSample = 0.0;
        double minSample = 0.0;
        double maxSum = 0.0;
        long ts = cappedStartTime;
        // Walks in fixed 10 s ticks; ticks after the last boundary reached before now are not
        // emitted.
        for (; ts < endTime; ts += 10 * 1000L) {
            double value = computePower(phase, ts);
            sampleCount++;
            // Positive ticks and the rest are summed separately. Example: a bucket with ticks 30
            // and -10 gets the value 10, adds 15 to avgPowerSum and -5 to sampleSum.
            if (value > 0.0) {
                maxSample = Math.max(value, maxSample);
                maxSum += value;
            } else {
                minSample = Math.min(value, minSample);
                minSampleSum += value;
            }
            if (ts >= nextBoundary) {
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.HISTORY;
                snapshot.timestamp = ts;
                snapshot.powerValue = (maxSum + minSampleSum) / sampleCount;
                data.samples.add(snapshot);
                data.voltage = Math.max(maxSample, data.voltage);
                avgPowerSum += maxSum / sampleCount;
                sampleSum += minSampleSum / sampleCount;
                nextBoundary += stepMillis;
                sampleCount = 0;
                minSample = 0.0;
                minSampleSum = 0.0;
                maxSample = 0.0;
                maxSum = 0.0;
            }
        }
        // Power and energy are the per-bucket means of the positive and non-positive parts. With
        // no buckets they are left as PowerData holds them.
        if (!data.samples.isEmpty()) {
            data.power = avgPowerSum / data.samples.size();
            data.energy = sampleSum / data.samples.size();
        }
        dispatchPowerData(phase, data, listener);
    }

    @Override
    public void setUpdateInterval(int interval) {
        synchronized (pendingLock) {
            // The new value applies to every later sample. A copy of the queue is posted, so the
            // actions run on the main thread after this lock is released. An interval of 0 keeps
            // state at 0, so the posted actions queue themselves again.
            state = interval;
            ArrayList actions = new ArrayList(pendingActions);
            pendingActions.clear();
            Handler handler = new Handler(Looper.getMainLooper());
            for (Runnable action : (ArrayList<Runnable>) actions) {
                handler.post(action);
            }
        }
    }

    @Override
    public synchronized void addInfoListener(InfoListener listener) {
        // Registration comes first because startTimer starts nothing unless hasListeners reports a
        // listener.
        super.addInfoListener(listener);
        startTimer();
    }

    @Override
    public synchronized void addHistoryListener(PowerUsageListener listener, Phase... phases) {
        super.addHistoryListener(listener, phases);
        startTimer();
    }

    @Override
    public synchronized void addStreamListener(PowerUsageListener listener, Phase... phases) {
        super.addStreamListener(listener, phases);
        startTimer();
    }

    @Override
    public synchronized void addTotalListener(PowerUsageListener listener) {
        super.addTotalListener(listener);
        startTimer();
    }
}
