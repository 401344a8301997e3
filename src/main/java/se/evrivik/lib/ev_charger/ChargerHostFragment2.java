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

        if( fm.findFragmentByTag(tag) != null) {
            return;
        }

        Fragment fragment = new ChargerTimeFragment();

        Bundle  fargs = new Bundle();

        fargs.putString( "se.evrivik.lib.mfr.PluginId", viewModel.getPlugin().getId());
        fragment.setArguments( fargs);
        FragmentTransaction trs = fm.beginTransaction().addToBackStack(tag);

        trs.replace( ViewIds.viewIdLowerX0, fragment, tag);
        trs.commit();
    }

    /**
     * Shows the settings page unless it is already present.
     */
    private void showSettingsFragment(FragmentManager fm) {

        //  Test if the settings fragment is present.
        String  tag = ChargingTimeFragment.BASE_NAME;

        if( fm.findFragmentByTag(tag) != null) {
            return;
        }

        Fragment fragment = new ChargingTimeFragment();

        Bundle  args = new Bundle();

        args.putString( "se.evrivik.lib.mfr.PluginId", viewModel.getPlugin().getId());
        fragment.setArguments(args);
        FragmentTransaction trs = fm.beginTransaction().addToBackStack(tag);

        trs.replace( ViewIds.viewIdLowerX0, fragment, tag);
        trs.commit();
    }

    /**
     * Registers this class as a listener for results of the link page.
     */
    private void registerListener() {

        getChildFragmentManager().setFragmentResultListener( ChargerTimeFragment.REQUEST_RESULT_KEY, getViewLifecycleOwner(), this);
    }

    /**
     * Displays the required fragment according to the linkage status.
     */
    private void updateContent() {

        boolean isLinked = Boolean.TRUE.equals(viewModel.getEnabled().getValue());

        FragmentManager fm  = getChildFragmentManager();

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
        if (viewModel == null) return null;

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
    public void onResume() {
        super.onResume();
        if (viewModel == null) return;

        //  Listen for results of the link page.
        registerListener();
    }
}
