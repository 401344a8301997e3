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

import action.ActionKind;
import tariff.TariffSource;
import se.evrivik.lib.enode.EnodeDates;
import se.evrivik.lib.ev_charger.DrawableIds;
import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.ev_charger.StringIds;
import logging.Logger2;
import callback.DataListener;

public class ChargerViewModel extends PluginViewModel {

    private final LiveData pluginState;



    public enum ChargingState {CHARGING, NOT_CHARGING, WAITING_FOR_ACTION, UNKNOWN}

    private final HashSet<DataListener> listeners;
    private final androidx.lifecycle.r_2<String> statusText;
    private final androidx.lifecycle.r_2<ChargingState> chargingState;
    private final androidx.lifecycle.r_2<Integer> modeIndex;
    private final androidx.lifecycle.r_2<CharSequence> title;
    private final androidx.lifecycle.r_2<CharSequence> subtitle;
    private final androidx.lifecycle.r_2<Boolean> enabled;
    private final androidx.lifecycle.r_2<Date> nextStartTime;
    private CancellationSignal pendingTask;
    private LiveData sessionData;
    private Observer chargeObserver;
    private Observer pluginObserver;

    private final InterventionsSource interventionsSource;

    private final TariffSource tariffSource;

    // True while a start or stop request is in progress.
    private boolean actionPending;


    public ChargerViewModel(Application application, EvChargerPlugin plugin) {
        super(application, plugin);

        this.chargingState = new androidx.lifecycle.r_2<>();
        this.statusText = new androidx.lifecycle.r_2<>();
        this.enabled = new androidx.lifecycle.r_2<>();
        this.nextStartTime = new androidx.lifecycle.r_2<>();
        this.title = new androidx.lifecycle.r_2<>();
        this.subtitle = new androidx.lifecycle.r_2<>();
        this.modeIndex = new androidx.lifecycle.r_2<>();
        this.listeners = new HashSet<>();


        this.statusText.n(null);
        this.modeIndex.n(null);
        this.enabled.n(false);
        this.chargingState.n(ChargingState.UNKNOWN);


        this.pluginState = ChargerRepository.getSchedules(false);
        pluginState.i(getPluginObserver());


        tariffSource = plugin.getTariffSource();


        this.interventionsSource = plugin.getInterventionsSource();
        this.reloadSession(false);






    }


    // Helpers


    private ActionCard buildNotification(InterventionModel intervention) {
        String title = intervention.getResolution().getTitle();
        String body = intervention.getResolution().getBody();

        return new ActionCard(getPlugin().getId(), intervention.getId(), ActionCard.ActionType.MARKDOWN, ActionCard.MessageType.WARNING, DrawableIds.cardWarning, title, body, false);
    }


    private void runAction(ActionKind action) {
        String chargerId = getChargerId();

        if (TextUtils.isEmpty(chargerId)) {
            if (action == ActionKind.STOP && pendingTask != null) {
                pendingTask.a();
            }
            return;
        }
        enabled.n(false);
        chargingState.n(ChargingState.WAITING_FOR_ACTION);
        actionPending = true;
        final CancellationSignal signal = new CancellationSignal();
        this.pendingTask = signal;

        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                enabled.n(false);
            }
        });

        final LiveData response = ChargerRepository.performAction(chargerId, signal, action);

        final Observer<ChargerActionResponse> handle = new Observer<ChargerActionResponse>() {
            @Override
            public void onChanged(ChargerActionResponse change) {
                if (change != null) {
                    switch (change.getState()) {
                        case PENDING:
                            if (signal.b()) {
                                return;
                            }
                            enabled.n(true);
                            return;
                        case CANCELLED:
                        case FAILED:
                        case CONFIRMED:
                        case UNKNOWN:
                            pendingTask = null;
                            break;
                    }
                    ChargerActionResponse.FailureReason repent = change.getFailureReason();
                    if (repent != null) {
                        if (change.getState() == ChargerActionResponse.ActionState.CANCELLED) {
                            if (!signal.b()) {
                                notifyListeners(repent);
                            }
                        } else {
                            notifyListeners(repent);
                        }
                    }
                }

                actionPending = false;
                if (sessionData != null) {
                    updateStatus((Charger) sessionData.e());
                }
                reloadSession(true);
                response.m(this);
            }
        };

        response.i(handle);
    }

    private Date nextScheduledTime(List scheduleList) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(EnodeDates.UTC);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // Convert current time to same format as
        // minutes in the week.
        int currentWeekDay = toScheduleDay(calendar.get(Calendar.DAY_OF_WEEK));
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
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

                            int delta = (weekInMinutes + minutes - currentMinute) % weekInMinutes;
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
        if (!Objects.equals(modeIndex.e(), index)) {
            modeIndex.n(index);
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
        return -1;
    }

    private void notifyListeners(ChargerActionResponse.FailureReason repent) {
        ArrayList<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener next : copy) {
            next.onData(repent);
        }
    }

    private void updateNextStartTime(PaginationModel<ScheduleModel> model) {
        if (model == null) {
            nextStartTime.n(null);
            return;
        }
        List<ScheduleModel> scheduleList = model.getData();
        if (scheduleList == null || scheduleList.isEmpty()) {
            nextStartTime.n(null);
            return;
        }
        Date nextStart = nextScheduledTime(scheduleList);
        nextStartTime.n(nextStart);
    }

    private void syncNotifications(List<InterventionModel> interventions) {
        CardRepository repo = CardRepository.INSTANCE;
        Set<String> currentIds = new HashSet<>(repo.getCardIds(getPlugin().getId()));

        // Add any new ones
        for (InterventionModel intervention : interventions) {
            String interventionId = intervention.getId();
            if (!currentIds.remove(interventionId)) {
                repo.addCard(buildNotification(intervention));
            }
        }

        // Remove obsolete ones
        for (String obsoleteId : currentIds) {
            repo.removeCard(obsoleteId);
        }
    }

    private void updateStatus(Charger includedCharger) {

        Charger.ChargeState chargeState = includedCharger == null ? null : includedCharger.getChargeState();
        if (chargeState == null) {

            title.n(f().getString(StringIds.titleUnknown));
            subtitle.n(f().getString(StringIds.subtitleUnknown));
            statusText.n(null);
            setModeIndex(DrawableIds.stateUnknown);

            if (!actionPending) {
                chargingState.n(ChargingState.UNKNOWN);
                enabled.n(false);
            }
            return;
        }

        final ChargingState chargeStatus;
        final String state = chargeState.getStatus();
        final boolean canControlCharging;

        if ("UNKNOWN".equals(state)) {
            title.n(f().getString(StringIds.titleUnknown));
            subtitle.n(f().getString(StringIds.subtitleUnknown));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("UNPLUGGED".equals(state)) {
            title.n(f().getString(StringIds.titleUnplugged));
            subtitle.n(f().getString(StringIds.subtitleUnplugged));
            setModeIndex(DrawableIds.stateUnplugged);
        } else if ("PLUGGED_IN:CHARGING".equals(state)) {
            title.n(f().getString(StringIds.titleCharging));
            subtitle.n(f().getString(StringIds.subtitleCharging));
            setModeIndex(DrawableIds.stateCharging);
        } else if ("PLUGGED_IN:FAULT".equals(state)) {
            title.n(f().getString(StringIds.titleFault));
            subtitle.n(f().getString(StringIds.subtitleFault));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("PLUGGED_IN:STOPPED".equals(state)) {
            title.n(f().getString(StringIds.titleStopped));
            subtitle.n(f().getString(StringIds.subtitleStopped));
            setModeIndex(DrawableIds.stateStopped);
        } else if ("PLUGGED_IN:NO_POWER".equals(state)) {
            title.n(f().getString(StringIds.titleNoPower));
            subtitle.n(f().getString(StringIds.subtitleNoPower));
            setModeIndex(DrawableIds.stateUnknown);
        } else if ("PLUGGED_IN:INITIALIZING".equals(state)) {
            title.n(f().getString(StringIds.titleInitializing));
            subtitle.n(f().getString(StringIds.subtitleInitializing));
            setModeIndex(DrawableIds.stateStopped);
        } else {
            title.n(f().getString(StringIds.titleUnknown));
            subtitle.n(f().getString(StringIds.subtitleUnknown));
            setModeIndex(DrawableIds.stateUnknown);
        }

        if (chargeState.isCharging()) {
            canControlCharging = includedCharger.canStopCharging();
            chargeStatus = ChargingState.CHARGING;
        } else {
            canControlCharging = includedCharger.canStartCharging();
            chargeStatus = ChargingState.NOT_CHARGING;
        }

        List<String> selectedIds = collectSelectedIds(includedCharger.getCapabilities());

        InterventionsCallback listener = list -> syncNotifications(list);
        interventionsSource.fetchInterventions(selectedIds, listener);


        statusText.n(chargeState.getStatusText());

            if (!actionPending) {
                enabled.n(canControlCharging && chargeState.isControllable());
                chargingState.n(chargeStatus);
            }

    }

    public LiveData getStatusText() {
        return statusText;
    }

    public LiveData getChargingState() {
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

    public void observeSession() {
        if (sessionData != null) {
            sessionData.i(getChargeObserver());
        }
    }

    public void reloadSession(boolean forced) {
        final LiveData previous = sessionData;
        String chargerId = getChargerId();
        if (TextUtils.isEmpty(chargerId)) {
            sessionData = null;
        } else {
            sessionData = ChargerRepository.getCharger(chargerId, forced);
            tariffSource.fetchEnabled(new DataListener() {
                @Override
                public void onData(Object param) {
                    onData((Boolean) param);
                }

                public void onData(Boolean tariffEnable) {
                    // The result is not used.
                }
            });
        }

        if (sessionData != previous) {
            if (previous != null) {
                previous.m(getChargeObserver());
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


    public void detachSession() {

        if (sessionData != null) {
            sessionData.m(getChargeObserver());
        }

    }

    @Override
    protected void e() {
        super.e();
        detachSession();
        listeners.clear();

        pluginState.m(getPluginObserver());
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void cancelPending() {
        if (pendingTask != null) {
            pendingTask.a();
            pendingTask = null;
        }
    }

}
