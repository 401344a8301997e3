package se.evrivik.lib.ev_charger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import app.charger.ChargingViewModelBase;

/**
 * Hosts either the link page or the charging time settings page.
 */
public class ChargerHostFragment2 extends ChargerPluginFragment<ChargingViewModelBase>
        implements FragmentResultListener {

    public static final String TAG = "se.evrivik.lib.ev_charger.s";

    /**
     * Shows the link page unless it is already present.
     */
    private void showLinkFragment(FragmentManager fm) {

        //  Test if the link fragment is present.
        String  tag = ChargerTimeFragment.KEY_PREFIX;

        if( fm.k0(tag) != null) {
            return;
        }

        Fragment fragment = new ChargerTimeFragment();

        Bundle  fargs = new Bundle();

        fargs.putString( "se.evrivik.lib.mfr.PluginId", viewModel.getPlugin().getId());
        fragment.Z1( fargs);
        FragmentTransaction trs = fm.n().h(tag);

        trs.s( ViewIds.viewIdLowerX0, fragment, tag);
        trs.j();
    }

    /**
     * Shows the settings page unless it is already present.
     */
    private void showSettingsFragment(FragmentManager fm) {

        //  Test if the settings fragment is present.
        String  tag = ChargingTimeFragment.BASE_NAME;

        if( fm.k0(tag) != null) {
            return;
        }

        Fragment fragment = new ChargingTimeFragment();

        Bundle  args = new Bundle();

        args.putString( "se.evrivik.lib.mfr.PluginId", viewModel.getPlugin().getId());
        fragment.Z1(args);
        FragmentTransaction trs = fm.n().h(tag);

        trs.s( ViewIds.viewIdLowerX0, fragment, tag);
        trs.j();
    }

    /**
     * Registers this class as a listener for results of the link page.
     */
    private void registerListener() {

        J().setFragmentResultListener( ChargerTimeFragment.REQUEST_RESULT_KEY, q0(), this);
    }

    /**
     * Displays the required fragment according to the linkage status.
     */
    private void updateContent() {

        boolean isLinked = Boolean.TRUE.equals(viewModel.getEnabled().getValue());

        FragmentManager fm  = J();

        if( isLinked) {

            viewModel.setSettingsShown(true);

            showSettingsFragment(fm);
        }
        else {
            showLinkFragment(fm);
        }
    }

    @NonNull
    @Override
    protected Class<ChargingViewModelBase> getModelClass() {
        return ChargingViewModelBase.class;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View    v   = inflater.inflate(LayoutIds.layoutIdLowerO, container, false);

        updateContent();

        return v;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

        if( ChargerTimeFragment.REQUEST_RESULT_KEY.equals( requestKey)) {

            updateContent();
        }
    }

    @Override
    public void j1() {
        super.j1();

        //  Listen for results of the link page.
        registerListener();
    }
}
