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
        if (this.presenter.hasChanges(settingsStore)) {
            settingsStore.save( MfrApplication.getInstance() );
            return true;
        }
        return false;
    }

    @Override
    public void O0(Bundle savedInstanceState) {
        super.O0(savedInstanceState);

        boolean showContactInfo = true;
        SettingsPlugin plugin = (SettingsPlugin)getPlugin();
        if(plugin != null) {
            showContactInfo = plugin.isShowContactInfo();
            getNavigationHandler().setTitle( plugin.getTitle() );
        }

        this.presenter = new SettingsStore.SettingsPresenter(
                this.D(),
                null,
                null,
                showContactInfo,
                true
        );

        final MfrApplication app = MfrApplication.getInstance();
        this.viewModel = new ViewModelProvider( this, new ViewModelProvider.AndroidViewModelFactory(app)).get(
                SettingsStore.SettingsViewModel.class
        );
        if(savedInstanceState == null) {
            final SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.load( app );
            this.viewModel.setSettings( settingsStore );
        }else{
            this.viewModel.restoreState( savedInstanceState );
        }
    }

    @Override
    public View S0(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View ret = inflater.inflate(R.layout.mfr__common_settings, container, false);

        SettingsStore settingsStore = SettingsStore.getInstance();
        this.presenter.bind(
                settingsStore,
                this.viewModel,
                ret,
                inflater
        );
        return ret;
    }

    @Override
    public void e1() {
        super.e1();
        this.presenter.start();
    }

    @Override
    public void j1() {
        super.j1();
        this.presenter.stop();
    }

    @Override
    public void k1(Bundle outState) {
        super.k1(outState);
        this.viewModel.saveState( outState );
    }
}
