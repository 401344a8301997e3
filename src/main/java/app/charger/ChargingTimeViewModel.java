/*
 * Keeps a stored charging location in step with the plugin's current location, and builds a
 * smart-charging policy from a deadline time and a duration label. The constructor starts
 * loadEntry, which looks up stored locations by name and then creates a new record or updates the
 * matching one. Either path ends by storing savedEntry and setting saveDone to true. The UI fills
 * startCalendar through setStartTime and the label through updateLabel, and save turns both into a
 * policy that goes, with savedEntry, to the statistics manager. savedEntry stays null until
 * saveDone has turned true.
 */
package app.charger;

import android.app.Application;
import android.text.format.DateFormat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import enode.charger.LocationModel;
import enode.charger.PaginationModel;
import enode.charger.SmartChargingPolicyModel;

import controllers.ScheduleManager;
import controllers.StatisticsManager;

import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.ev_charger.StringIds;

import callback.DataListener;

public class ChargingTimeViewModel extends ChargingViewModelBase {
    private final StatisticsManager scheduleRepo;
    private final MutableLiveData startCalendar = new MutableLiveData();
    private final MutableLiveData label = new MutableLiveData();
    private final MutableLiveData saveDone = new MutableLiveData();
    /**
     * Holds the record returned by the last create or update, or the unchanged match; it stays
     * null if the plugin has no location.
     */
    private LocationModel savedEntry;
    private final ScheduleManager scheduleStore;

    public ChargingTimeViewModel(Application pluginApp, EvChargerPlugin q) {

        super(pluginApp, q);
        scheduleRepo = q.getStatisticsManager();
        scheduleStore = q.getScheduleManager();

        startCalendar.setValue((Calendar) null);
        label.setValue((String) null);
        saveDone.setValue(false);

        // Load the root entry
        loadEntry();
    }

    /**
     * Copies the four location fields into a new record and asks the schedule manager to create
     * it; the record handed back to the callback, not this local one, becomes savedEntry.
     */
    private void createEntry(EvChargerPlugin.EnodeLocation location) {
        LocationModel entry = new LocationModel();
        entry.setLatitude(location.getLatitude());
        entry.setLongitude(location.getLongitude());
        entry.setName(location.getName());
        entry.setTimezoneName(location.getTimezoneName());

        scheduleStore.createLocation(entry, new DataListener() {
            @Override
            public void complete(Object dataObj) {
                LocationModel savedEntry = (LocationModel) dataObj;
                onSaved(savedEntry);
            }

            // Inside onSaved the name savedEntry means the view model field, because the local of
            // the same name in complete is out of scope here.
            public void onSaved(LocationModel saved) {
                savedEntry = saved;
                saveDone.setValue(true);
            }
        });
    }

    private void loadEntry() {
        EvChargerPlugin.EnodeLocation location = plugin.getEnodeLocation();
        // Without a plugin location nothing is loaded or created, so saveDone stays false and
        // savedEntry stays null.
        if (location == null) {
            return;
        }

        scheduleStore.loadLocations(new DataListener() {
            @Override
            public void complete(Object dataObj) {
                PaginationModel pagination = (PaginationModel) dataObj;
                onLoaded(pagination);
            }

            public void onLoaded(PaginationModel pagination) {
                List<LocationModel> data = pagination == null ? null
                        : pagination.getData();
                LocationModel entry = null;
                // Matching is by exact name and the first match in the page wins; a null or empty
                // page falls through to creating a new record.
                if (data != null && !data.isEmpty()) {
                    for (LocationModel l : data) {
                        if (location.getName().equals(l.getName())) {
                            entry = l;
                            break;
                        }
                    }
                }

                if (entry == null) {
                    // Create a new entry
                    createEntry(location);
                } else {
                    // done
                    updateEntry(entry, location);
                }
            }
        });
    }

    /**
     * Copies each differing field from the plugin location onto the stored record and saves only
     * if something changed, so an unchanged record completes at once without a call to the
     * schedule manager.
     */
    private void updateEntry(LocationModel entry, EvChargerPlugin.EnodeLocation location) {
        boolean needsSave = false;

        if (!Objects.equals(entry.getName(), location.getName())) {
            entry.setName(location.getName());
            needsSave = true;
        }

        // Coordinates are compared as boxed Doubles, so any exact difference, however small,
        // causes a save.
        if (!Double.valueOf(entry.getLatitude()).equals(location.getLatitude())) {
            entry.setLatitude(location.getLatitude());
            needsSave = true;
        }
        if (!Double.valueOf(entry.getLongitude()).equals(location.getLongitude())) {
            entry.setLongitude(location.getLongitude());
            needsSave = true;
        }

        if (!Objects.equals(entry.getTimezoneName(), location.getTimezoneName())) {
            entry.setTimezoneName(location.getTimezoneName());
            needsSave = true;
        }

        if (!needsSave) {
            savedEntry = entry;
            saveDone.setValue(true);
            return;
        }

        scheduleStore.updateLocation(entry, new DataListener() {
            @Override
            public void complete(Object dataObj) {
                LocationModel savedEntry = (LocationModel) dataObj;
                onSaved(savedEntry);
            }

            public void onSaved(LocationModel saved) {
                savedEntry = saved;
                saveDone.setValue(true);
            }
        });
    }

    public void save(DataListener listener) {
        Calendar cal = (Calendar) startCalendar.getValue();
        String chargeTime = (String) getLabel().getValue();
        int[] duration = parseHoursMinutes(chargeTime);

        // Without a start time, or without a label that parses to at least hours and minutes, save
        // returns without calling the listener.
        if (cal == null || duration == null || duration.length < 2) {
            return;
        }

        // Assemble a charging policy
        SmartChargingPolicyModel policy = new SmartChargingPolicyModel();

        // Values below 10 get a leading zero, so a parsed duration of 2 h 5 min becomes "02:05".
        String hour = duration[0] < 10 ? "0" + duration[0] :
                String.valueOf(duration[0]);
        String minute = duration[1] < 10 ? "0" + duration[1] :
                String.valueOf(duration[1]);
        String chargingDuration = String.format(Locale.US,
                "%s:%s",
                hour,
                minute);
        policy.setChargingDuration(chargingDuration);
        // Only the hour of day and minute of the start calendar are used; its date is ignored.
        policy.setDeadlineTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        policy.setEnabled(true);

        // Save the new policy
        scheduleRepo.savePolicy(getTargetId(), policy, savedEntry, listener);
    }

    public String formatTime(Date time) {
        if (time == null) {
            return null;
        }
        // Uses the device's locale and 12- or 24-hour setting; a null time gives null.
        return DateFormat.getTimeFormat(getApplication()).format(time);
    }

    public LiveData getLabel() {
        return label;
    }

    public LiveData getStartTime() {
        return startCalendar;
    }

    public LiveData getSaved() {
        return saveDone;
    }

    /**
     * From hour 23 up the minute is forced to 0, so 23 and 45 become 23 and 0; save later parses
     * this label back into hours and minutes.
     */
    public void updateLabel(int hour, int minute) {
        if (hour >= 23) {
            minute = 0;
        }
        label.setValue(getApplication().getString(
                StringIds.durationLabel,
                hour,
                minute));
    }

    public void setStartTime(Calendar startTime) {
        startCalendar.setValue(startTime);
    }
}
