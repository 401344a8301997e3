/*
 * Backs the charger settings screen: a dropdown seeded from the stored charging-station setting, a
 * flag for whether any schedules exist, and a loading flag. Schedules are fetched from the account
 * facade's root on a background thread at construction and again after a successful link, and the
 * results are published on the main thread. A failed link clears the stored setting, resets meter
 * and switches off charging, schedule and policy on the statistics manager.
 */
package app.charger;

import app.media.AppExecutors;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import enode.charger.PaginationModel;

import controllers.LinkController;
import controllers.StatisticsManager;

import app.charging.ChargingSettings;
import app.charging.EnodeFacade;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;

public class SettingsViewModel extends ChargerStateViewModel {
    private final MutableLiveData isLoading = new MutableLiveData();
    private final ChoiceSetting2.ChoiceEntry settingsView;
    private final ChargingSettings chargerConfig;
    private final MutableLiveData scheduleData = new MutableLiveData();
    private final MutableLiveData hasSchedules = new MutableLiveData();
    private final EnodeFacade accessStore;
    private final StatisticsManager stationSettings;

    public SettingsViewModel(Application app, EvChargerPlugin q) {

        super(app, q);

        // Charging station settings
        chargerConfig = q.getChargerSite();

        accessStore = q.getEnodeAccount();

        // The dropdown is seeded once from the setting's current value.
        settingsView = new ChoiceSetting2.ChoiceEntry(app, ChoiceSetting2.ChoiceStyle.DROPDOWN);
        // Populate from the settings
        settingsView.setValue(chargerConfig.settingItem.getValue());

        stationSettings = q.getStatisticsManager();

        loadSchedule();
    }

    private void loadSchedule() {
        // postValue is queued rather than applied at once, and it is allowed off the main thread.
        isLoading.postValue(true);

        // Do the work on a background thread
        AppExecutors.backgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.ApiResult result = accessStore.getRoot();

                        // On a null result or an error only the loading flag is cleared;
                        // scheduleData and hasSchedules keep their previous values.
                        if (result != null && result.error == null) {
                            PaginationModel pagination = (PaginationModel) result.value;
                            List data
                                    = pagination == null ? null : pagination.getData();

                            AppExecutors.mainThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleData.setValue(pagination);

                                    // A null page, null data and empty data all count as having no
                                    // schedules.
                                    if (data != null && !data.isEmpty()) {
                                        hasSchedules.setValue(true);
                                    } else {
                                        hasSchedules.setValue(false);
                                    }
                                    isLoading.setValue(false);
                                }
                            });
                        } else {
                            isLoading.postValue(false);
                        }
                    }
                }
        );
    }

    public LiveData getScheduleData() {
        return scheduleData;
    }

    public ChoiceSetting2.ChoiceEntry getSettingsView() {
        return settingsView;
    }

    public ChargingSettings getChargerConfig() {
        return chargerConfig;
    }

    public LiveData isLoading() {
        return isLoading;
    }

    public LiveData getHasSchedules() {
        return hasSchedules;
    }

    public void restoreState(Bundle outState) {
        // Uses the same bundle key as saveState; changing one without the other loses the restored
        // selection.
        settingsView.restoreState(outState, "se.evrivik.lib.ev_charger.EvChargerSettingsViewModel.ChargingStation");
    }

    public void saveState(Bundle outState) {
        settingsView.saveState(outState, "se.evrivik.lib.ev_charger.EvChargerSettingsViewModel.ChargingStation");
    }

    public boolean saveSettings() {
        chargerConfig.saveAll(getApplication());
        // Always reports true, whatever saveAll did.
        return true;
    }

    @Override
    protected void onStatusChanged(LinkController.StatusUpdate state) {
        super.onStatusChanged(state);

        // Only a COMPLETE link state is acted on; other states just reach the base class.
        if (state.state == LinkController.LinkState.COMPLETE) {
            if (state.success) {
                // Refresh schedule
                loadSchedule();
            } else {
                // Clear the stored setting
                chargerConfig.settingItem.setValue(null);
                meter.reset();

                stationSettings.setChargingEnabled(false);
                stationSettings.setScheduleEnabled(false);
                stationSettings.setPolicyEnabled(false);
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Each resume clears hasSchedules. It turns true again only after loadSchedule finds data,
        // which happens at construction and after a successful link.
        hasSchedules.setValue(false);
    }
}
