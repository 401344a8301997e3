/*
 * Base class for the energy usage screens. onCreate resolves the fragment's plugin. onViewCreated
 * then gets the view model through getViewModel and passes it, with the view, to bindViewModel.
 * Subclasses override those two hooks, and because onViewCreated calls getViewModel virtually, an
 * override decides which model every binding receives.
 */
package app.energy.ui;

import android.os.Bundle;
import android.view.View;

import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import viewmodel.UsageViewModel;
import viewmodel.ViewModels;

public abstract class BaseEnergyUsageFragment extends BasePluginFragment<EnergyUsagePlugin> {

    protected EnergyUsagePlugin plugin;
    private UsageViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.plugin = (EnergyUsagePlugin) getPlugin();

        if (plugin == null) {
            popToBackStackTag();
        }
    }

    protected void bindViewModel(View view, UsageViewModel viewModel) {
    }

    protected UsageViewModel getViewModel() {

        // Created on first use and cached, so every later call in this fragment returns the same
        // instance.
        if (viewModel == null) {
            viewModel = (UsageViewModel) ViewModels.get(this, UsageViewModel.class, plugin);
        }
        return viewModel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        bindViewModel(view, getViewModel());
    }
}
