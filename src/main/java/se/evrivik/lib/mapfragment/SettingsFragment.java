/*
 * Shows and saves the settings screen. onCreate builds a presenter and a view model, and fills the
 * view model from the shared store on a fresh start or from the saved bundle after recreation.
 * onCreateView inflates the settings layout and hands it, the store and the view model to the
 * presenter. hasPendingPermissions makes the presenter write into the store and persists the store
 * when that succeeds. Pause and resume are forwarded to the presenter, and the view model's state
 * goes into the outgoing bundle.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import se.evrivik.lib.mfr.plugin.SettingsPlugin;

public class SettingsFragment extends PermissionFragmentBase<SettingsPlugin> {

    private SettingsStore.SettingsPresenter presenter;
    private SettingsStore.SettingsViewModel viewModel;

    @Override
    public boolean hasPendingPermissions() {
        SettingsStore settingsStore = SettingsStore.getInstance();
        // Only when the presenter's save returns true is the whole store persisted and true
        // returned; otherwise false comes back and nothing is written. The presenter is built in
        // onCreate, so this must not run before it.
        if (this.presenter.save(settingsStore)) {
            settingsStore.saveAll( MfrApplication.getInstance() );
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contact info is shown by default when no plugin is attached; a plugin decides it and
        // also sets the page title.
        boolean showContactInfo = true;
        SettingsPlugin plugin = (SettingsPlugin)getPlugin();
        if(plugin != null) {
            showContactInfo = plugin.isShowContactInfo();
            getNavigationHandler().setTitle( plugin.getTitle() );
        }

        this.presenter = new SettingsStore.SettingsPresenter(
                this.getActivity(),
                null,
                null,
                showContactInfo,
                true
        );

        final MfrApplication app = MfrApplication.getInstance();
        this.viewModel = new ViewModelProvider( this, new ViewModelProvider.AndroidViewModelFactory(app)).get(
                SettingsStore.SettingsViewModel.class
        );
        // A null bundle means a fresh start, so values come from the freshly loaded store rather
        // than from saved state.
        if(savedInstanceState == null) {
            final SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.loadAll( app );
            this.viewModel.loadValues( settingsStore );
        }else{
            this.viewModel.restoreState( savedInstanceState );
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View ret = inflater.inflate(R.layout.mfr__common_settings, container, false);

        SettingsStore settingsStore = SettingsStore.getInstance();
        this.presenter.createView(
                settingsStore,
                this.viewModel,
                ret,
                inflater
        );
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.viewModel.saveState( outState );
    }
}
