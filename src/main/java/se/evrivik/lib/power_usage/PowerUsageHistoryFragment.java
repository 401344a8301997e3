/*
 * Inflates the history layout and declares its three nested history views for the
 * PowerUsageContainerFragment base: total power, average power and phase-specific power.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with the history views for total, average and phase-specific power.
 */
public class PowerUsageHistoryFragment extends PowerUsageContainerFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(PowerUsageLayouts.historyFragment, container, false);
    }

    @Override
    protected List getFragmentSlots() {
        List slots = new ArrayList();
        slots.add(new PowerUsageContainerFragment.FragmentSlot(PowerUsageIds.historyTotalPower, "historyTotalPower", 5));
        slots.add(new PowerUsageContainerFragment.FragmentSlot(PowerUsageIds.historyAveragePower, "historyAveragePower", 6));
        slots.add(new PowerUsageContainerFragment.FragmentSlot(PowerUsageIds.historyPhaseSpecific, "historyPhaseSpecific", 7));
        return slots;
    }
}
