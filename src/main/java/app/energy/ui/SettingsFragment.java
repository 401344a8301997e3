/*
 * Lets the user pick which facility the energy usage plugin tracks. onCreate resolves the plugin
 * and the settings model and restores any saved state. onCreateView builds the selector through
 * the binder, onViewCreated refills its options whenever the facility list changes, and onResume
 * reloads that list. hasPendingPermissions is where the choice is applied back through the model.
 */
package app.energy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import java.util.List;

import energy.FacilityEntry;
import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import viewmodel.SettingsViewModel;
import viewmodel.ViewModels;

public class SettingsFragment extends PermissionFragmentBase<EnergyUsagePlugin> {

    private SettingsViewModel settingsModel;
    private EnergyUsageSettings.SettingsBinder settingsBinder;


    @Override
    public boolean hasPendingPermissions() {

        // Hands the binder to the model so it can apply the selected facility, and returns the
        // model's result unchanged.
        return settingsModel.applySettings(settingsBinder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EnergyUsagePlugin plugin = (EnergyUsagePlugin) getPlugin();

        // Without a plugin, the fragment pops back and settingsModel stays null, which
        // onCreateView and onResume check for.
        if (plugin == null) {
            popToBackStackTag();
            return;
        }

        settingsModel = (SettingsViewModel) ViewModels.get(this, SettingsViewModel.class, plugin);
        settingsBinder = new EnergyUsageSettings.SettingsBinder();

        // Restore any previous settings from saved instance

        if (savedInstanceState != null) {
            settingsModel.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null leaves the fragment without a view, so onViewCreated, which uses
        // settingsModel, is not called.
        if (settingsModel == null) {
            return null;
        }

        View view = inflater.inflate(LayoutResources.settingsLayout, null, false);

        // Must run before onViewCreated registers the facilities observer, since setOptions uses
        // the selector this creates.
        settingsBinder.bindView(settingsModel.getSettings(), settingsModel, view.findViewById(IdResources.settingsContainer), inflater);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (settingsModel != null) {
            settingsModel.loadFacilities();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        settingsModel.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        settingsModel.getFacilities().observe(getViewLifecycleOwner(), new Observer<List<FacilityEntry>>() {
            @Override
            public void onChanged(List<FacilityEntry> facilities) {

                settingsBinder.setOptions(facilities);
            }
        });
    }
}
