/*
 * Backs the charging screens with LiveData filled by background threads that call the ApiClient
 * through ErrorReporter.runSafely, treating a null result as no data. Each station gets a
 * ChargerPoller that refreshes it every 10 seconds while it has active observers and pauses
 * otherwise. Schedule creates and updates go through one queue, drained by a single background
 * task at a time. Charging actions are tracked as one PendingRequest per station, polled every 5
 * seconds until they leave PENDING or are cancelled. RefreshableLiveData moves getValue and
 * setValue onto the main-thread executor so background code can use them.
 */
package app.charging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.media.AppExecutors;

import logging.Logger2;

import app.enode.ActionKind;

import enode.charger.Charger;
import enode.charger.ChargerActionResponse;
import enode.charger.PaginationModel;
import enode.charger.ScheduleModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.StatisticsRequests;

import callback.DataListener;

public class DefaultChargingRepository implements DataSource {

    private final ApiClient enodeClient;

    /**
     * Holds one poller per station id, guarded by the map's own monitor; observeFlag adds entries
     * and reset empties the map.
     */
    @NonNull
    private final HashMap<String, ChargerPoller> pollers = new HashMap<>();
    @NonNull
    private final RefreshableLiveData stationLiveData = new RefreshableLiveData();

    /**
     * Holds at most one in-flight charging action per station id. An entry is removed by its own
     * background task only if it has not been replaced.
     */
    @NonNull
    private final HashMap<String, PendingRequest> pendingRequests = new HashMap<>();
    /**
     * Shared listUserSchedules result handed to every observeEnabled caller; its claim flag keeps
     * refreshes from overlapping.
     */
    @NonNull
    private final RefreshableLiveData smartChargingLiveData = new RefreshableLiveData();
    @NonNull
    private final ErrorReporter errorHandler;
    /**
     * True while a drainQueue task is scheduled or running. The enqueuer's compareAndSet sets it,
     * and drainQueue clears it under the taskQueue lock when it finds the queue empty.
     */
    @NonNull
    private final AtomicBoolean draining = new AtomicBoolean();
    /**
     * Pending schedule writes in arrival order; every access is synchronized on the queue itself.
     */
    @NonNull
    private final Queue<QueuedTask> taskQueue = new LinkedList<>();

    public DefaultChargingRepository(@NonNull ApiClient enodeClient, @NonNull ErrorReporter errorHandler) {

        this.enodeClient = enodeClient;
        this.errorHandler = errorHandler;
    }

    /**
     * Drains the task queue, running on a single background thread in sequence
     */
    private void drainQueue() {

        QueuedTask task;
        // Polling and clearing draining happen under the same lock that enqueuers add under. A
        // task added after the final empty poll therefore sees draining false and starts a new
        // drain, while one added before it is picked up by this loop.
        synchronized (taskQueue) {
            task = taskQueue.poll();
            if (task == null) {
                draining.set(false);
            }
        }
        while (task != null) {

            final ScheduleModel schedule = task.request;
            // Forced tasks come from removeObserver and call updateSchedule; the others come from
            // registerListener and call createUserSchedule.
            final ApiClient.ApiResult result = task.forced ? errorHandler.runSafely(() -> enodeClient.policies().updateSchedule(schedule)) : errorHandler.runSafely(() -> enodeClient.policies().createUserSchedule(schedule));
            final QueuedTask queued = task;
            final ApiClient.ApiResult resultCopy = result;
            // The callback gets the ScheduleModel from the result, or null when runSafely returned
            // null. It is passed to executeAndWait before the next task is polled.
            AppExecutors.mainThreadExecutor.executeAndWait(() -> queued.callback.complete(resultCopy == null ? null : (ScheduleModel) resultCopy.value));
            synchronized (taskQueue) {
                task = taskQueue.poll();
                if (task == null) {
                    draining.set(false);
                }
            }
        }
    }


    private void startPolling(@NonNull String stationId, final ChargerPoller poller) {

        // claim succeeds once per poller, so repeated onActive calls reuse the one loop and only
        // resume it.
        if (poller.claim()) {

            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // Recording the thread lets end interrupt a sleep or wait; setThread also
                    // interrupts any thread recorded before.
                    poller.setThread(Thread.currentThread());
                    while (true) {

                        // While paused, the loop waits in awaitResume and then rechecks from the
                        // top. If that wait is interrupted, including when end runs or awaitResume
                        // throws on an ended poller, control falls through to the isEnded check.
                        if (poller.isPaused()) {
                            try {
                                poller.awaitResume();
                                continue;
                            } catch (InterruptedException e) {
                                Logger2.log(String.format(Locale.US, "Thread interrupted while awaiting un pause for charger: %s", stationId), e);
                            }
                        }
                        if (poller.isEnded()) {
                            break;
                        }
                        // Each pass refreshes once and sleeps 10 seconds. An interrupt only cuts
                        // the sleep short; the loop exits only at the isEnded check.
                        refreshStation(stationId, poller);
                        try {
                            Thread.sleep(10_000);
                        } catch (InterruptedException e) {
                            Logger2.log(String.format(Locale.US, "Thread interrupted while polling charger: %s", stationId), e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs deleteSchedule for the given id and hands the listener the Boolean result, or null when
     * runSafely returned null.
     */
    private void checkCharging(@NonNull String stationId, @NonNull final DataListener listener) {

        final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.policies().deleteSchedule(stationId));
        AppExecutors.mainThreadExecutor.executeAndWait(() -> listener.complete(result == null ? null : (Boolean) result.value));
    }

    /**
     * Pausing alone leaves the loop thread waiting in awaitResume; end also stops it and drops the
     * poller from the map. The inactive callback calls this with end false.
     */
    private void stopPolling(@NonNull String stationId, @NonNull ChargerPoller poller, boolean end) {

        poller.pause();
        if (end) {
            poller.end();
            synchronized (pollers) {
                pollers.remove(stationId);
            }
        }
    }

    /**
     * Publishes each change in the action to request.liveData: null if startCharging yields null,
     * then the initial response, then each response that differs from the initial one. The loop
     * ends when a response leaves PENDING, a call yields null, or cancellation is seen.
     */
    private void pollChargerAction(@NonNull PendingRequest request) {

        final ApiClient.ApiResult startResponse = errorHandler.runSafely(() -> enodeClient.chargers().startCharging(request.key, request.source));
        if (startResponse == null) {
            request.liveData.setValue(null);
        }
        else {

            final ChargerActionResponse initialResponse = (ChargerActionResponse) startResponse.value;
            request.liveData.setValue(initialResponse);
            ChargerActionResponse lastResponse = initialResponse;
            while (lastResponse != null && lastResponse.getState() == ChargerActionResponse.ActionState.PENDING) {

                try {
                    // Waits 5 seconds between checks; an interrupt only shortens the wait.
                    Thread.sleep(5_000);
                } catch (InterruptedException e) {
                    Logger2.log("Thread interrupted while polling charger action!", e);
                }
                final String actionId = lastResponse.getId();
                // Cancellation is checked only after each sleep. Once seen, cancelAction's
                // response becomes the last value and polling stops.
                if (request.cancellationSignal.isCanceled()) {

                    final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.chargers().cancelAction(actionId));
                    lastResponse = result == null ? null : (ChargerActionResponse) result.value;
                    break;
                }
                final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.chargers().getAction(actionId));
                lastResponse = result == null ? null : (ChargerActionResponse) result.value;
                if (!Objects.equals(lastResponse, initialResponse)) {
                    request.liveData.setValue(lastResponse);
                }
            }
            // Publishes the final response, such as a cancelAction result, again comparing it only
            // with the initial response.
            if (!Objects.equals(lastResponse, initialResponse)) {
                request.liveData.setValue(lastResponse);
            }

        }
    }

    private void refreshStation(@NonNull final String stationId, @NonNull ChargerPoller poller) {

        // tryAcquire keeps the polling loop and a schedulePolling refresh from fetching the same
        // station at once; the call that loses simply skips.
        if (poller.tryAcquire()) {

            final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.chargers().getCharger(stationId));
            // A null result keeps the old value, and an equal one is not set again, so observers
            // are notified only on change.
            if (result != null && !Objects.equals(poller.getValue(), result.value)) {
                poller.setValue((Charger) result.value);
            }
            poller.release();
        }
    }

    private void refreshSmartCharging() {

        // Uses the same claim pattern as refreshStation: a concurrent refresh is skipped, and a
        // null result leaves the cached page unchanged.
        if (smartChargingLiveData.tryAcquire()) {
            final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.policies().listUserSchedules());
            if (result != null) {
                smartChargingLiveData.setValue((PaginationModel) result.value);
            }
            smartChargingLiveData.release();
        }
    }

    /**
     * Fetches charging statistics for the range at the given resolution into target; a null result
     * leaves target without a value.
     */
    private void loadInterventions(
            final java.util.Date from,
            final java.util.Date to,
            final StatisticsRequests.Resolution resolution,
            @NonNull final RefreshableLiveData target
    ) {

        final ApiClient.ApiResult result = errorHandler.runSafely(() -> enodeClient.sessions().getChargingStatistics(
                from,
                to,
                resolution
        ));
        if (result != null) {
            target.setValue((List) result.value);
        }
    }


    /**
     * Forces one refresh. It pauses the loop first, fetches on another background task, and waits
     * 10 seconds before resuming the loop, so the loop's next fetch comes at least one interval
     * later.
     */
    private void schedulePolling(@NonNull final String stationId, @NonNull final ChargerPoller poller) {

        poller.pause();
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                refreshStation(stationId, poller);
                try {
                    Thread.sleep(10_000);
                } catch (InterruptedException e) {
                    Logger2.log(String.format(Locale.US, "Thread interrupted while polling charger: %s", stationId), e);
                }
                poller.resume();
            }
        });
    }

    @Override
    public void registerListener(ScheduleModel schedule, @NonNull DataListener listener) {

        synchronized (taskQueue) {
            taskQueue.add(new QueuedTask(schedule, listener, false));
        }
        // Queues a create task; compareAndSet lets exactly one caller start a drain task when none
        // is running.
        if (draining.compareAndSet(false, true)) {
            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    drainQueue();
                }
            });
        }
    }

    @Override
    public void reset() {

        stationLiveData.setValue(null);
        // Snapshots and clears the map under the lock, then closes each poller outside it; close
        // ends the poller's loop and sets its value to null.
        HashMap<String, ChargerPoller> copy;
        synchronized (pollers) {
            copy = new HashMap<>(pollers);
            pollers.clear();
        }
        for (Map.Entry<String, ChargerPoller> set : copy.entrySet()) {
            set.getValue().close();
        }
        smartChargingLiveData.setValue(null);
        stationLiveData.setValue(null);
    }

    @NonNull
    @Override
    public LiveData observeRange(
            @NonNull final java.util.Date from,
            @NonNull final java.util.Date to,
            @NonNull final StatisticsRequests.Resolution resolution
    ) {
        // Each call gets its own live data, filled once in the background and never refreshed.
        final RefreshableLiveData target = new RefreshableLiveData();
        AppExecutors.backgroundExecutor.execute(() -> loadInterventions(from, to, resolution, target));
        return target;
    }

    @NonNull
    @Override
    public LiveData observeEnabled(boolean forceRefresh) {

        PaginationModel schedules;
        List list;
        // Refreshes when forced, when there is no cached page, or when its data is null or empty.
        // For example, a cached page holding two schedules with forceRefresh false is returned
        // without a fetch. The tests run left to right and stop at the first true one.
        if (forceRefresh || (schedules = (PaginationModel) smartChargingLiveData.getValue()) == null
                || (list = schedules.getData()) == null || list.isEmpty()) {
            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    refreshSmartCharging();
                }
            });
        }
        return smartChargingLiveData;
    }

    @NonNull
    @Override
    public LiveData observeItem(String stationId, @NonNull final androidx.core.os.CancellationSignal cancellationSignal, @NonNull final ActionKind source) {

        final PendingRequest request;
        final PendingRequest existing;
        synchronized (pendingRequests) {
            existing = pendingRequests.get(stationId);
            // A request with the same station and source is shared: cancelling the new signal
            // cancels the existing one, and the caller gets the existing live data.
            if (existing != null && existing.source == source) {
                cancellationSignal.setOnCancelListener(existing.cancellationSignal::cancel);
                return existing.liveData;
            }
            // A request with a different source replaces the entry. The old request is cancelled
            // once the lock is released, and its loop notices after its next sleep.
            request = new PendingRequest(stationId, cancellationSignal, source, new RefreshableLiveData());

            pendingRequests.put(stationId, request);
        }
        if (existing != null) {
            // Cancel the previous request
            existing.cancellationSignal.cancel();

        }

        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                pollChargerAction(request);
                synchronized (pendingRequests) {

                    final PendingRequest current = pendingRequests.get(request.key);
                    // Removes the entry only if this request is still current, since a newer one
                    // for the station may have replaced it.
                    if (current == request) {
                        pendingRequests.remove(stationId);
                    }
                }
            }
        });
        return request.liveData;
    }

    @Override
    public void addObserver(ScheduleModel chargerId, @NonNull DataListener callback) {

        // Runs checkCharging on a background thread with the model's id; the listener gets its
        // answer from there.
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                checkCharging(chargerId.getId(), callback);
            }
        });

    }

    @Override
    public void removeObserver(ScheduleModel schedule, @NonNull DataListener listener) {

        // Queues a forced task, so drainQueue calls updateSchedule for it.
        synchronized (taskQueue) {
            taskQueue.add(new QueuedTask(schedule, listener, true));
        }
        if (draining.compareAndSet(false, true)) {

            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    drainQueue();
                }
            });
        }
    }

    @NonNull
    @Override
    public LiveData observeFlag(@NonNull String stationId, boolean force) {

        ChargerPoller poller;
        // Creates the poller on first use. Its active callback starts or resumes polling and its
        // inactive callback pauses it, so polling follows whether anyone observes.
        synchronized (pollers) {

            poller = pollers.get(stationId);
            if (poller == null) {

                poller = new ChargerPoller(stationId, new DataListener<RefreshableLiveData>() {
                    @Override
                    public void complete(RefreshableLiveData obj) {
                        ChargerPoller poller = (ChargerPoller) obj;
                        startPolling(poller.getStationId(), poller);
                        poller.resume();

                    }
                }, new DataListener<RefreshableLiveData>() {
                    @Override
                    public void complete(RefreshableLiveData obj) {
                        ChargerPoller poller = (ChargerPoller) obj;
                        stopPolling(poller.getStationId(), poller, false);

                    }
                });
                pollers.put(stationId, poller);
            }
        }
        // Forcing, or having no value yet, triggers an immediate refresh. started lets one such
        // request through until the posted task has called schedulePolling, which itself posts the
        // actual fetch.
        if (force || poller.getValue() == null) {

            if (poller.tryStart()) {
                final ChargerPoller pollerCopy = poller;
                AppExecutors.backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        schedulePolling(pollerCopy.getStationId(), pollerCopy);
                        pollerCopy.clearStarted();
                    }
                });
            }
        }
        // The poller itself is the LiveData the caller observes.
        return poller;
    }

    /**
     * Stores data for a task: the model, the callback and which of the two schedule calls to make
     */
    private static class QueuedTask {
        @NonNull
        public final ScheduleModel request;
        @NonNull
        public final DataListener callback;
        /**
         * True for removeObserver tasks, which use updateSchedule; false for registerListener
         * tasks, which use createUserSchedule.
         */
        public final boolean forced;

        QueuedTask(@NonNull ScheduleModel request, @NonNull DataListener callback, boolean forced) {
            this.request = request;
            this.callback = callback;
            this.forced = forced;
        }
    }

    /**
     * LiveData for one station's Charger, plus the flags that coordinate its polling loop.
     */
    private static class ChargerPoller extends RefreshableLiveData {

        /**
         * Guards observeFlag's forced refresh; tryStart sets it and clearStarted clears it.
         */
        @NonNull
        private final AtomicBoolean started = new AtomicBoolean();
        @NonNull
        private final AtomicBoolean paused = new AtomicBoolean();

        /**
         * Set once by claim and never cleared, so each poller gets at most one loop.
         */
        @NonNull
        private final AtomicBoolean claimed = new AtomicBoolean();

        /**
         * Terminal flag: once set, awaitResume throws and the loop exits.
         */
        @NonNull
        private final AtomicBoolean ended = new AtomicBoolean();
        private final String stationId;
        private Thread pollerThread;

        ChargerPoller(String needle, DataListener onActiveCallback, DataListener onInactiveCallback) {
            super(onActiveCallback, onInactiveCallback);
            stationId = needle;
        }

        public boolean claim() {
            return claimed.compareAndSet(false, true);
        }

        public synchronized void setThread(Thread thread) {
            final Thread previous = pollerThread;
            pollerThread = thread;
            if (previous != null) {
                previous.interrupt();
            }
        }

        public void resume() {

            paused.set(false);
            synchronized (this) {

                notifyAll();
            }
        }

        public void clearStarted() {
            started.set(false);
        }

        /**
         * Throws at once if ended. Otherwise it waits on this monitor until resume or end calls
         * notifyAll, rechecking the condition after each wakeup.
         */
        public void awaitResume() throws InterruptedException {

            if (ended.get()) {
                throw new InterruptedException("Data has ended polling");
            }
            synchronized (this) {
                while (paused.get() && !ended.get()) {
                    wait();
                }
            }
        }

        /**
         * Used by reset: ends polling, then clears the value through the main-thread executor.
         */
        public void close() {

            end();
            setValue(null);
        }

        @NonNull
        public String getStationId() {
            return stationId;
        }

        public boolean isEnded() {
            return ended.get();
        }

        public boolean isPaused() {
            return paused.get();
        }

        /**
         * Returns true only for the first call; it interrupts the recorded loop thread and wakes
         * any awaitResume waiter.
         */
        public boolean end() {
            final boolean result = ended.compareAndSet(false, true);
            synchronized (this) {
                final Thread t = pollerThread;
                if (t != null) {
                    t.interrupt();
                    pollerThread = null;
                }
                notifyAll();
            }
            return result;
        }

        public boolean pause() {
            return paused.compareAndSet(false, true);
        }

        public boolean tryStart() {
            return started.compareAndSet(false, true);
        }
    }

    /**
     * LiveData whose reads and writes run on the main-thread executor. It has optional callbacks
     * for onActive and onInactive, and a claim flag that the refresh methods use to avoid
     * overlapping fetches.
     */
    private static class RefreshableLiveData extends LiveData {

        private final DataListener onActiveCallback;
        private final DataListener onInactiveCallback;

        @NonNull
        private final AtomicBoolean claimedFlag = new AtomicBoolean();

        RefreshableLiveData() {
            this(null, null);
        }

        @Nullable
        @Override
        public Object getValue() {
            final AtomicReference<Object> holder = new AtomicReference<>();
            AppExecutors.mainThreadExecutor.executeAndWait(() -> holder.set(RefreshableLiveData.super.getValue()));
            return holder.get();
        }

        @Override
        protected void onActive() {

            super.onActive();
            // For a ChargerPoller, these callbacks start or resume polling on the first active
            // observer and pause it when the last one leaves.
            if (onActiveCallback != null) {
                onActiveCallback.complete(this);
            }
        }

        @Override
        protected void onInactive() {

            super.onInactive();
            if (onInactiveCallback != null) {
                onInactiveCallback.complete(this);
            }
        }

        /**
         * LiveData.setValue must run on the main thread, so background callers are routed through
         * the main-thread executor.
         */
        @Override
        public void setValue(Object newValue) {


            AppExecutors.mainThreadExecutor.executeAndWait(new Runnable() {
                @Override
                public void run() {
                    RefreshableLiveData.super.setValue(newValue);
                }
            });

        }

        public void release() {
            claimedFlag.set(false);
        }

        public boolean tryAcquire() {
            return claimedFlag.compareAndSet(false, true);
        }

        RefreshableLiveData(DataListener onActiveCallback, DataListener onInactiveCallback) {
            this.onActiveCallback = onActiveCallback;
            this.onInactiveCallback = onInactiveCallback;
        }
    }

    /**
     * One charging action in flight: its station key, cancellation signal, the action kind that
     * started it, and the live data it publishes to.
     */
    private static class PendingRequest {
        @NonNull
        public final String key;
        @NonNull
        public final androidx.core.os.CancellationSignal cancellationSignal;
        @NonNull
        public final ActionKind source;
        @NonNull
        public final RefreshableLiveData liveData;

        PendingRequest(@NonNull String key, @NonNull androidx.core.os.CancellationSignal cancellationSignal, @NonNull ActionKind source, @NonNull RefreshableLiveData liveData) {
            this.key = key;
            this.cancellationSignal = cancellationSignal;
            this.source = source;
            this.liveData = liveData;
        }
    }

}
