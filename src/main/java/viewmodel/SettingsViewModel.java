package viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.datafeed.DataListener;
import app.datafeed.DataManager;
import app.datafeed.DataResult;
import app.energy.ui.EnergyUsageSettings;
import energy.FacilityEntry;
import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;

/**
 * Model of the energy usage settings page: the facilities to choose from and the chosen one.
 */
public class SettingsViewModel extends AndroidViewModel {

    private final EnergyUsagePlugin plugin;
    private final DataManager dataManager;
    private final MutableLiveData<List<FacilityEntry>> facilities = new MutableLiveData<>();
    private final ChoiceSetting2.ChoiceEntry facilityChoice;

    private final DataListener siteListListener = new DataListener() {
        @Override
        public void onData(DataResult results) {
            if (results.data != null) {
                facilities.postValue((List<FacilityEntry>) results.data);
            }
        }
    };

    public SettingsViewModel(Application application, EnergyUsagePlugin plugin) {
        super(application);
        this.plugin = plugin;
        this.dataManager = plugin.getDataManager();
        this.facilityChoice = new ChoiceSetting2.ChoiceEntry(application, ChoiceSetting2.ChoiceStyle.DROPDOWN);
        facilityChoice.setValue(getSettings().selectedFacilityIdSetting.getValue());
        dataManager.addSiteListListener(siteListListener);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        dataManager.removeSiteListListener(siteListListener);
    }

    public EnergyUsageSettings getSettings() {
        return plugin.getOrCreateSettings();
    }

    /**
     * @return The model of the facility choice the settings view binds to.
     */
    public ChoiceSetting2.ChoiceEntry getContext() {
        return facilityChoice;
    }

    public LiveData<List<FacilityEntry>> getFacilities() {
        return facilities;
    }

    public void loadFacilities() {
        dataManager.requestSiteList();
    }

    public boolean applySettings(EnergyUsageSettings.SettingsBinder binder) {
        if (!binder.applySelection(getSettings())) {
            return false;
        }
        getSettings().saveAll(getApplication());
        return true;
    }

    public void saveState(Bundle outState) {
        facilityChoice.saveState(outState, "se.evrivik.lib.energy_usage.SettingsViewModel.Facility");
    }

    public void restoreState(Bundle savedState) {
        facilityChoice.restoreState(savedState, "se.evrivik.lib.energy_usage.SettingsViewModel.Facility");
    }
}
