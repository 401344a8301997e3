/*
 * Hosts the energy usage start screen: a button that launches the plugin, and a child summary
 * fragment in the layout's fragment container. On resume it loads facilities, and its facilities
 * observer then asks the view model to load usage. The child shows that usage because it reuses
 * this fragment's view model. The child is created through the plugin and added in one
 * transaction, which is committed only when something was added.
 */
package app.energy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import java.util.List;

import energy.FacilityEntry;
import se.evrivik.lib.mapfragment.MfrApplication;
import viewmodel.UsageViewModel;

public class EnergyUsageMainFragment extends BaseEnergyUsageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutResources.mainLayout, null, false);
    }

    @Override
    public void onResume() {

        super.onResume();

        getViewModel().loadFacilities();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Button actionButton = view.findViewById(IdResources.actionButton);

        if (actionButton != null) {

            // The button label formats the plugin's title into the button string.
            actionButton.setText(getString(StringResources.buttonLabel, plugin.getTitle()));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the plugin through the application's data store with an empty
                    // argument bundle.
                    MfrApplication.getInstance().getDataStore().launch(plugin, new Bundle());
                }
            });
        }

        final UsageViewModel viewModel = getViewModel();

        viewModel.getFacilities().observe(getViewLifecycleOwner(), new Observer<List<FacilityEntry>>() {
            @Override
            public void onChanged(List<FacilityEntry> facilities) {

                // Fetch updated usage when facilities finish loading

                viewModel.loadUsage();
            }
        });

        // Child fragments belong to this fragment's own manager and are restored with it after
        // recreation. The tag lookup therefore stops a second summary from being added.
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        attachFragmentContainer(view, fragmentManager, transaction);

        // A transaction with nothing added is not committed.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * Adds nothing if a fragment with the tag already exists or if the plugin returns no fragment
     * for the view type. Otherwise the new fragment gets the plugin ID and view type as arguments
     * and is handed to the callback, which decides where it goes.
     */
    private void addFragmentIfAbsent(FragmentManager fragmentManager, String tag, int viewType, FragmentCallback callback) {

        if (fragmentManager.findFragmentByTag(tag) == null) {

            Bundle args = new Bundle();
            args.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
            args.putInt("view_type", viewType);

            Fragment fragment = plugin.createFragment(viewType);

            if (fragment != null) {

                fragment.setArguments(args);

                if (callback != null) {
                    callback.onFragmentReady(fragment);
                }
            }
        }
    }

    /**
     * Adds the child only when the layout has the fragment container. The summary is requested
     * with view type 2 and added to the caller's transaction under its own tag.
     */
    public void attachFragmentContainer(View view, FragmentManager fragmentManager, FragmentTransaction transaction) {

        ViewGroup container = view.findViewById(IdResources.fragmentContainer);

        if (container != null) {

            addFragmentIfAbsent(fragmentManager, EnergyUsageSummaryFragment.TAG,2,
                    new FragmentCallback() {
                        @Override
                        public void onFragmentReady(Fragment fragment) {
                            transaction.add(IdResources.fragmentContainer, fragment, EnergyUsageSummaryFragment.TAG);
                        }
                    });
        }
    }

    /**
     * Receives a newly created fragment before it is attached anywhere.
     */
    public interface FragmentCallback {
        public void onFragmentReady(Fragment fragment);
    }
}
