/*
 * Fragment that edits the SPOT settings held in its plugin's cache. onCreate picks up the settings
 * and a retained SettingsViewModel, filling the model from the settings on first creation and from
 * the Bundle after recreation. onCreateView binds the editing views, and onSaveInstanceState
 * stores unsaved edits. hasPendingPermissions writes the edits back and persists them.
 */
package se.evrivik.lib.spot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import spot.app.LayoutIds;
import spot.app.ViewIds;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;

public class SpotFragment2 extends PermissionFragmentBase<SpotPlugin>
{
    private SpotSettings.SettingsViewBinder settingsBinder;
    private SpotSettings.SettingsViewModel viewModel;
    private SpotSettings settings;

    //************************************************************************************************
    // public methods

    @Override
    public boolean hasPendingPermissions()
    {
        // Commits the view values into the settings and saves them, which also notifies
        // SpotSettings listeners. commitSettings always returns true, so this method returns true.
        if (settingsBinder.commitSettings(settings))
        {
            settings.saveAll(getActivity().getApplicationContext());
            return true;
        }
        return false;
    }

    //************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Call parent nandler.
        super.onCreate(savedInstanceState);

        // Setup cache.
        SpotPlugin plugin = (SpotPlugin) getPlugin();
        if (plugin != null)
            settings = plugin.getCache();

        // The binder is new with each fragment instance, but the ViewModel comes from
        // ViewModelProvider and is kept across configuration changes.
        settingsBinder = new SpotSettings.SettingsViewBinder(getActivity());
        viewModel = new ViewModelProvider(this,
                                            new ViewModelProvider.AndroidViewModelFactory(
                                                                              MfrApplication.getInstance()))
            .get(SpotSettings.SettingsViewModel.class);
        // Only a fresh start loads the persisted values. After recreation the Bundle holds the
        // user's unsaved edits, and those take precedence.
        if (savedInstanceState == null)
            viewModel.applySettings(settings);
        else
            viewModel.restoreState(savedInstanceState);
    }

    //************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate fragment layout.
        View view = inflater.inflate(LayoutIds.spotSettingsFragment, container, false);
        // bindViews needs the viewModel and settings prepared in onCreate, which runs before
        // onCreateView.
        settingsBinder.bindViews(settings,
                                 viewModel,
                                 view.findViewById(ViewIds.settingsPanel),
                                 inflater);

        // Return inflater view.
        return view;
    }

    //************************************************************************************************
    // methods optionally implemented by subclass

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
    }
}
