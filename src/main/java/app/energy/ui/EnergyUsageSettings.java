/*
 * Defines two persisted energy usage settings, a selected facility ID and its address, both
 * starting as null. A binder connects them to a radio-choice view. bindView creates the selector,
 * setOptions fills it from a facility list, and applySelection copies the chosen ID and its label
 * back into the two settings. bindView must run before the other two methods, since they use the
 * selector it creates.
 */
package app.energy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger2;
import energy.FacilityEntry;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingsPanel;
import se.evrivik.lib.mfr.setting.TextSetting;
import viewmodel.SettingsViewModel;

public class EnergyUsageSettings extends SettingsPanel {

    public final TextSetting selectedFacilityAddressSetting = new TextSetting("se.evrivik.lib.energy_usage.SelectedFacilityAddress", null);
    public final ChoiceSetting2 selectedFacilityIdSetting = new ChoiceSetting2("se.evrivik.lib.energy_usage.SelectedFacilityId", null);
    /**
     * Returned by getSettings, so the base panel handles both settings together.
     */
    private final Setting[] settingsArray = {selectedFacilityAddressSetting, selectedFacilityIdSetting};

    private final Set listeners = new HashSet();

    public EnergyUsageSettings(Context context) {
    }

    @Override
    protected Setting[] getSettings() {
        return settingsArray;
    }

    @Override
    public void saveAll(Context context) {

        super.saveAll(context);

        // Notify any listeners that settings may have changed.

        for (Object listener : listeners) {

            try {
                throw null;
            } catch (RuntimeException e) {
                Logger2.error("Error during callback to settings listener.", e);
            }
        }
    }


    public static class SettingsBinder {

        private ChoiceSetting2.RadioView selector;

        public void bindView(EnergyUsageSettings settings, SettingsViewModel model, View view, LayoutInflater inflater) {

            // Looks up the list container inside the view passed in, which SettingsFragment
            // supplies as its settings container.
            LinearLayout container = view.findViewById(IdResources.settingsListContainer);
            selector = settings.selectedFacilityIdSetting.createView(model.getContext(), inflater, container);
        }

        public void setOptions(List<FacilityEntry> facilities) {

            if (facilities != null && !facilities.isEmpty()) {

                // Parallel arrays: index i holds a facility's ID as the value and its address as
                // the label. For example, IDs a and b with addresses X and Y give values [a, b]
                // and labels [X, Y].
                String[] values = new String[facilities.size()];
                String[] labels = new String[facilities.size()];

                for (int i = 0; i < facilities.size(); ++i) {

                    final FacilityEntry facility = facilities.get(i);

                    values[i] = facility.getFacilityId();
                    labels[i] = facility.getAddress();
                }

                selector.setItems(values, labels);
                // The first facility is selected every time options are set, which replaces any
                // earlier choice.
                selector.setValue(values[0]);

            } else {
                // A null or empty list clears all choices.
                selector.clearItems();
            }
        }

        /**
         * Stores the chosen ID together with the label the selector shows for it, and always
         * returns true.
         */
        public boolean applySelection(EnergyUsageSettings settings) {

            final String selectedId = selector.getValue();

            settings.selectedFacilityIdSetting.setValue(selectedId);

            final String address = selector.getLabelForValue(selectedId);

            settings.selectedFacilityAddressSetting.setValue(address);

            return true;
        }
    }
}
