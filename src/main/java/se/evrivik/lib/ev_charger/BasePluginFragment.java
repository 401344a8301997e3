/*
 * Provides a generic base for permission-aware charger screens. On creation it fetches the
 * EvChargerPlugin; with no plugin it pops back to the back-stack tag. Otherwise it builds a view
 * model of the subclass's class through PluginModelFactory, then runs the bindViewModel and
 * restoreState hooks in that order. While resumed, one cached error handler is registered with the
 * view model so handleEvent sees reported ApiExceptions, and onPause removes that same instance.
 * getHostFragmentManager climbs through parent plugin fragments, so nested screens share the
 * outermost host manager.
 */
package se.evrivik.lib.ev_charger;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.charging.ErrorReporter;

import se.evrivik.lib.mapfragment.PermissionFragmentBase;

public abstract class BasePluginFragment<T extends app.charger.ChargerPluginModel> extends PermissionFragmentBase<EvChargerPlugin> {
    protected T viewModel;
    /**
     * Created lazily once and reused, so onPause removes the exact handler object that onResume
     * added; a new method reference would be a different object each time.
     */
    private ErrorReporter.ErrorHandler callback;

    /**
     * Handed to PluginModelFactory in onCreate, and the created model is cast to T, so it must
     * name a T type.
     */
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

        // Without a plugin no model is made and viewModel stays null, which the null checks in
        // onPause and onResume rely on.
        if (plugin == null) {
            popToBackStackTag();
        } else {
            final T viewModel = (T) app.charger.PluginModelFactory.create(
                    this, getModelClass(), plugin);
            this.viewModel = viewModel;

            // Binding runs before restoring, so restoreState receives a model the subclass has
            // already wired.
            bindViewModel(viewModel, savedInstanceState);
            restoreState(viewModel, savedInstanceState);
        }
    }

    protected void bindViewModel(@NonNull T viewModel, @Nullable Bundle savedInstanceState) {
        // Do nothing.
    }

    protected void restoreState(T viewModel, @Nullable Bundle savedInstanceState) {
        // Do nothing.
    }

    /**
     * Returns false by default; subclasses override it to react to errors reported through the
     * view model.
     */
    protected boolean handleEvent(@NonNull se.evrivik.lib.enode.ApiException error) {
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

        if (parent instanceof ChargerPluginFragment) {
            result = ((ChargerPluginFragment) parent).getHostFragmentManager();
        } else if (parent instanceof BasePluginFragment) {
            result = ((BasePluginFragment) parent).getHostFragmentManager();
        } else {
            result = super.getHostFragmentManager();
        }

        return result;
    }
}
