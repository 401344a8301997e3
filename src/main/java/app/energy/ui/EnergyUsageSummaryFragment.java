package app.energy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.List;

import model.UsageEntry;
import viewmodel.UsageViewModel;

public class EnergyUsageSummaryFragment extends BaseEnergyUsageFragment {
    public static final String TAG = "g5.o";

    private boolean standalone;
    private boolean backgroundLight;
    private TextView summaryView;

    @Override
    protected UsageViewModel getViewModel() {
        Fragment parentFragment = X();

        if (parentFragment instanceof BaseEnergyUsageFragment) {

            standalone = false;

            return ((BaseEnergyUsageFragment) parentFragment).getViewModel();

        } else {
            standalone = true;
            return super.getViewModel();
        }
    }

    @Override
    public void O0(Bundle savedInstanceState) {

        super.O0(savedInstanceState);

        Bundle args = I();

        if (args != null)
        {
            backgroundLight = args.getBoolean("se.evrivik.lib.energy_usage.BgLight", false);
        }
    }

    @Override
    protected void bindViewModel(View view, UsageViewModel viewModel) {

        super.bindViewModel(view, viewModel);

        if (standalone) {

            viewModel.getSelectedFacilityId().h(getViewLifecycleOwner(), new Observer<String>() {

                @Override
                public void onChanged(String next) {
                    refreshData();

                }
            });
        }
        viewModel.getUsage().h(getViewLifecycleOwner(), new Observer<List<UsageEntry>>() {

            @Override
            public void onChanged(List<UsageEntry> next) {

                double total = 0;

                if (next != null && !next.isEmpty()) {
                    for (UsageEntry usage : next) {
                        total += usage.getValue();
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
    public void j1() {
        super.j1();

        if (standalone) {
            getViewModel().loadFacilities();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        summaryView = view.findViewById(IdResources.fragmentContainer);

        if (backgroundLight) {

            view.setBackgroundResource(DrawableResources.darkBackground);

            TextView dateLabel = view.findViewById(IdResources.dateLabel);
            dateLabel.setTextColor(getResources().getColor(ColorResources.colorTextLight));
            summaryView.setTextColor(getResources().getColor(ColorResources.colorTextDark));
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
