/*
 * Publishes the selected facility and its fuse value as LiveData. FacilityLiveData chooses the
 * entry whose id matches the stored facility setting, else the first entry, and PowerValueLiveData
 * follows that choice and republishes a fuse value only when it changes. The view mode is plain
 * state that neither stream reads.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

import energy.FacilityEntry;
import se.evrivik.lib.power_usage.PowerUsageFacilitySettings;
import se.evrivik.lib.power_usage.PowerUsagePlugin;
import se.evrivik.lib.power_usage.PowerUsageSetting;

public class PowerUsageViewModel extends BasePowerUsageViewModel {
    private final FacilityLiveData facilityData;
    private final PowerValueLiveData powerData;

    private ViewMode mode = ViewMode.REAL_TIME;

    public PowerUsageViewModel(Application application, PowerUsagePlugin plugin) {
        super(application, plugin);
        PowerUsageSetting setting = plugin.getApi();
        facilityData = new FacilityLiveData(setting);
        powerData = new PowerValueLiveData(setting, facilityData);
    }

    @Override
    protected void onFacilitiesLoaded(List facilities, boolean showList) {
        super.onFacilitiesLoaded(facilities, showList);
        // A null list is ignored, so the previous selection stays published.
        if (facilities != null) facilityData.setList(facilities);
    }

    public LiveData<FacilityEntry> getFacilities2() {
        return facilityData;
    }

    public LiveData<Integer> getPower() {
        return powerData;
    }

    public ViewMode getMode() {
        return mode;
    }

    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    public enum ViewMode {
        REAL_TIME,
        HISTORY;

        public static ViewMode parse(String value) {
            // Matching ignores case, and an unknown or null value falls back to REAL_TIME;
            // "history" gives HISTORY.
            for (ViewMode mode : values()) if (mode.name().equalsIgnoreCase(value)) return mode;
            return REAL_TIME;
        }
    }

    private static class FacilityLiveData extends LiveData {
        private final PowerUsageSetting setting;
        private List facilities;

        FacilityLiveData(PowerUsageSetting setting) {
            this.setting = setting;
        }

        @Override
        protected void onActive() {
            super.onActive();
            // Re-evaluates the choice whenever an observer becomes active, picking up a stored id
            // changed since the list arrived.
            updateSelection();
        }

        // Publishes the facility matching the stored id, or the first one if none matches
        private void updateSelection() {
            // With no list yet, or an empty one, nothing is posted and the current value is left
            // as it was.
            if(facilities == null || facilities.isEmpty()) return;

            String id = setting.facilitySetting.getValue();

            FacilityEntry entry = null;
            if(!TextUtils.isEmpty(id))
                for(Object o: facilities) {
                    entry = (FacilityEntry) o;
                    if(id.equals(entry.getFacilityId())) break;
                    // Resetting after each miss lets the first-entry fallback apply when the loop
                    // ends without a match.
                    entry = null;
                }
            if(entry == null) entry = (FacilityEntry) facilities.get(0);

            // postValue delivers on the main thread later, so getValue right after may still
            // return the old entry.
            postValue(entry);
        }

        void setList(List facilities) {
            this.facilities = facilities;
            updateSelection();
        }
    }

    private static class PowerValueLiveData extends MediatorLiveData {
        private final PowerUsageSetting setting;
        private final FacilityLiveData facilityData;

        PowerValueLiveData(PowerUsageSetting setting, FacilityLiveData facilityData) {
            this.setting = setting;
            this.facilityData = facilityData;

            // Each new facility entry triggers a refresh, while this mediator has active
            // observers.
            addSource(facilityData, new Observer<FacilityEntry>(){
                @Override
                public void onChanged(FacilityEntry entry) {
                    refresh();
                }
            });
        }

        private int readSelectedValue() {
            // Stays 999 when there are no default settings or the stored fuse string is not an
            // integer, such as null or empty.
            int value = 999;
            PowerUsageFacilitySettings facilitySettings = setting.createDefault();
            if(facilitySettings != null) {
                String s = facilitySettings.fuse.getValue();
                try {
                    value = Integer.parseInt(s);
                } catch(Exception ignore) {}
            }
            return value;
        }

        // 999 on the entry means no fuse is known, so the stored setting is used instead
        private void refresh() {
            FacilityEntry entry = (FacilityEntry) facilityData.getValue();
            if(entry == null) return;

            int current = entry.getFuse();
            // An entry with fuse 25 publishes 25; an entry with 999 publishes the stored fuse,
            // such as 16 parsed from "16".
            if(current == 999) current = readSelectedValue();
            setValueIfChanged(current);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer observer) {
            // Refreshes before registering so the first delivery reflects the current selection.
            refresh();
            super.observe(owner, observer);
        }

        @Override
        public void setValue(Object value) {
            setValueIfChanged((Integer)value);
        }

        public void setValueIfChanged(Integer value) {
            // Equal values are skipped so observers are not notified twice for the same fuse.
            if (!Objects.equals(value, this.getValue()))
                super.setValue(value);
        }
    }
}
