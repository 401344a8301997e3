/*
 * Edits and shows a single charging schedule for the charger target: a weekday mask, start and end
 * times, its rules and an enabled switch. Schedule pages arrive through activeFlag, the LiveData
 * returned by meter.observeEnabled(false). refreshSchedules picks one schedule to keep, hands each
 * other queued schedule to meter one at a time on a background thread, then publishes the kept
 * schedule and its rules as ScheduleEntry rows on the main thread. addEntry, removeEntry and
 * setEnabled change that schedule in place, pass it to meter, and on a non-null or true result
 * call meter.observeEnabled(true). The day and time setters recompute scheduleValid or
 * timeRangeValid after each change.
 */
package app.charger;

import app.media.AppExecutors;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import enode.charger.PaginationModel;
import enode.charger.ScheduleModel;

import app.enode.TargetType;

import se.evrivik.lib.enode.EnodeDates;
import se.evrivik.lib.ev_charger.ChargerLayoutIds;
import se.evrivik.lib.ev_charger.EvChargerPlugin;

import logging.Logger2;

import callback.DataListener;

public class ScheduleViewModel extends ChargerPluginModel {
    private final MutableLiveData startDate = new MutableLiveData();
    private final MutableLiveData endDate = new MutableLiveData();
    private final MutableLiveData timeRangeValid = new MutableLiveData();
    private final MutableLiveData entries = new MutableLiveData();
    private final MutableLiveData daysMask = new MutableLiveData();
    private final MutableLiveData startTime = new MutableLiveData();
    private final MutableLiveData endTime = new MutableLiveData();
    private final MutableLiveData scheduleValid = new MutableLiveData();
    private final MutableLiveData enabled = new MutableLiveData();
    /**
     * Field initializers run in textual order, so enabled is already non-null when passed here.
     * The wrapper mirrors each schedule's enabled flag into enabled, or null when there is no
     * schedule.
     */
    private final ScheduleLiveData schedule = new ScheduleLiveData(enabled);
    private final LiveData activeFlag;
    /**
     * Created once by getObserver, so the instance registered in the constructor is the same one
     * removed in onCleared.
     */
    private Observer observer;
    public ScheduleViewModel(
            Application app,
            EvChargerPlugin plugin) {
        super(app, plugin);

        Date now = new Date();

        startDate.setValue(now);
        endDate.setValue(now);

        startTime.setValue(now);
        endTime.setValue(now);

        scheduleValid.setValue(false);
        timeRangeValid.setValue(false);

        // A mask of 0 means no weekday is chosen, so scheduleValid starts false.
        daysMask.setValue(0);

        // Observe schedule updates
        activeFlag = meter.observeEnabled(false);
        // observeForever keeps the observer active without a lifecycle owner, so onCleared has to
        // remove it.
        activeFlag.observeForever(getObserver());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // removeObserver only matches the instance that was registered, and getObserver's cached
        // field guarantees it is that instance.
        activeFlag.removeObserver(getObserver());
    }

    private Observer getObserver() {
        if (observer == null) {
            observer = dataObj -> {
                PaginationModel schedulesData = (PaginationModel) dataObj;
                refreshSchedules(schedulesData);
            };
        }
        return observer;
    }

    private void refreshSchedules(PaginationModel data) {
        // Do the work on a background thread
        AppExecutors.backgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        AtomicReference rootSchedule = new AtomicReference<>();
                        List<ScheduleModel> schedulesToDelete = new ArrayList<>();

                        if (data != null) {
                            List<ScheduleModel> schedules = data.getData();
                            if (schedules != null && !schedules.isEmpty()) {
                                // Each enabled schedule overwrites rootSchedule, so the last
                                // enabled one in the page is kept, and disabled ones are queued.
                                // For [disabled A, enabled B, enabled C], C is kept, A is queued,
                                // and B is neither kept nor queued.
                                for (int i = 0; i < schedules.size(); i++) {
                                    ScheduleModel sched = schedules.get(i);
                                    if (sched.isEnabled()) {
                                        rootSchedule.set(sched);
                                    } else {
                                        schedulesToDelete.add(sched);
                                    }
                                }
                            }

                            // With no enabled schedule, the first disabled one is kept and leaves
                            // the queue: for [disabled A, disabled B], A is kept and only B is
                            // queued.
                            if (rootSchedule.get() == null && !schedulesToDelete.isEmpty()) {
                                rootSchedule.set(schedulesToDelete.remove(0));
                            }
                        }

                        if (!schedulesToDelete.isEmpty()) {
                            // Delete the remaining schedules
                            for (ScheduleModel sched : schedulesToDelete) {

                                // Wait for delete, one at a time
                                AtomicBoolean deleted = new AtomicBoolean();
                                CountDownLatch latch = new CountDownLatch(1);

                                // The callback sets the flag and releases the latch whatever
                                // Boolean it receives, so a false result still moves on to the
                                // next schedule.
                                meter.addObserver(sched, new DataListener() {
                                    @Override
                                    public void complete(Object dataObj) {
                                        Boolean result = (Boolean) dataObj;
                                        onDeleted(result);
                                    }

                                    public void onDeleted(Boolean result) {
                                        deleted.set(true);
                                        latch.countDown();
                                    }
                                });
                                // Block until updated, checking thread interrupt while waiting
                                while (!deleted.get()) {
                                    // An interrupt is only logged and the loop waits again, so
                                    // this background thread stays blocked until meter calls back
                                    // for this schedule.
                                    try {
                                        latch.await();
                                    } catch (InterruptedException e) {
                                        Logger2.warn(String.format(
                                                Locale.US,
                                                "Thread interrupted while waiting to delete schedule: %s",
                                                sched.getId()),
                                                e);
                                    }
                                }
                            }
                        }

                        // Rows are built off the main thread; a missing schedule, or one with no
                        // rules, gives null rather than an empty list.
                        List entryList = toEntries((ScheduleModel) rootSchedule.get());

                        AppExecutors.mainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // postScheduleValue sets the value synchronously, which is why it
                                // runs through the main thread executor; it also updates enabled.
                                schedule.postScheduleValue((ScheduleModel) rootSchedule.get());
                                entries.setValue(entryList);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Valid means at least one day bit is set and both times are present; the order of start and
     * end is not checked here.
     */
    private void updateScheduleValid() {
        Integer mask = (Integer) daysMask.getValue();
        if (mask == null || mask == 0) {
            scheduleValid.setValue(false);
            return;
        }

        Date start = (Date) startTime.getValue();
        Date end = (Date) endTime.getValue();
        if (start == null || end == null) {
            scheduleValid.setValue(false);
            return;
        }
        scheduleValid.setValue(true);
    }

    private void updateTimeRangeValid() {
        Date start = (Date) startDate.getValue();
        Date end = (Date) endDate.getValue();
        if (start == null || end == null) {
            timeRangeValid.setValue(false);
            return;
        }

        // Only the hour and minute of each date count, read in the default time zone. The range is
        // valid only when start is strictly earlier within a day: 09:30 to 09:45 passes, while
        // 09:45 to 09:45 and 22:00 to 06:00 fail.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        int startHour = startCal.get(Calendar.HOUR_OF_DAY);
        int endHour = endCal.get(Calendar.HOUR_OF_DAY);

        if (startHour == endHour) {
            int startMinute = startCal.get(Calendar.MINUTE);
            int endMinute = endCal.get(Calendar.MINUTE);
            timeRangeValid.setValue(startMinute < endMinute);
            return;
        }

        if (startHour < endHour) {
            timeRangeValid.setValue(true);
        } else {
            timeRangeValid.setValue(false);
        }
    }

    /**
     * Each rule becomes a ScheduleEntry tagged with the schedule id.
     */
    private List toEntries(ScheduleModel schedule) {
        if (schedule == null) {
            return null;
        }

        List<ScheduleModel.Rule> src = schedule.getRules();
        if (src == null || src.isEmpty()) {
            return null;
        }

        List entries = new ArrayList();
        for (ScheduleModel.Rule entry : src) {
            entries.add(new ScheduleEntry(getApplication(), schedule.getId(), entry));
        }

        return entries;
    }

    /**
     * When no schedule is held, this builds an enabled charger-target schedule that does not
     * charge by default. It publishes that schedule synchronously, so it must run on the main
     * thread, and it leaves enabled set to true.
     */
    private ScheduleModel getOrCreateSchedule() {
        ScheduleModel result = (ScheduleModel) schedule.getValue();

        if (result == null) {
            result = new ScheduleModel();
            result.setDefaultShouldCharge(false);
            result.setEnabled(true);
            result.setTargetId(getTargetId());
            result.setTargetType(TargetType.CHARGER);

            // Direct update
            schedule.postScheduleValue(result);
        }
        return result;
    }

    /**
     * Get the selected weekdays as an array of day indices, in ascending order.
     */
    private int[] getSelectedDays() {
        // Get the current mask
        Integer mask = (Integer) daysMask.getValue();
        // A null mask gives an empty array, unlike 0, which selects every day.
        if (mask == null) {
            return new int[0];
        }

        if (mask == 0) {
            // None selected, assume all days
            return new int[]{0, 1, 2, 3, 4, 5, 6};
        }

        // Assemble in order
        List result = new ArrayList();
        // Bit values 1, 2, 4 up to 64 map to indices 0 to 6 in that order, so mask 37 (1 + 4 + 32)
        // gives [0, 2, 5]. Higher bits are ignored.
        if ((mask & 1) != 0) {
            result.add(0);
        }
        if ((mask & 2) != 0) {
            result.add(1);
        }
        if ((mask & 4) != 0) {
            result.add(2);
        }
        if ((mask & 8) != 0) {
            result.add(3);
        }
        if ((mask & 16) != 0) {
            result.add(4);
        }
        if ((mask & 32) != 0) {
            result.add(5);
        }
        if ((mask & 64) != 0) {
            result.add(6);
        }

        int[] days = new int[result.size()];
        for (int i = 0; i < days.length; i++) {
            days[i] = (Integer) result.get(i);
        }
        return days;
    }

    public LiveData getDays() {
        return daysMask;
    }

    public LiveData getScheduleValid() {
        return scheduleValid;
    }

    public LiveData getEnabled() {
        return enabled;
    }

    /**
     * A null position becomes -1 and is ignored, and any other index outside the rule list is also
     * a silent no-op. If no schedule existed, getOrCreateSchedule has still published a blank one
     * by then.
     */
    public void removeEntry(Integer pos) {
        int index = (pos != null) ? pos : -1;
        if (index == -1) {
            return;
        }

        ScheduleModel schedule = getOrCreateSchedule();
        List<ScheduleModel.Rule> rules = schedule.getRules();
        // Works on a copy, so the held rule list is only replaced on the save path below.
        List<ScheduleModel.Rule> newRules = rules == null ? null : new ArrayList(rules);
        if (newRules != null && index >= 0 && index < newRules.size()) {
            newRules.remove(index);

            // When the last rule goes, the whole schedule is handed to meter.addObserver and its
            // own rule list is left as it was; only a true result triggers observeEnabled(true).
            if (newRules.isEmpty()) {
                // If we have no more rules, then just delete the schedule
                meter.addObserver(schedule, new DataListener() {
                    @Override
                    public void complete(Object dataObj) {
                        Boolean result = (Boolean) dataObj;
                        onResult(result);
                    }

                    public void onResult(Boolean result) {
                        if (result != null && result.booleanValue()) {
                            // Notify update
                            meter.observeEnabled(true);
                        }
                    }
                });

            } else {
                // Save the schedule
                schedule.setRules(newRules);
                // The shortened list is set on the held schedule before this call, so the local
                // copy changes even if meter returns null.
                meter.removeObserver(schedule, new DataListener() {
                    @Override
                    public void complete(Object dataObj) {
                        ScheduleModel savedSchedule = (ScheduleModel) dataObj;
                        onSaved(savedSchedule);
                    }

                    public void onSaved(ScheduleModel result) {
                        if (result != null) {
                            // Notify update
                            meter.observeEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * id is a bit mask, not a day index: removeDay(4) on mask 5 leaves 1. A 0 id is ignored and a
     * null mask stays null.
     */
    public void removeDay(int id) {
        if (id == 0) {
            return;
        }

        Integer mask = (Integer) daysMask.getValue();

        if (mask != null && (mask & id) != 0) {
            daysMask.setValue(mask & ~id);
        }
        updateScheduleValid();
    }

    /**
     * Builds a charging rule from the current times and selected days, which means every day if
     * the mask is 0. It puts the rule first, so the newest is at index 0, and stores the list on
     * the held schedule before meter.registerListener saves it. scheduleValid is not consulted.
     */
    public void addEntry() {
        ScheduleModel schedule = getOrCreateSchedule();

        Date startTime = (Date) this.startTime.getValue();
        Date endTime = (Date) this.endTime.getValue();
        int[] days = getSelectedDays();

        ScheduleModel.Rule entry = new ScheduleModel.Rule();
        entry.setWeekdays(days);
        entry.setFrom(startTime);
        entry.setTo(endTime);
        entry.setShouldCharge(true);

        List<ScheduleModel.Rule> rules = schedule.getRules();
        List<ScheduleModel.Rule> newRules = rules == null ? new ArrayList() : new ArrayList(rules);
        newRules.add(0, entry);

        schedule.setRules(newRules);

        meter.registerListener(schedule, new DataListener() {
            @Override
            public void complete(Object dataObj) {
                ScheduleModel savedSchedule = (ScheduleModel) dataObj;
                onSaved(savedSchedule);
            }

            public void onSaved(ScheduleModel result) {
                if (result != null) {
                    meter.observeEnabled(true);
                }
            }
        });
    }

    public void setStartDate(Date date) {
        startDate.setValue(date);
        updateTimeRangeValid();
    }

    public void setEndDate(Date date) {
        endDate.setValue(date);
        updateTimeRangeValid();
    }

    public void setStartTime(Date time) {
        startTime.setValue(time);
        updateScheduleValid();
    }

    public void setEndTime(Date time) {
        endTime.setValue(time);
        updateScheduleValid();
    }

    public LiveData<Date> getStartTime() {
        return startTime;
    }

    public LiveData<Date> getEndTime() {
        return endTime;
    }

    public LiveData getEntries() {
        return entries;
    }

    /**
     * Objects.equals treats null and false as different, so going from the initial null to false
     * still saves the schedule with enabled false.
     */
    public void setEnabled(Boolean enabledState) {
        Boolean current = (Boolean) enabled.getValue();

        // Check for change
        if (!Objects.equals(current, enabledState)) {
            // Save the schedule
            ScheduleModel schedule = getOrCreateSchedule();
            // getOrCreateSchedule may have just set enabled to true through ScheduleLiveData; the
            // local update that follows overrides it with the requested state, so these steps must
            // stay in this order.
            schedule.setEnabled(enabledState != null && enabledState);

            // Update locally immediately
            enabled.setValue(enabledState);

            meter.removeObserver(schedule, new DataListener() {
                @Override
                public void complete(Object dataObj) {
                    ScheduleModel savedSchedule = (ScheduleModel) dataObj;
                    onSaved(savedSchedule);
                }

                public void onSaved(ScheduleModel result) {
                    if (result != null) {
                        meter.observeEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * ORs the id bits into the mask, so addDay(2) on mask 1 gives 3. A null mask becomes id
     * itself, and bits that are already set leave the value unchanged.
     */
    public void addDay(int id) {
        if (id == 0) {
            return;
        }

        Integer mask = (Integer) daysMask.getValue();

        if (mask != null) {
            if ((mask & id) == 0) {
                daysMask.setValue(mask | id);
            }
        } else {
            daysMask.setValue(id);
        }
        updateScheduleValid();
    }

    public String formatTime(Date time) {
        if (time == null) {
            return null;
        }
        return DateFormat.getTimeFormat(getApplication()).format(time);
    }

    /**
     * The overrides cross over: postValue goes to setScheduleValue, which posts asynchronously,
     * while setValue goes to postScheduleValue, which sets synchronously. Each also copies the
     * schedule's enabled flag, or null, into the mirrored LiveData with the same timing.
     */
    private static class ScheduleLiveData extends MutableLiveData {
        private final MutableLiveData enableUpdate;
        ScheduleLiveData(MutableLiveData update) {
            enableUpdate = update;
            // Clears the mirrored flag at construction, so enabled reads null until a schedule
            // arrives.
            enableUpdate.setValue(null);
        }

        @Override
        public void postValue(Object value) {
            setScheduleValue((ScheduleModel) value);
        }

        @Override
        public void setValue(Object value) {
            postScheduleValue((ScheduleModel) value);
        }

        public void setScheduleValue(ScheduleModel schedule) {
            super.postValue(schedule);
            if (schedule == null) {
                enableUpdate.postValue(null);
            } else {
                enableUpdate.postValue(schedule.isEnabled());
            }
        }

        public void postScheduleValue(ScheduleModel schedule) {
            super.setValue(schedule);
            if (schedule == null) {
                enableUpdate.setValue(null);
            } else {
                enableUpdate.setValue(schedule.isEnabled());
            }
        }
    }

    /**
     * Reads the name at index id from a string array resource; a negative or too-large id gives
     * null.
     */
    public static String getDayName(Context c, int id) {
        Resources res = c.getResources();
        String[] days = res.getStringArray(ChargerLayoutIds.CHARGER_LAYOUT_ID);
        if (id < 0 ||
                id >= days.length) {
            return null;
        }
        return days[id];
    }

    /**
     * Display row for one rule; the times and day names are formatted once at construction, so
     * later changes to the rule do not show up.
     */
    public static class ScheduleEntry {
        private final Context context;
        private final ScheduleModel.Rule entry;
        private final String startTimeText;
        private final String endTimeText;
        private final List dayNames;
        private final String scheduleId;

        ScheduleEntry(Context c, String rootId, ScheduleModel.Rule e) {
            context = c;
            scheduleId = rootId;
            entry = e;
            startTimeText = formatStart();
            endTimeText = formatEnd();
            dayNames = toDayNames(e.getWeekdays());
        }

        private String formatStart() {
            Date startTime = parseTime(entry.getFrom());
            if (startTime == null) {
                return null;
            }
            return DateFormat.getTimeFormat(context).format(startTime);
        }

        private String formatEnd() {
            Date endTime = parseTime(entry.getTo());
            if (endTime == null) {
                return null;
            }
            return DateFormat.getTimeFormat(context).format(endTime);
        }

        /**
         * Expects text of the form hour:minute; parts after the second are ignored. A missing or
         * non-numeric minute, as in "7", logs the minute warning, a bad hour logs the hour
         * warning, and both return null.
         */
        private static Date parseTime(String timeStr) {
            if (TextUtils.isEmpty(timeStr)) {
                return null;
            }
            // Split at ":"
            String[] parts = timeStr.split(":");
            int hour;
            try {
                hour = Integer.parseInt(parts[0]);
                try {
                    int minute = Integer.parseInt(parts[1]);

                    Calendar cal = Calendar.getInstance();
                    // Hour and minute are set in UTC on today's date, but DateFormat.getTimeFormat
                    // formats in the default time zone, so "08:00" shows as 09:00 on a device one
                    // hour ahead of UTC.
                    cal.setTimeZone(EnodeDates.UTC);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    return cal.getTime();
                } catch (Exception e) {
                    Logger2.warn(String.format(
                            Locale.US,
                            "Failed to parse minute from: %s",
                            timeStr),
                            e);
                }
            } catch (Exception e) {
                Logger2.warn(String.format(
                        Locale.US,
                        "Failed to parse hour from: %s",
                        timeStr),
                        e);
            }
            return null;
        }

        public String getId() {
            return scheduleId;
        }

        private List toDayNames(int[] days) {
            List result = new ArrayList();

            if (days == null || days.length == 0) {
                return result;
            }
            // Sort days
            int[] daysCopy = Arrays.copyOf(days, days.length);
            // Sorts a copy so the rule's own weekday array keeps its order; indices with no name
            // are skipped.
            Arrays.sort(daysCopy);

            // Map to names
            for (int i : daysCopy) {
                String day = ScheduleViewModel.getDayName(context, i);
                if (!TextUtils.isEmpty(day)) {
                    result.add(day);
                }
            }
            return result;
        }

        public String getStartText() {
            return startTimeText;
        }

        public String getEndText() {
            return endTimeText;
        }

        public List<String> getDayNames() {
            return dayNames;
        }

    }
}
