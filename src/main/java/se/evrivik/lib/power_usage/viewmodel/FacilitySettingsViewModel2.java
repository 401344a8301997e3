/*
 * Backs a facility settings screen. It seeds a dropdown choice from the stored facility id, keeps
 * that choice across saved state through a bundle key, builds per-facility settings and persists
 * the plugin setting through the shared store.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;
import android.os.Bundle;

import energy.FacilityEntry;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.power_usage.PowerUsageFacilitySettings;
import se.evrivik.lib.power_usage.PowerUsagePlugin;
import se.evrivik.lib.power_usage.PowerUsageSetting;

public class FacilitySettingsViewModel2 extends AbstractPluginViewModel {
    private final ChoiceSetting2.ChoiceEntry choice;
    private final PowerUsageSetting setting;

    public FacilitySettingsViewModel2(Application application, PowerUsagePlugin plugin) {
        super(application, plugin);

        setting = plugin.getApi();

        choice = new ChoiceSetting2.ChoiceEntry(application, ChoiceSetting2.ChoiceStyle.DROPDOWN);
        // Seeds the dropdown from the stored facility id when the view model is created.
        choice.setValue(setting.facilitySetting.getValue());
    }

    public PowerUsageFacilitySettings createFacilityUsage(FacilityEntry entry) {
        PowerUsageFacilitySettings settings =
                new PowerUsageFacilitySettings(entry.getFacilityId(),getPlugin().getDefaultDongle());

        // loadAll is given the application as its context before the settings are returned.
        settings.loadAll(getApplication());
        return settings;
    }

    public ChoiceSetting2.ChoiceEntry getDropdown() {
        return  choice;
    }

    public PowerUsageSetting getSource() {
        return setting;
    }

    public void restoreState(Bundle savedState) {
        // Must use the same key as saveState so the dropdown value round-trips through the bundle.
        choice.restoreState(savedState, "se.evrivik.lib.power_usage.PowerUsageSettingsViewModel.Facility");
    }

    public void saveState(Bundle outState) {
        choice.saveState(outState, "se.evrivik.lib.power_usage.PowerUsageSettingsViewModel.Facility");
    }

    public boolean applyFacility() {
        // Writes the setting object, not the dropdown value, and the result is always true.
        setting.save(getStore());
        return true;
    }
}
