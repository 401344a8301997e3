/*
 * Keeps per-charger settings, with one cached instance per charger string. Each instance holds
 * three boolean flags stored in the app preferences and a ChoiceSetting2 for the chosen station.
 * The flags are read once in the constructor and written through only when they change. The
 * station choice loads a SettingsGroup for the chosen id after each loadAll and after
 * SettingsBinder.confirm. SettingsBinder ties the choice to a radio view: bindView must run first,
 * then populateEntries fills it from a charger list, and confirm copies the picked id back.
 */
package app.charging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.charger.SettingsViewModel;

import enode.charger.Charger;

import se.evrivik.lib.ev_charger.StringIds;
import se.evrivik.lib.ev_charger.ViewIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingsPanel;

/**
 * Holds the charging station choice and the onboarding and smart charging flags, stored per key
 */
public class ChargingSettings extends SettingsPanel {

    /**
     * Cache of instances by charger string; forStation guards it with its own monitor.
     */
    @NonNull
    private static final HashMap<String, ChargingSettings> instances = new HashMap<>();
    /**
     * Keys are formatted as class name, charger and suffix; for example, charger "abc" gives
     * "app.charging.ChargingSettings.abc.OnboardingCompleted".
     */
    @NonNull
    private static final String keyPattern = ChargingSettings.class.getName() + ".%s.%s";
    @NonNull
    private final String onboardingCompletedKey;

    @NonNull
    private final String smartChargingActiveKey;

    @NonNull
    private final String smartChargingEverActiveKey;

    private final Setting[] settingItems;

    public final ChoiceSetting2 settingItem;

    /**
     * Settings for the chosen station. It stays null until a station id is set, and a later null
     * choice leaves it as it was.
     */
    @Nullable

    private SettingsGroup stationHelper;
    @NonNull

    private final String stationKey;
    /**
     * Cached copies of the stored flags, so the getters never read preferences.
     */
    private boolean onboardingCompleted;
    private boolean smartChargingActive;
    private boolean smartChargingEverActive;

    private boolean readOnboardingCompleted() {
        return MfrApplication.getInstance().getPrefs().getBoolean2(onboardingCompletedKey, false);

    }

    private boolean readSmartChargingActive() {
        return MfrApplication.getInstance().getPrefs().getBoolean2(smartChargingActiveKey, false);
    }

    private boolean readSmartChargingEverActive() {
        return MfrApplication.getInstance().getPrefs().getBoolean2(smartChargingEverActiveKey, false);
    }

    /**
     * Returns the same instance for the same charger. Null and empty both map to the key "null",
     * so they share one instance. A new instance is loaded before it is cached, all under the
     * lock, so no caller gets one that loadAll has not run on.
     */
    @NonNull
    public static ChargingSettings forStation(@Nullable String charger) {

        if (TextUtils.isEmpty(charger)) {
            charger = "null";
        }
        final HashMap<String, ChargingSettings> instances = ChargingSettings.instances;
        synchronized (instances) {
            ChargingSettings result = instances.get(charger);
            if (result == null) {
                result = new ChargingSettings(charger);
                result.loadAll(MfrApplication.getInstance());
                instances.put(charger, result);

            }
            return result;
        }
    }

    private void restoreStation() {
        initStation(MfrApplication.getInstance());
    }

    private void initStation(@NonNull final Context context) {

        // A null choice leaves any earlier stationHelper in place.
        final String stationId = settingItem.getValue();
        if (stationId != null) {

            stationHelper = new SettingsGroup(stationId);
            stationHelper.loadAll(context);
        }
    }

    private ChargingSettings(@Nullable String charger) {

        // A fixed locale keeps key formatting independent of the device locale.
        Locale locale = Locale.US;
        String keyPattern = ChargingSettings.keyPattern;

        stationKey = String.format(locale, keyPattern, charger, "ChargingStation");
        onboardingCompletedKey = String.format(locale, keyPattern, charger, "OnboardingCompleted");
        smartChargingActiveKey = String.format(locale, keyPattern, charger, "SmartChargingActive");
        smartChargingEverActiveKey = String.format(locale, keyPattern, charger, "HasSmartChargingEverBeenActive");
        // The flags are read here, before loadAll, so they hold stored values as soon as the
        // object exists.
        onboardingCompleted = readOnboardingCompleted();
        smartChargingActive = readSmartChargingActive();
        smartChargingEverActive = readSmartChargingEverActive();
        settingItem = new ChoiceSetting2(stationKey, null);
        settingItems = new Setting[] {
                settingItem
        }; // must be created _after_ 'settingItem'
    }

    @NonNull
    @Override
    protected Setting[] getSettings() {
        return settingItems;
    }

    @Override
    public void loadAll(@NonNull final Context context) {

        // The base load runs first, so initStation reads settingItem as that load leaves it.
        super.loadAll(context);
        initStation(context);
    }

    public boolean isSmartChargingEverActive() {
        return smartChargingEverActive;
    }

    public boolean isOnboardingCompleted() {
        return onboardingCompleted;
    }

    public boolean isSmartChargingActive() {
        return smartChargingActive;
    }

    /**
     * Returns true only when the value changed and was written; repeating the same value writes
     * nothing and returns false.
     */
    public boolean setOnboardingCompleted(final boolean value) {

        if (onboardingCompleted != value) {

            MfrApplication.getInstance().getPrefs().putBoolean2(onboardingCompletedKey, value);
            onboardingCompleted = value;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same contract as setOnboardingCompleted: the value is written only on change, and true means
     * it was written.
     */
    public boolean setSmartChargingActive(final boolean smartChargingActive) {

        if (this.smartChargingActive != smartChargingActive) {

            this.smartChargingActive = smartChargingActive;
            MfrApplication.getInstance().getPrefs().putBoolean2(smartChargingActiveKey, smartChargingActive);
            return true;
        }
        return false;
    }

    public boolean setSmartChargingEverActive(final boolean smartChargingEverActive) {

        if (this.smartChargingEverActive != smartChargingEverActive) {

            this.smartChargingEverActive = smartChargingEverActive;
            MfrApplication.getInstance().getPrefs().putBoolean2(smartChargingEverActiveKey, smartChargingEverActive);
            return true;
        }
        return false;
    }

    /**
     * bindView must be called before the other methods, since they all use the delegate view it
     * creates.
     */
    public static class SettingsBinder {
        private ChoiceSetting2.RadioView delegate;

        /**
         * Copies the view's selection into settingItem and rebuilds stationHelper for that id;
         * always returns true.
         */
        public boolean confirm(@NonNull final ChargingSettings client) {
            client.settingItem.setValue(delegate.getValue());
            client.restoreStation();
            return true;
        }

        public void bindView(@NonNull final ChargingSettings client, SettingsViewModel model, View parentView, LayoutInflater inflater) {
            final LinearLayout parent = parentView.findViewById(ViewIds.settingContainer);

            delegate = client.settingItem.createView(model.getSettingsView(), inflater, parent);
        }

        public void unbind() {
            delegate.setValue(null);
        }

        public void populateEntries(final List<Charger> chargersList) {
            // A null or empty list clears the choices.
            if (chargersList == null || chargersList.isEmpty()) {

                delegate.clearItems();
            }
            else {
                final Context context = MfrApplication.getInstance();
                final int count = chargersList.size();
                final String[] keys = new String[count];
                final String[] names = new String[count];
                for (int index = 0; index < count; ++index) {

                    final Charger charger = chargersList.get(index);
                    // Keys are charger ids and labels come from the brand-and-model string
                    // resource, both in list order. For example, two chargers give two ids and two
                    // labels, and the first id is passed to ensureValid.
                    keys[index] = charger.getId();
                    final Charger.VehicleInformation carInfo = charger.getInformation();
                    names[index] = context.getString(StringIds.chargerBrandAndModel, carInfo.getBrand(), carInfo.getModel());
                }
                delegate.setItems(keys, names);
                delegate.ensureValid(keys[0]);
            }
        }
    }
}
