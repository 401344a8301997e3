package se.evrivik.lib.power_usage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import energy.FacilityEntry;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingsPanel;
import se.evrivik.lib.power_usage.viewmodel.FacilitySettingsViewModel2;

/**
 * The power usage settings: which facility is shown, and the per-facility settings
 * (fuse, dongle, meter id, power threshold, own production) stored under its id.
 */
public class PowerUsageSetting extends SettingsPanel {

    private static PowerUsageSetting instance;

    /** The id of the facility whose power usage is shown. */
    public final ChoiceSetting2 facilitySetting = new ChoiceSetting2("power_usage.facility", null);

    private final Setting[] settings = {facilitySetting};

    private final String defaultDongle;

    private PowerUsageSetting(String defaultDongle) {
        this.defaultDongle = defaultDongle;
    }

    public static synchronized PowerUsageSetting getInstance(String defaultDongle) {
        if (instance == null) {
            instance = new PowerUsageSetting(defaultDongle);
        }
        return instance;
    }

    public void init(Context context) {
        loadAll(context);
    }

    @Override
    protected Setting[] getSettings() {
        return settings;
    }

    public void save(PrefsStore store) {
        facilitySetting.save(store);
    }

    /**
     * @return The settings of the shown facility, read from the preferences, or null if none is chosen.
     */
    public PowerUsageFacilitySettings getFacilitySettings() {
        return createDefault();
    }

    public PowerUsageFacilitySettings createDefault() {
        String facilityId = facilitySetting.getValue();
        if (TextUtils.isEmpty(facilityId)) {
            return null;
        }
        return createForFacility(facilityId);
    }

    public PowerUsageFacilitySettings createForFacility(String facilityId) {
        PowerUsageFacilitySettings facilitySettings = new PowerUsageFacilitySettings(facilityId, defaultDongle);
        facilitySettings.loadAll(MfrApplication.getInstance());
        return facilitySettings;
    }

    /**
     * Binds the choice of the shown facility to a dropdown.
     */
    public static class PowerUsageSettingView {

        private ChoiceSetting2.ChoiceEntry model;
        private ChoiceSetting2.RadioView selector;

        public PowerUsageSettingView(Context context) {
        }

        public void bindView(PowerUsageSetting setting, FacilitySettingsViewModel2 viewModel, View view, LayoutInflater inflater) {
            model = viewModel.getDropdown();
            ViewGroup container = view.findViewById(PowerUsageIds.settingsContainer);
            selector = setting.facilitySetting.createView(model, inflater, container);
        }

        public void populateChoices(List facilities) {
            if (model == null) {
                return;
            }
            selector.clearItems();
            if (facilities != null) {
                for (Object o : facilities) {
                    FacilityEntry facility = (FacilityEntry) o;
                    selector.addItem(facility.getFacilityId(), facility.getAddress());
                }
                if (!facilities.isEmpty() && selector != null) {
                    selector.ensureValid(((FacilityEntry) facilities.get(0)).getFacilityId());
                }
            }
        }

        public boolean saveSetting(PowerUsageSetting setting) {
            if (model == null) {
                return false;
            }
            String value = model.getValue();
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            setting.facilitySetting.setValue(value);
            return true;
        }
    }
}
