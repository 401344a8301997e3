/*
 * Shows the summed consumption of the current usage list. Nested inside another energy usage
 * fragment, it shares that parent's view model and leaves loading to the parent. Standing alone,
 * it uses its own model, loads facilities on resume, and reloads usage whenever the selected
 * facility changes. An argument switches it to a dark background with light text.
 */
package app.energy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.List;

import energy.EnergyConsumptionModel;
import viewmodel.UsageViewModel;

public class EnergyUsageSummaryFragment extends BaseEnergyUsageFragment {
    /**
     * Tag under which the main fragment adds this child and looks it up.
     */
    public static final String TAG = "g5.o";

    private boolean standalone;
    private boolean backgroundLight;
    private TextView summaryView;

    /**
     * Also sets standalone as a side effect. The base onViewCreated calls this before
     * bindViewModel, so the flag is set before bindViewModel and onResume read it.
     */
    @Override
    protected UsageViewModel getViewModel() {
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof BaseEnergyUsageFragment) {

            standalone = false;

            return ((BaseEnergyUsageFragment) parentFragment).getViewModel();

        } else {
            standalone = true;
            return super.getViewModel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
        {
            // Defaults to false when absent. The arguments the main fragment builds do not include
            // this key.
            backgroundLight = args.getBoolean("se.evrivik.lib.energy_usage.BgLight", false);
        }
    }

    @Override
    protected void bindViewModel(View view, UsageViewModel viewModel) {

        super.bindViewModel(view, viewModel);

        if (standalone) {

            viewModel.getSelectedFacilityId().observe(getViewLifecycleOwner(), new Observer<String>() {

                @Override
                public void onChanged(String next) {
                    refreshData();

                }
            });
        }
        viewModel.getUsage().observe(getViewLifecycleOwner(), new Observer<List<EnergyConsumptionModel>>() {

            @Override
            public void onChanged(List<EnergyConsumptionModel> next) {

                double total = 0;

                // A null or empty list shows a total of 0. For example, consumptions of 1.5 and
                // 2.0 show 3.5.
                if (next != null && !next.isEmpty()) {
                    for (EnergyConsumptionModel usage : next) {
                        total += usage.getConsumption();
                    }
                }
                summaryView.setText(getString(StringResources.sumFormat, total));
            }
        });
    }

    private void refreshData() {
        getViewModel().loadUsage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutResources.summaryLayout, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (standalone) {
            getViewModel().loadFacilities();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Assigned before super.onViewCreated registers the usage observer that writes to it.
        summaryView = view.findViewById(IdResources.fragmentContainer);

        // The dark background needs light text on both the date label and the total.
        if (backgroundLight) {

            view.setBackgroundResource(DrawableResources.darkBackground);

            TextView dateLabel = view.findViewById(IdResources.dateLabel);
            dateLabel.setTextColor(getResources().getColor(ColorResources.colorTextLight));
            summaryView.setTextColor(getResources().getColor(ColorResources.colorTextLight));
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
