/*
 * Drives a smart-charging screen by polling a charger's policy and status on two java.util.Timer
 * threads and publishing the results as LiveData. The policy task runs every minute. It turns the
 * policy on if it is off, resolving the location first, remembers the deadline, updates schedule
 * and progress, and then starts the status task. Every five seconds the status task turns the
 * status model into a code and a text. The flags policyEnabled and foreground, guarded by
 * statusLock, gate the status timer, and policyLock guards the policy timer. Saving a start or
 * stop time stops both timers, blocks on the repository on a background executor, and then
 * restarts polling.
 */
package app.charger;

import app.media.AppExecutors;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import enode.charger.LocationModel;
import enode.charger.PaginationModel;
import enode.charger.SmartChargingPolicyModel;
import enode.charger.SmartChargingStatusModel;

import controllers.ChargingController;
import controllers.ScheduleManager;
import controllers.StatisticsManager;

import se.evrivik.lib.ev_charger.StringIds;
import se.evrivik.lib.ev_charger.EvChargerPlugin;

import logging.Logger2;
import callback.DataListener;

public class SmartChargingViewModel extends ChargingViewModelBase {
    /**
     * Deadline time of day parsed from "H:M". Text without a colon gives 00:00, and a non-numeric
     * part throws NumberFormatException out of the constructor.
     */
    private static class TimeOfDay {
        public final int hour;
        public final int minute;

        TimeOfDay(String time) {
            String[] hoursMinutes = time.split(":");
            if (hoursMinutes.length >= 2) {
                hour = Integer.parseInt(hoursMinutes[0]);
                minute = Integer.parseInt(hoursMinutes[1]);
            } else {
                hour = 0;
                minute = 0;
            }
        }
    }

    private final MutableLiveData<SmartChargingStatusModel> chargingStatus = new MutableLiveData<>();
    private final MutableLiveData<Double> progress = new MutableLiveData<>();
    private final MutableLiveData<String> statusText = new MutableLiveData<>();
    /**
     * Holds the state shown to the view. For the three error-like states it is the model's own
     * state; otherwise it is CHARGING or CHARGING_PAUSED, derived from the intervals.
     */
    private final MutableLiveData<SmartChargingStatusModel.ChargingState> statusCode = new MutableLiveData<>();
    private final MutableLiveData<String> schedule = new MutableLiveData<>();
    private final MutableLiveData<String> scheduleSummary = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final ScheduleManager locationRepository;
    private final StatisticsManager policyRepository2;
    private final ChargingController chargerRepository;
    /**
     * Both timers are created on demand and reset to null when stopped, so a non-null value means
     * that poller is running.
     */
    private Timer policyTimer;
    private Timer statusTimer;
    private final Object policyLock = new Object();
    private final Object statusLock = new Object();
    /**
     * The status timer may only start while both policyEnabled and foreground are true; both are
     * read and written under statusLock.
     */
    private boolean policyEnabled;
    private boolean foreground;

    public SmartChargingViewModel(Application application, EvChargerPlugin p) {
        super(application, p);
        // loading stays true except while setStartTime or setStopTime is saving.
        loading.setValue(true);
        policyRepository2 = p.getStatisticsManager();
        locationRepository = p.getScheduleManager();
        chargerRepository = p.getChargingController();
        // Here resumePolling only marks foreground. Because policyEnabled is still false, the
        // status timer actually starts when the first policy run calls startStatusPolling.
        resumePolling();
        startPolicyPolling();
    }

    /**
     * Posts the fraction of a day elapsed since the deadline time of day, wrapping past midnight.
     * At 08:30 (510 min) with a 22:00 deadline (1320 min), diff = (510 - 1320 + 1440) % 1440 =
     * 630, giving 0.4375. The value is compared on the main thread and posted only when it
     * differs.
     */
    private void updateProgress(final TimeOfDay timeOfDay) {
        Calendar now = Calendar.getInstance();
        long nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE);
        long previousMinutes = timeOfDay.hour * 60L + timeOfDay.minute;
        long diff = (nowMinutes - previousMinutes + (60 * 24)) % (60 * 24);
        double fraction = diff / (double)(60 * 24);

        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Double current = progress.getValue();
                if (current == null || fraction != current) {
                    progress.postValue(fraction);
                }
            }
        });
    }

    /**
     * Reads the base class's foreground LiveData on the main thread and blocks the caller until
     * that read finishes; a null value counts as background.
     */
    private boolean isForeground() {
        final AtomicBoolean ret = new AtomicBoolean();
        AppExecutors.mainThreadExecutor.executeAndWait(new Runnable() {
            @Override
            public void run() {
                ret.set(Boolean.TRUE.equals(getForeground().getValue()));
            }
        });
        return ret.get();
    }

    /**
     * Blocks the calling thread until the repository callback fires and returns what it delivered,
     * possibly null. An interrupt is logged and the wait repeats, so only the callback ends the
     * loop.
     */
    private LocationModel createLocation(final LocationModel location) {
        final AtomicReference<LocationModel> ret = new AtomicReference<>();
        final AtomicBoolean complete = new AtomicBoolean();

        final CountDownLatch latch = new CountDownLatch(1);
        locationRepository.createLocation(location, new DataListener<LocationModel>() {
            @Override
            public void complete(final LocationModel result) {
                ret.set(result);
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for creation of location!", ex);
            }
        }

        return ret.get();
    }

    /**
     * Runs only when the view leaves the foreground. On the background executor it fetches the
     * policy and, if one arrives, sets it to disabled and saves it without a location, ignoring
     * the save result.
     */
    private void disableCharging() {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AtomicReference<SmartChargingPolicyModel> ret = new AtomicReference<>();
                final AtomicBoolean complete = new AtomicBoolean();
                final CountDownLatch latch = new CountDownLatch(1);
                policyRepository2.fetchPolicy(getChargerId(), new DataListener<SmartChargingPolicyModel>() {
                    @Override
                    public void complete(SmartChargingPolicyModel result) {
                        ret.set(result);
                        complete.set(true);
                        latch.countDown();
                    }
                });

                while (!complete.get()) {
                    try {
                        latch.await();
                    } catch (InterruptedException ex) {
                        Logger2.warn("Thread interrupted while waiting for smart charging policy fetch to complete!", ex);
                    }
                }

                SmartChargingPolicyModel policy = ret.get();
                if (policy == null) {
                    return;
                }

                policy.setEnabled(false);
                policyRepository2.updatePolicy(getChargerId(), policy, null, new DataListener<SmartChargingPolicyModel>() {
                    @Override
                    public void complete(SmartChargingPolicyModel result) {
                    }
                });
            }
        });
    }

    /**
     * Same blocking fetch as elsewhere, except that an interrupt returns null instead of waiting
     * again; the setters treat null as a failed load.
     */
    private SmartChargingPolicyModel fetchPolicyModel() {
        final AtomicReference<SmartChargingPolicyModel> ret = new AtomicReference<>();
        final AtomicBoolean complete = new AtomicBoolean();

        final CountDownLatch latch = new CountDownLatch(1);
        policyRepository2.fetchPolicy(getChargerId(), new DataListener<SmartChargingPolicyModel>() {
            @Override
            public void complete(SmartChargingPolicyModel result) {
                ret.set(result);
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (final InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for policy model!", ex);
                return null;
            }
        }

        return ret.get();
    }

    /**
     * Both request helpers first block until the charger refresh callback fires, then start an
     * asynchronous fetch that reports through the given callback. They are called from timer
     * threads, which absorb the blocking.
     */
    private void requestPolicy(DataListener policyCallback) {
        awaitChargerRefresh();

        policyRepository2.fetchPolicy(getChargerId(), policyCallback);
    }

    private void requestStatus(DataListener statusCallback) {
        awaitChargerRefresh();

        policyRepository2.fetchStatus(getChargerId(), statusCallback);
    }

    /**
     * Turns the charging duration "HH:MM" into the summary string; "02:30" passes 2 and 30 as
     * format arguments. A null policy, an empty duration or a missing colon gives null, and a
     * non-numeric part is logged and passed as 0.
     */
    private String formatSchedule(SmartChargingPolicyModel policy) {
        if (policy == null) {
            return null;
        }

        String time = policy.getChargingDuration();
        if (TextUtils.isEmpty(time)) {
            return null;
        }

        String[] hoursMinutes = time.split(":");
        if (hoursMinutes.length < 2) {
            return null;
        }


        String hoursTmp = hoursMinutes[0];
        String minutesTmp = hoursMinutes[1];

        int hours = 0;
        int minutes = 0;

        try {
            hours = Integer.parseInt(hoursTmp);
        } catch (NumberFormatException ex) {
            Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", hoursTmp), ex);
        }

        try {
            minutes = Integer.parseInt(minutesTmp);
        } catch (NumberFormatException ex) {
            Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", minutesTmp), ex);
        }

        return getContext().getString(StringIds.scheduleSummaryFormat, hours, minutes);
    }

    /**
     * Picks the first repository location whose name equals the plugin location's name. With no
     * match, a new location is created from the plugin data and user id. With a match, latitude,
     * longitude and timezone are copied over where they differ, and the location is saved only if
     * one of them changed. An empty fetch result returns null, which the policy task treats as a
     * reason to stop polling.
     */
    private LocationModel resolveLocation() {
        final AtomicReference<PaginationModel<LocationModel>> locations = new AtomicReference<>();
        final AtomicBoolean complete = new AtomicBoolean();
        final CountDownLatch latch = new CountDownLatch(1);

        locationRepository.fetchLocations(new DataListener<PaginationModel<LocationModel>>() {
            @Override
            public void complete(final PaginationModel<LocationModel> found) {
                locations.set(found);
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for locations fetch to complete!", ex);
            }
        }

        PaginationModel<LocationModel> locationPage = locations.get();
        List<LocationModel> store = locationPage == null ? null : locationPage.getData();
        if (store == null) {
            return null;
        }

        LocationModel currentLocation = null;
        EvChargerPlugin.EnodeLocation enodeLocation = plugin.getEnodeLocation();

        for (LocationModel candidate : store) {
            if (Objects.equals(candidate.getName(), enodeLocation.getName())) {
                currentLocation = candidate;
                break;
            }
        }

        if (currentLocation == null) {
            currentLocation = createLocation(enodeLocation.toEnodeLocation(plugin.getUserId()));
        } else {
            boolean updateNeeded = false;

            if (!Double.valueOf(currentLocation.getLatitude()).equals(enodeLocation.getLatitude())) {
                currentLocation.setLatitude(enodeLocation.getLatitude());
                updateNeeded = true;
            }

            if (!Double.valueOf(currentLocation.getLongitude()).equals(enodeLocation.getLongitude())) {
                currentLocation.setLongitude(enodeLocation.getLongitude());
                updateNeeded = true;
            }

            if (!Objects.equals(currentLocation.getTimezoneName(), enodeLocation.getTimezoneName())) {
                currentLocation.setTimezoneName(enodeLocation.getTimezoneName());
                updateNeeded = true;
            }

            if (updateNeeded) {
                currentLocation = updateLocation(currentLocation);
            }
        }

        return currentLocation;
    }

    /**
     * The gate checks run under statusLock, but the timer is built outside it; the second locked
     * block below handles another thread installing a timer in between.
     */
    private void startStatusPolling() {
        synchronized (statusLock) {
            // Do not poll if charging is disabled
            if (!policyEnabled) {
                return;
            }

            // Do not poll if view is in background
            if (!foreground) {
                return;
            }

            if (statusTimer != null) {
                return;
            }
        }

        // The first run is immediate and later runs come every 5 seconds. Each run blocks its
        // timer thread until the status callback fires.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final AtomicBoolean complete = new AtomicBoolean();
                final CountDownLatch latch = new CountDownLatch(1);

                requestStatus(new DataListener<SmartChargingStatusModel>() {
                    @Override
                    public void complete(final SmartChargingStatusModel statusModel) {
                        // The callback stores into chargingStatus and the task reads it back
                        // below, so the latest stored model is the one interpreted.
                        chargingStatus.setValue(statusModel);

                        complete.set(true);
                        latch.countDown();
                    }
                });

                while (!complete.get()) {
                    try {
                        latch.await();
                    } catch (InterruptedException ex) {
                        Logger2.warn("Thread interrupted while waiting for smart charging status fetch to complete!", ex);
                    }
                }

                SmartChargingStatusModel statusModel = chargingStatus.getValue();
                if (statusModel == null) {
                    return;
                }

                // Do not set text if view is in background
                if (!isForeground()) {
                    return;
                }

                String settingText = null;
                SmartChargingStatusModel.ChargingState chargingState = statusModel.getState();

                // These three states map straight to a code and a fixed message; any other state
                // is worked out from the charging intervals.
                if (chargingState == SmartChargingStatusModel.ChargingState.CHARGER_NOT_REACHABLE) {
                    statusCode.postValue(chargingState);
                    settingText = getContext().getString(StringIds.chargerNotReachable);
                } else if (chargingState == SmartChargingStatusModel.ChargingState.VEHICLE_NOT_PLUGGED_IN) {
                    statusCode.postValue(chargingState);
                    settingText = getContext().getString(StringIds.vehicleNotPluggedIn);
                } else if (chargingState == SmartChargingStatusModel.ChargingState.DISABLED) {
                    statusCode.postValue(chargingState);
                    settingText = getContext().getString(StringIds.smartChargingDisabled);
                } else {
                    SmartChargingStatusModel.ChargingInterval plannedInterval = null;
                    SmartChargingStatusModel.ChargingInterval inProgressInterval = null;

                    // Keeps the last IN_PROGRESS interval and the PLANNED interval with the
                    // earliest start time. COMPLETED and UNKNOWN intervals are ignored.
                    for (SmartChargingStatusModel.ChargingInterval interval : statusModel.getChargingIntervals()) {
                        switch (interval.getStatus()) {
                            case COMPLETED:
                                break;

                            case IN_PROGRESS:
                                inProgressInterval = interval;
                                break;

                            case PLANNED:
                                if (plannedInterval == null || interval.getStartTime().before(plannedInterval.getStartTime())) {
                                    plannedInterval = interval;
                                }
                                break;

                            case UNKNOWN:
                                break;

                            default:
                                Logger2.warn(String.format(Locale.US, "Unhandled interval status: %s", interval.getStatus()));
                        }
                    }

                    // An in-progress interval takes precedence: the text shows its end time in the
                    // device time format and the code is CHARGING. Otherwise the code is
                    // CHARGING_PAUSED and the text shows the earliest planned start, or a plain
                    // paused message when nothing is planned.
                    if (inProgressInterval != null) {
                        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
                        Object[] formatArgs = new Object[]{format.format(inProgressInterval.getEndTime())};
                        settingText = getContext().getString(StringIds.chargingUntil, formatArgs);
                        statusCode.postValue(SmartChargingStatusModel.ChargingState.CHARGING);
                    } else {
                        statusCode.postValue(SmartChargingStatusModel.ChargingState.CHARGING_PAUSED);
                        if (plannedInterval != null) {
                            java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
                            Object[] formatArgs = new Object[]{format.format(plannedInterval.getStartTime())};
                            settingText = getContext().getString(StringIds.chargingPlannedAt, formatArgs);
                        } else {
                            settingText = getContext().getString(StringIds.chargingPaused);
                        }
                    }
                }

                statusText.postValue(settingText);
            }
        }, 0, 5000L);

        // If another thread installed a timer meanwhile, this one is cancelled, so statusTimer
        // keeps a single timer.
        synchronized (statusLock) {
            if (statusTimer != null) {
                timer.cancel();
            } else {
                statusTimer = timer;
            }
        }
    }

    public LiveData<String> getSchedule() {
        return schedule;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Stops both pollers when the view model is destroyed; the base class removes its enabled
        // listener first.
        stopPolicyPolling();
        stopStatusPolling();
    }

    public LiveData<String> getScheduleSummary() {
        return scheduleSummary;
    }

    public LiveData getStatusCode() {
        return statusCode;
    }

    public LiveData getStatusText() {
        return statusText;
    }

    public LiveData getProgress() {
        return progress;
    }

    public LiveData getLoading() {
        return loading;
    }

    @Override
    protected void onForegroundChanged(final Boolean foreground) {
        super.onForegroundChanged(foreground);

        // Entering the foreground restarts both pollers. Leaving it stops both and also saves the
        // policy as disabled.
        if (Boolean.TRUE.equals(foreground)) {
            startPolicyPolling();
            resumePolling();
        } else {
            stopPolicyPolling();
            stopStatusPolling();
            disableCharging();
        }
    }

    /**
     * Marks the view as foreground and then tries the status timer, which still needs
     * policyEnabled.
     */
    public void resumePolling() {
        synchronized (statusLock) {
            foreground = true;
        }

        startStatusPolling();
    }

    /**
     * Returns early when a policy timer already exists. The references below keep the fetched
     * policy and the parsed deadline across runs, so after one successful fetch, later runs reuse
     * them instead of fetching again. A null fetch result is retried on the next run.
     */
    public void startPolicyPolling() {
        synchronized (policyLock) {
            if (policyTimer != null) {
                return;
            }
        }

        Timer timer = new Timer();
        final AtomicReference<SmartChargingPolicyModel> model = new AtomicReference<>();
        final AtomicReference<TimeOfDay> previousTime = new AtomicReference<>();

        // The first run is immediate, then the task repeats once a minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SmartChargingPolicyModel policy = model.get();
                TimeOfDay previous = previousTime.get();

                if (policy == null) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    final AtomicBoolean complete = new AtomicBoolean();

                    requestPolicy(new DataListener<SmartChargingPolicyModel>() {
                        @Override
                        public void complete(final SmartChargingPolicyModel newPolicy) {
                            model.set(newPolicy);
                            complete.set(true);
                            latch.countDown();
                        }
                    });

                    while (!complete.get()) {
                        try {
                            latch.await();
                        } catch (InterruptedException ex) {
                            Logger2.warn("Thread interrupted while waiting for policy model fetch to complete!", ex);
                        }
                    }

                    policy = model.get();
                }

                if (policy == null) {
                    return;
                }

                // An enabled policy only allows status polling and, on first use, records its
                // deadline. Without a deadline the run ends before anything is published.
                if (policy.isEnabled()) {
                    synchronized (statusLock) {
                        policyEnabled = true;
                    }

                    if (previous == null) {
                        String time = policy.getDeadline();
                        if (TextUtils.isEmpty(time)) {
                            return;
                        }
                        previous = new TimeOfDay(time);
                        previousTime.set(previous);
                    }
                } else {
                    // A disabled policy is switched on here. foreground is saved first because
                    // stopStatusPolling clears it; it is restored together with policyEnabled once
                    // the update has returned a policy.
                    boolean wasForeground;
                    synchronized (statusLock) {
                        policyEnabled = false;
                        wasForeground = foreground;
                    }
                    stopStatusPolling();

                    // Set the charging state to true
                    policy.setEnabled(true);

                    // Resolve the current location
                    LocationModel location = resolveLocation();

                    // Without a location the policy is not enabled, and policy polling stays
                    // stopped until startPolicyPolling is called again.
                    if (location == null) {
                        stopPolicyPolling();
                        return;
                    }

                    final CountDownLatch latch = new CountDownLatch(1);
                    final AtomicBoolean complete = new AtomicBoolean();

                    // Update the policy model
                    policyRepository2.updatePolicy(getChargerId(), policy, location, new DataListener<SmartChargingPolicyModel>() {
                        @Override
                        public void complete(SmartChargingPolicyModel updatedPolicy) {
                            model.set(updatedPolicy);
                            complete.set(true);
                            latch.countDown();
                        }
                    });

                    while (!complete.get()) {
                        try {
                            latch.await();
                        } catch (InterruptedException ex) {
                            Logger2.warn("Thread interrupted while waiting for policy model update to complete!", ex);
                        }
                    }

                    // The updated policy replaces the cached one, so later runs see it as enabled
                    // and take the first branch.
                    policy = model.get();
                    if (policy == null) {
                        return;
                    }

                    if (previous == null) {
                        if (TextUtils.isEmpty(policy.getDeadline())) {
                            return;
                        }
                        previous = new TimeOfDay(policy.getDeadline());
                        previousTime.set(previous);
                    }

                    synchronized (statusLock) {
                        policyEnabled = true;
                        foreground = wasForeground;
                    }
                }

                // Publishes deadline and summary, advances progress and starts the status timer.
                // startStatusPolling returns early if the timer is already running.
                publishPolicy(policy);
                updateProgress(previous);
                startStatusPolling();
            }
        }, 0, 1000 * 60);

        synchronized (policyLock) {
            policyTimer = timer;
        }
    }

    /**
     * Clearing foreground also keeps startStatusPolling from starting a timer until resumePolling
     * sets it again.
     */
    public void stopStatusPolling() {
        synchronized (statusLock) {
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer = null;
            }
            foreground = false;
        }
    }

    /**
     * Clearing policyEnabled keeps a later startStatusPolling from starting the status timer until
     * a policy run sets the flag again. A status timer that is already running keeps going.
     */
    public void stopPolicyPolling() {
        synchronized (policyLock) {
            if (policyTimer != null) {
                policyTimer.cancel();
                policyTimer = null;
            }
        }

        synchronized (statusLock) {
            policyEnabled = false;
        }
    }

    /**
     * postValue lets this be called from the policy timer thread.
     */
    private void publishPolicy(SmartChargingPolicyModel model) {
        schedule.postValue(model.getDeadline());
        scheduleSummary.postValue(formatSchedule(model));
    }

    private void showStartError() {
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), StringIds.startTimeSaveFailed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The summary is formatted on the calling background thread; the toast and setValue run on the
     * main thread.
     */
    private void onStartSaved(final SmartChargingPolicyModel policyModel) {
        final String summary = formatSchedule(policyModel);

        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), StringIds.startTimeSaved, Toast.LENGTH_LONG).show();
                scheduleSummary.setValue(summary);
            }
        });
    }

    private void showStopError() {
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), StringIds.stopTimeSaveFailed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onStopSaved(final SmartChargingPolicyModel policyModel) {
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), StringIds.stopTimeSaved, Toast.LENGTH_LONG).show();
                schedule.setValue(policyModel.getDeadline());
            }
        });
    }

    /**
     * Blocks until refreshCharger's callback fires, whatever it reports; an interrupt is logged
     * and the wait repeats.
     */
    private void awaitChargerRefresh() {
        // Wait for the charger to have refreshed
        final AtomicBoolean result = new AtomicBoolean();
        final AtomicBoolean complete = new AtomicBoolean();
        final CountDownLatch latch = new CountDownLatch(1);

        chargerRepository.refreshCharger(new DataListener<Boolean>() {
            @Override
            public void complete(final Boolean refreshed) {
                result.set(Boolean.TRUE.equals(refreshed));
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for refresh charger callback!", ex);
            }
        }
    }

    /**
     * Same blocking pattern as createLocation; returns the repository result, possibly null.
     */
    private LocationModel updateLocation(final LocationModel location) {
        final AtomicReference<LocationModel> ret = new AtomicReference<>();
        final AtomicBoolean complete = new AtomicBoolean();

        final CountDownLatch latch = new CountDownLatch(1);
        locationRepository.updateLocation(location, new DataListener<LocationModel>() {
            @Override
            public void complete(final LocationModel result) {
                ret.set(result);
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for update of location!", ex);
            }
        }

        return ret.get();
    }

    /**
     * Saves the policy without a location and blocks for the result. An interrupt returns null,
     * which the setters report as a save error.
     */
    private SmartChargingPolicyModel updatePolicyModel(SmartChargingPolicyModel policyModel) {
        final AtomicReference<SmartChargingPolicyModel> ret = new AtomicReference<>();
        final AtomicBoolean complete = new AtomicBoolean();

        final CountDownLatch latch = new CountDownLatch(1);
        policyRepository2.updatePolicy(getChargerId(), policyModel, null, new DataListener<SmartChargingPolicyModel>() {
            @Override
            public void complete(SmartChargingPolicyModel result) {
                ret.set(result);
                complete.set(true);
                latch.countDown();
            }
        });

        while (!complete.get()) {
            try {
                latch.await();
            } catch (final InterruptedException ex) {
                Logger2.warn("Thread interrupted while waiting for policy model update!", ex);
                return null;
            }
        }

        return ret.get();
    }

    /**
     * Stores hour and minute as the zero-padded charging duration, so 7 and 5 become "07:05" and
     * 12 and 30 stay "12:30". It must be called on the main thread, because loading is changed
     * with setValue. The save runs on the background executor, and the finally block restarts
     * polling and resets loading even when the load or save fails.
     */
    public void setStartTime(final int hour, final int minute) {
        // Stop polling timers, since we are now showing a progress bar
        stopStatusPolling();
        stopPolicyPolling();

        // Set loading to false, this will show the progress bar.
        loading.setValue(false);

        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Load the policy model
                    SmartChargingPolicyModel policy = fetchPolicyModel();
                    if (policy == null) {
                        showStartError();
                        return;
                    }

                    // Configure the policy model
                    policy.setChargingDuration(String.format(Locale.US, "%s:%s", hour < 10 ? "0" + hour : String.valueOf(hour), minute < 10 ? "0" + minute : String.valueOf(minute)));

                    // Update the policy model
                    policy = updatePolicyModel(policy);

                    if (policy != null) {
                        onStartSaved(policy);
                    } else {
                        showStartError();
                    }
                } finally {
                    // Start status polling
                    resumePolling();
                    // Start policy polling
                    startPolicyPolling();

                    // Set loading to true, this will restore the text fields
                    loading.postValue(true);
                }
            }
        });
    }

    /**
     * Follows the same flow as setStartTime, but sets the policy deadline through setDeadlineTime.
     * On success it updates the schedule LiveData instead of the summary.
     */
    public void setStopTime(final int hour, final int minute) {
        // Stop polling timers, since we are now showing a progress bar
        stopStatusPolling();
        stopPolicyPolling();


        // Set loading to false, this will show the progress bar
        loading.setValue(false);

        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Load the policy model
                    SmartChargingPolicyModel policy = fetchPolicyModel();
                    if (policy == null) {
                        showStopError();
                        return;
                    }

                    // Configure policy model
                    policy.setDeadlineTime(hour, minute);

                    policy = updatePolicyModel(policy);
                    if (policy != null) {
                        onStopSaved(policy);
                    } else {
                        showStopError();
                    }
                } finally {
                    // Start status polling
                    resumePolling();
                    // Start policy polling
                    startPolicyPolling();

                    // Set loading to true, this will restore the text fields
                    loading.postValue(true);
                }
            }
        });
    }
}
