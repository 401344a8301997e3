/*
 * Follows the same lifecycle pattern as the permission-based BasePluginFragment but extends the
 * map library's plugin fragment. onCreate gets the EvChargerPlugin and pops back when it is
 * absent; otherwise it creates the subclass's model through PluginModelFactory and passes it to
 * bindViewModel. There is no restoreState hook. A lazily cached error handler that wraps
 * handleEvent is attached to the model only between onResume and onPause.
 */
package se.evrivik.lib.ev_charger;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.charger.ChargerPluginModel;
import app.charger.PluginModelFactory;
import app.charging.ErrorReporter;

import se.evrivik.lib.enode.ApiException;

public abstract class ChargerPluginFragment<T extends ChargerPluginModel> extends se.evrivik.lib.mapfragment.BasePluginFragment<EvChargerPlugin> {
    protected T viewModel;
    /**
     * Cached so addErrorHandler and removeErrorHandler receive the same object.
     */
    private ErrorReporter.ErrorHandler callback;

    protected abstract Class getModelClass();

    private ErrorReporter.ErrorHandler getCallback() {
        if (callback == null) {
            callback = this::handleEvent;
        }

        return callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EvChargerPlugin plugin = (EvChargerPlugin) getPlugin();

        // With no plugin, viewModel stays null and the lifecycle methods skip the handler.
        if (plugin == null) {
            popToBackStackTag();
        } else {
            final T viewModel = (T) PluginModelFactory.create(this, getModelClass(), plugin);
            this.viewModel = viewModel;

            bindViewModel(viewModel, savedInstanceState);
        }
    }

    protected void bindViewModel(@NonNull T viewModel, @Nullable Bundle savedInstanceState) {
        // Do nothing.
    }

    protected boolean handleEvent(@NonNull ApiException error) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel != null) viewModel.removeErrorHandler(getCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) viewModel.addErrorHandler(getCallback());
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        Fragment parent = getParentFragment();
        FragmentManager result = null;

        // Recurses up while parents are ChargerPluginFragment; the topmost one falls back to the
        // superclass manager.
        if (parent instanceof ChargerPluginFragment) {
            result = ((ChargerPluginFragment) parent).getHostFragmentManager();
        } else {
            result = super.getHostFragmentManager();
        }

        return result;
    }
}
