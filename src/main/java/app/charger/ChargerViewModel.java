/*
 * Exposes one EV charger's status to the UI as LiveData and runs start and stop requests against
 * it. The constructor observes the schedule list forever to keep the next scheduled start time
 * current. It also loads a session LiveData whose Charger values feed updateStatus. updateStatus
 * sets the title, subtitle, icon index, charge rate, charging state and the enabled flag, and
 * syncs interventions as warning cards. While an action runs, actionPending keeps updateStatus
 * from overwriting the charging state and enabled flag; the response observer clears it, refreshes
 * the status and forces a session reload. onCleared detaches the forever-observers and drops the
 * listeners.
 */
package app.charger;

import android.app.Application;
import android.text.TextUtils;

import androidx.core.os.CancellationSignal;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.charging.InterventionsCallback;
import app.charging.InterventionsSource;
import app.dialog.ActionCard;
import app.dialog.CardRepository;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import enode.charger.ChargerActionResponse;
import enode.charger.Charger;
import enode.charger.InterventionModel;
import enode.charger.PaginationModel;
import enode.charger.ScheduleModel;

import app.enode.ActionKind;
import se.evrivik.lib.enode.EnodeDates;
import se.evrivik.lib.ev_charger.DrawableIds;
import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.ev_charger.StringIds;
import logging.Logger2;
import callback.DataListener;

public class ChargerViewModel extends PluginViewModel {

    /**
     * Schedule data from meter.observeEnabled(false); its values are cast to
     * PaginationModel<ScheduleModel> by the plugin observer, which stays attached until onCleared.
     */
    private final LiveData pluginState;



    /**
     * WAITING_FOR_ACTION is set only by runAction and holds until the action's response observer
     * runs.
     */
    public enum ChargingState {CHARGING, NOT_CHARGING, WAITING_FOR_ACTION, UNKNOWN}

    /**
     * Receives failure reasons from action responses; a listener added twice is kept once.
     */
    private final HashSet<DataListener> listeners;
    private final androidx.lifecycle.MutableLiveData<Float> statusText;
    private final androidx.lifecycle.MutableLiveData<ChargingState> chargingState;
    private final androidx.lifecycle.MutableLiveData<Integer> modeIndex;
    private final androidx.lifecycle.MutableLiveData<CharSequence> title;
    private final androidx.lifecycle.MutableLiveData<CharSequence> subtitle;
    private final androidx.lifecycle.MutableLiveData<Boolean> enabled;
    private final androidx.lifecycle.MutableLiveData<Date> nextStartTime;
    /**
     * Cancellation signal of the most recent start or stop request; set to null once a response
     * reaches a final state or cancelPending runs.
     */
    private CancellationSignal pendingTask;
    /**
     * Current charger LiveData from meter.observeFlag; null whenever there is no charger ID.
     */
    private LiveData sessionData;
    /**
     * Created lazily and then reused, so removeObserver gets the same instance that was added.
     */
    private Observer chargeObserver;
    private Observer pluginObserver;

    private final InterventionsSource interventionsSource;

    // True while a start or stop request is in progress.
    private boolean actionPending;


    public ChargerViewModel(Application application, EvChargerPlugin plugin) {
        super(application, plugin);

        this.chargingState = new androidx.lifecycle.MutableLiveData<>();
        this.statusText = new androidx.lifecycle.MutableLiveData<>();
        this.enabled = new androidx.lifecycle.MutableLiveData<>();
        this.nextStartTime = new androidx.lifecycle.MutableLiveData<>();
        this.title = new androidx.lifecycle.MutableLiveData<>();
        this.subtitle = new androidx.lifecycle.MutableLiveData<>();
        this.modeIndex = new androidx.lifecycle.MutableLiveData<>();
        this.listeners = new HashSet<>();


        // Control starts disabled and the state UNKNOWN until a charger value arrives.
        this.statusText.setValue(null);
        this.modeIndex.setValue(null);
        this.enabled.setValue(false);
        this.chargingState.setValue(ChargingState.UNKNOWN);


        this.pluginState = meter.observeEnabled(false);
        // observeForever is not bound to a lifecycle, so onCleared must remove this observer.
        pluginState.observeForever(getPluginObserver());


        // Assigned before reloadSession because observeForever can deliver a held value at once,
        // and updateStatus then calls interventionsSource.
        this.interventionsSource = plugin.getEnodeUserService();
        this.reloadSession(false);






    }


    // Helpers


    private ActionCard buildNotification(InterventionModel intervention) {
        String title = intervention.getResolution().getTitle();
        String body = intervention.getResolution().getDescription();

        // The card ID is the intervention ID, which lets syncNotifications match existing cards
        // against fetched interventions.
        return new ActionCard(getPlugin().getId(), intervention.getId(), ActionCard.ActionType.MARKDOWN, ActionCard.MessageType.WARNING, DrawableIds.cardWarning, title, body, false);
    }


    /**
     * Without a charger ID nothing is sent; STOP then only cancels a request still in flight, and
     * START does nothing. Otherwise control is disabled and the state shows WAITING_FOR_ACTION
     * until the response observer finishes.
     */
    private void runAction(ActionKind action) {
        String chargerId = getChargerId();

        if (TextUtils.isEmpty(chargerId)) {
            if (action == ActionKind.STOP && pendingTask != null) {
                pendingTask.cancel();
            }
            return;
        }
        enabled.setValue(false);
        chargingState.setValue(ChargingState.WAITING_FOR_ACTION);
        actionPending = true;
        final CancellationSignal signal = new CancellationSignal();
        this.pendingTask = signal;

        // Cancelling through cancelPending or STOP keeps the control disabled.
        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                enabled.setValue(false);
            }
        });

        final LiveData response = meter.observeItem(chargerId, signal, action);

        final Observer<ChargerActionResponse> handle = new Observer<ChargerActionResponse>() {
            @Override
            public void onChanged(ChargerActionResponse change) {
                if (change != null) {
                    switch (change.getState()) {
                        // PENDING returns without removing the observer, so it keeps waiting for a
                        // final state. Meanwhile control is re-enabled unless the request was
                        // cancelled.
                        case PENDING:
                            if (signal.isCanceled()) {
                                return;
                            }
                            enabled.setValue(true);
                            return;
                        // Final states clear pendingTask and fall through to failure reporting and
                        // cleanup.
                        case CANCELLED:
                        case FAILED:
                        case CONFIRMED:
                        case UNKNOWN:
                            pendingTask = null;
                            break;
                    }
                    ChargerActionResponse.FailureReason repent = change.getFailureReason();
                    if (repent != null) {
                        // A CANCELLED failure is reported only when this signal was not cancelled,
                        // so a cancel made in this view model raises no listener callback.
                        if (change.getState() == ChargerActionResponse.ActionState.CANCELLED) {
                            if (!signal.isCanceled()) {
                                notifyListeners(repent);
                            }
                        } else {
                            notifyListeners(repent);
                        }
                    }
                }

                // A null response skips straight here and ends the request like a final state.
                // With actionPending cleared, updateStatus may again write the charging state and
                // enabled flag. The forced reload then fetches fresh charger data before this
                // one-shot observer detaches.
                actionPending = false;
                if (sessionData != null) {
                    updateStatus((Charger) sessionData.getValue());
                }
                reloadSession(true);
                response.removeObserver(this);
            }
        };

        response.observeForever(handle);
    }

    /**
     * Returns the nearest start among enabled schedules' charging rules, as an absolute time, or
     * null if no rule has weekdays. Times are compared as minutes from Monday 00:00 UTC; each rule
     * day is used directly as that Monday-based index.
     */
    private Date nextScheduledTime(List scheduleList) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(EnodeDates.UTC);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // Convert current time to same format as
        // minutes in the week.
        int currentWeekDay = toScheduleDay(calendar.get(Calendar.DAY_OF_WEEK));
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Example: Wednesday 10:30 UTC gives 2 * 1440 + 630 = 3510.
        int currentMinute = currentWeekDay * 60 * 24 + currentTime;
        int minStartMinute = -1;


        for (Iterator si = scheduleList.iterator(); si.hasNext(); ) {
            ScheduleModel schedule = (ScheduleModel) si.next();
            if (!schedule.isEnabled()) {
            } else {
                List<ScheduleModel.Rule> rules = schedule.getRules();
                for (Iterator ri = rules.iterator(); ri.hasNext(); ) {
                    ScheduleModel.Rule rule = (ScheduleModel.Rule) ri.next();

                    if (!rule.isShouldCharge()) {
                    } else {
                        // Rules without weekdays are skipped.
                        int[] wd = rule.getWeekdays();
                        if (wd == null || wd.length == 0) {
                            continue;
                        }

                        String fromTime = rule.getFrom();

                        final String timeParts[] = fromTime.split(":");
                        int startHour = 0;
                        int startMinute = 0;

                        try {
                            // If the hour fails to parse, the minute is never tried and both stay
                            // 0; if only the minute fails, the parsed hour is kept.
                            startHour = Integer.parseInt(timeParts[0]);
                            try {
                                startMinute = Integer.parseInt(timeParts[1]);
                            } catch (Exception exc) {
                                Logger2.log(String.format(Locale.US, "Failed to parse minute from: %s", fromTime), exc);
                            }
                        } catch (Exception exc) {
                            Logger2.log(String.format(Locale.US, "Failed to parse hour from: %s", fromTime), exc);
                        }

                        int[] allDays = Arrays.copyOf(wd, wd.length);
                        Arrays.sort(allDays);


                        for (int ai = 0; ai < allDays.length; ++ai) {
                            int di = allDays[ai];

                            // 1. Convert the other day and time to minutes in the week.
                            int minutes = di * 24 * 60 + startHour * 60 + startMinute;

                            // 2. Subtract current minute from other minute to get
                            // from current time to the other time in minutes.
                            // Add a week in minutes to compensate for negative
                            // values and then calculate the remainder for the week.
                            final int weekInMinutes = 7 * 24 * 60;

                            // Example: a Monday 08:00 rule is 480, so (10080 + 480 - 3510) % 10080
                            // = 7050 minutes, which from Wednesday 10:30 lands on Monday 08:00. A
                            // rule at the current minute gives 0, meaning now.
                            int delta = (weekInMinutes + minutes - currentMinute) % weekInMinutes;
                            // -1 marks that no candidate has been seen yet; after that the
                            // smallest delta wins across all schedules and rules.
                            if (minStartMinute == -1 || minStartMinute > delta) {
                                minStartMinute = delta;
                            }
                        }
                    }
                }
            }
        }
        if (minStartMinute == -1) {
            return null;
        }

        // Adjust time from now.
        calendar.add(Calendar.MINUTE, minStartMinute);
        return calendar.getTime();
    }

    private Observer getChargeObserver() {
        if (chargeObserver == null) {
            chargeObserver = value -> updateStatus((Charger) value);
        }
        return chargeObserver;
    }

    // compute which intervention‐IDs to fetch:
    private static List<String> collectSelectedIds(List<Charger.Capability> capabilities) {
        // Collects the intervention IDs of capabilities the charger lacks. LinkedHashSet drops
        // duplicates shared by several capabilities while keeping first-seen order. If the charger
        // has every capability, the list is empty.
        Set<String> result = new LinkedHashSet<>();
        for (Charger.Capability cap : capabilities) {
            if (!cap.isCapable()) {
                result.addAll(cap.getInterventionIds());
            }
        }
        return new ArrayList<>(result);
    }

    private Observer getPluginObserver() {
        if (pluginObserver == null) {
            pluginObserver = value -> updateNextStartTime((PaginationModel<ScheduleModel>) value);
        }
        return pluginObserver;
    }

    private void setModeIndex(Integer index) {
        // LiveData notifies observers on every setValue, even with an equal value, so this check
        // suppresses redundant icon updates.
        if (!Objects.equals(modeIndex.getValue(), index)) {
            modeIndex.setValue(index);
        }
    }

    // Maps a Calendar weekday to a Monday-based index.
    private static int toScheduleDay(int calendarDay) {
        switch (calendarDay) {
            case Calendar.SUNDAY:
                return 6;
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
        }
        // Only reached for values outside Calendar's seven weekday constants.
        return -1;
    }

    private void notifyListeners(ChargerActionResponse.FailureReason repent) {
        // Iterates a copy so a listener can remove itself from within complete.
        ArrayList<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener next : copy) {
            next.complete(repent);
        }
    }

    private void updateNextStartTime(PaginationModel<ScheduleModel> model) {
        // A missing page or an empty schedule list clears the next start time instead of computing
        // one.
        if (model == null) {
            nextStartTime.setValue(null);
            return;
        }
        List<ScheduleModel> scheduleList = model.getData();
        if (scheduleList == null || scheduleList.isEmpty()) {
            nextStartTime.setValue(null);
            return;
        }
        Date nextStart = nextScheduledTime(scheduleList);
        nextStartTime.setValue(nextStart);
    }

    private void syncNotifications(List<InterventionModel> interventions) {
        CardRepository repo = CardRepository.INSTANCE;
        // Holds the card IDs shown for this plugin. Each ID that matches a fetched intervention is
        // removed, so only obsolete IDs remain afterwards.
        Set<String> currentIds = new HashSet<>(repo.getCardsForPlugin(getPlugin().getId()));

        // Add any new ones
        for (InterventionModel intervention : interventions) {
            String interventionId = intervention.getId();
            // Example: existing cards {a, b} and interventions [b, c] add c, keep b and remove a.
            if (!currentIds.remove(interventionId)) {
                repo.addCard(buildNotification(intervention));
            }
        }

        // Remove obsolete ones
        for (String obsoleteId : currentIds) {
            repo.removeCard(obsoleteId);
        }
    }

    /**
     * Runs for every charger value and again when an action finishes.
     */
    private void updateStatus(Charger includedCharger) {

        Charger.ChargeState chargeState = includedCharger == null ? null : includedCharger.getChargeState();
        if (chargeState == null) {

            title.setValue(getApplication().getString(StringIds.titleUnknown));
            subtitle.setValue(getApplication().getString(StringIds.subtitleUnknown));
            statusText.setValue(null);
            setModeIndex(DrawableIds.stateUnknown);

            // While an action is pending, the WAITING_FOR_ACTION state and the control flag set by
            // runAction are left untouched.
            if (!actionPending) {
                chargingState.setValue(ChargingState.UNKNOWN);
                enabled.setValue(false);
            }
            return;
        }

        final ChargingState chargeStatus;
        // The power delivery string picks the title, subtitle and icon. FAULT and NO_POWER reuse
        // the unknown icon, INITIALIZING reuses the stopped icon, and unrecognised strings fall to
        // the unknown texts.
        final String state = chargeState.getPowerDeliveryState();
        final boolean canControlCharging;

        if ("UNKNOWN".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleUnknown));
            subtitle.setValue(getApplication().getString(StringIds.subtitleUnknown));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("UNPLUGGED".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleUnplugged));
            subtitle.setValue(getApplication().getString(StringIds.subtitleUnplugged));
            setModeIndex(DrawableIds.stateUnplugged);
        } else if ("PLUGGED_IN:CHARGING".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleCharging));
            subtitle.setValue(getApplication().getString(StringIds.subtitleCharging));
            setModeIndex(DrawableIds.stateCharging);
        } else if ("PLUGGED_IN:FAULT".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleFault));
            subtitle.setValue(getApplication().getString(StringIds.subtitleFault));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("PLUGGED_IN:STOPPED".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleStopped));
            subtitle.setValue(getApplication().getString(StringIds.subtitleStopped));
            setModeIndex(DrawableIds.stateStopped);
        } else if ("PLUGGED_IN:NO_POWER".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleNoPower));
            subtitle.setValue(getApplication().getString(StringIds.subtitleNoPower));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("PLUGGED_IN:INITIALIZING".equals(state)) {
            title.setValue(getApplication().getString(StringIds.titleInitializing));
            subtitle.setValue(getApplication().getString(StringIds.subtitleInitializing));
            setModeIndex(DrawableIds.stateStopped);
        } else {
            title.setValue(getApplication().getString(StringIds.titleUnknown));
            subtitle.setValue(getApplication().getString(StringIds.subtitleUnknown));
            setModeIndex(DrawableIds.stateUnknown);
        }

        // The current direction decides which capability governs the control: stopping while
        // charging, starting otherwise.
        if (chargeState.isCharging()) {
            canControlCharging = includedCharger.canStopCharging();
            chargeStatus = ChargingState.CHARGING;
        } else {
            canControlCharging = includedCharger.canStartCharging();
            chargeStatus = ChargingState.NOT_CHARGING;
        }

        List<String> selectedIds = collectSelectedIds(includedCharger.getCapabilities());

        InterventionsCallback listener = list -> syncNotifications(list);
        // Interventions are fetched on each status update, and the callback syncs the cards to the
        // returned list.
        interventionsSource.fetchInterventions(selectedIds, listener);


        statusText.setValue(chargeState.getChargeRate());

            if (!actionPending) {
                // The control is enabled only when the charger allows the action and reports
                // itself controllable.
                enabled.setValue(canControlCharging && chargeState.isControllable());
                chargingState.setValue(chargeStatus);
            }

    }

    public LiveData getStatusText() {
        return statusText;
    }

    public LiveData<ChargingState> getChargingState() {
        return chargingState;
    }

    public LiveData getTitle() {
        return title;
    }

    public LiveData getSubtitle() {
        return subtitle;
    }

    public LiveData getModeIndex() {
        return modeIndex;
    }

    public LiveData getEnabled() {
        return enabled;
    }

    /**
     * Does nothing without a session; it reuses the single cached charge observer.
     */
    public void observeSession() {
        if (sessionData != null) {
            sessionData.observeForever(getChargeObserver());
        }
    }

    /**
     * Passes forced to meter.observeFlag. The observer is moved only when a different LiveData
     * instance comes back, so the same instance keeps its existing observation. No charger ID
     * leaves no session.
     */
    public void reloadSession(boolean forced) {
        final LiveData previous = sessionData;
        String chargerId = getChargerId();
        if (TextUtils.isEmpty(chargerId)) {
            sessionData = null;
        } else {
            sessionData = meter.observeFlag(chargerId, forced);
        }

        if (sessionData != previous) {
            if (previous != null) {
                previous.removeObserver(getChargeObserver());
            }
            observeSession();
        }
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        runAction(ActionKind.START);
    }

    public void stop() {
        runAction(ActionKind.STOP);
    }


    /**
     * Keeps sessionData, so observeSession can reattach the same observer later.
     */
    public void detachSession() {

        if (sessionData != null) {
            sessionData.removeObserver(getChargeObserver());
        }

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the forever-observers, which would otherwise keep this view model referenced by
        // the session and schedule LiveData.
        detachSession();
        listeners.clear();

        pluginState.removeObserver(getPluginObserver());
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    /**
     * Cancelling runs the signal's cancel listener, which disables the control. The action's
     * response observer then ignores PENDING and does not report a CANCELLED failure.
     */
    public void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

}
