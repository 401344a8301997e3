/*
 * Hosts the realtime and history views of a power-usage scene, plus a percent readout of total
 * power. onCreate builds a PowerUsageViewModel for the base's plugin and restores the selected
 * mode. onViewCreated binds the facility and power LiveData and wires two bar buttons that switch
 * between the nested containers and record the mode. onSaveInstanceState writes that mode back.
 * Total-power samples arrive through one cached listener, added in showUsage and removed in
 * onPause. Without a plugin no view model exists and the view wiring is skipped.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.lifecycle.Observer;
import energy.FacilityEntry;
import se.evrivik.lib.mfr.widget.WidgetSceneBarButton;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

/**
 * Scene fragment with nested realtime and history views.
 */
public class PowerUsageSceneFragment extends PowerUsageContainerFragment {
    private PowerUsageMonitor.PowerUsageListener sampleListener;
    private WidgetSceneBarButton realtimeButton;
    private WidgetSceneBarButton historyButton;
    private TextView valueText;
    private ImageView image;
    private PowerUsageViewModel viewModel;
    private final String sceneNameKey = "selectedSceneName";

    /**
     * Maps a reading onto 0..100 as (value + 100) * 2, clamped. For example, -50 gives 100, -65
     * gives 70, and -100 or lower gives 0.
     */
    private double toPercent(double value) {
        return Math.min(Math.max((value + 100.0) * 2.0, 0.0), 100.0);
    }

    /**
     * The listener is created once and reused, so removeTotalListener in onPause receives the same
     * instance that showUsage added.
     */
    private PowerUsageMonitor.PowerUsageListener getSampleListener() {
        if (sampleListener == null) {
            sampleListener = new PowerUsageMonitor.PowerUsageListener() {
                @Override
                public void onUsage(PowerUsageMonitor.Phase phase, PowerUsageMonitor.UsageSnapshot sample) {
                    if (sample.source == PowerUsageMonitor.UsageSnapshot.DataSource.STALE) {
                        showStaleValue();
                    } else {
                        showValue(sample.powerValue);
                    }
                }
            };
        }
        return sampleListener;
    }

    /**
     * Precondition: the container id must exist under root, or the lookup of its icon child fails.
     */
    private static ImageView findImageView(View root, int containerId) {
        View container = root.findViewById(containerId);
        View imageView = container.findViewById(PowerUsageIds.icon);
        return (ImageView) imageView;
    }

    private void showStaleValue() {
        if (valueText != null) {
            valueText.setText(PowerUsageStrings.staleValue);
        }
        if (image != null) {
            // Level 101 lies just above the 0..100 range that showValue produces, so a stale
            // reading gets a level that no percentage can reach.
            image.setImageLevel(101);
        }
    }

    private void showValue(double value) {
        double percent = toPercent(value);
        // valueText and image are only set in onViewCreated, so samples that arrive earlier leave
        // the views untouched.
        if (valueText != null) {
            valueText.setText(getString(PowerUsageStrings.percentValue, percent));
        }
        if (image != null) {
            // The cast truncates, so 70.9 percent gives level 70.
            image.setImageLevel((int) percent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // plugin comes from the base class. When it is null, viewModel stays null, and
        // onSaveInstanceState and onViewCreated then skip their work.
        if (plugin == null) {
            return;
        }
        viewModel = PowerUsageViewModels.createForFragment(this, PowerUsageViewModel.class, plugin);
        // Only a re-created fragment restores the mode; a fresh one keeps the mode the view model
        // starts with.
        if (savedInstanceState != null) {
            PowerUsageViewModel.ViewMode mode = PowerUsageViewModel.ViewMode.parse(
                    savedInstanceState.getString("selectedSceneName"));
            viewModel.setMode(mode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(PowerUsageLayouts.sceneFragment, container, false);
    }

    @Override
    protected View findContentView(View root) {
        return root.findViewById(PowerUsageIds.content);
    }

    @Override
    protected Map getLinkIconMap(View root) {
        Map map = new HashMap();
        map.put(findImageView(root, PowerUsageIds.totalPowerMeter),
                PowerUsagePlugin.InfoType.TOTAL_POWER_METER);
        map.put(findImageView(root, PowerUsageIds.phaseLoad),
                PowerUsagePlugin.InfoType.PHASE_LOAD);
        map.put(findImageView(root, PowerUsageIds.historyTotalPower),
                PowerUsagePlugin.InfoType.HISTORY);
        map.put(findImageView(root, PowerUsageIds.historyAveragePower),
                PowerUsagePlugin.InfoType.HISTORY);
        map.put(findImageView(root, PowerUsageIds.historyPhaseSpecific),
                PowerUsagePlugin.InfoType.HISTORY);
        return map;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in showUsage; it is skipped when no model is available.
        PowerUsageMonitor model = getUsageModel();
        if (model != null) {
            model.removeTotalListener(getSampleListener());
        }
    }

    @Override
    protected void showUsage(PowerUsageMonitor model) {
        // Adds the cached listener after the base has shown the model, so the percent readout gets
        // total samples until onPause removes it.
        super.showUsage(model);
        model.addTotalListener(getSampleListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            // The mode is saved under the same key that onCreate reads, so its name must
            // round-trip through ViewMode.parse.
            outState.putString("selectedSceneName", viewModel.getMode().name());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No view model means no plugin, so the facility row, readout and mode buttons are left
        // unbound.
        if (viewModel == null) {
            return;
        }
        final View staleView = view.findViewById(PowerUsageIds.facilityRow);
        final TextView nameView = (TextView) view.findViewById(PowerUsageIds.facilityName);
        valueText = (TextView) view.findViewById(PowerUsageIds.valueText);
        image = (ImageView) view.findViewById(PowerUsageIds.valueImage);
        // Show the facility name; its row is hidden when there is none.
        viewModel.getFacilities2().observe(getViewLifecycleOwner(), new Observer<FacilityEntry>() {
            @Override
            public void onChanged(FacilityEntry facility) {
                String name = null;
                if (facility != null) {
                    name = facility.getAddress();
                    staleView.setVisibility(View.VISIBLE);
                } else {
                    staleView.setVisibility(View.GONE);
                }
                nameView.setText(name);
            }
        });
        // Pass values on, except 999 while no facility is set.
        viewModel.getPower().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // For example, 999 with no facility is dropped, while 999 with a facility, or any
                // other value, reaches setFuseValue. The Integer is unboxed here, so the LiveData
                // must not emit null.
                if (value.intValue() != 999 || viewModel.getFacilities2().getValue() != null) {
                    setFuseValue(value);
                }
            }
        });
        realtimeButton = (WidgetSceneBarButton) view.findViewById(PowerUsageIds.realtimeButton);
        historyButton = (WidgetSceneBarButton) view.findViewById(PowerUsageIds.historyButton);
        final View realtimeView = view.findViewById(PowerUsageIds.realtimeContainer);
        final View historyView = view.findViewById(PowerUsageIds.historyContainer);
        // One listener serves both buttons and tells them apart by view id. Each branch sets the
        // view model's mode before updating selection and visibility, so the saved mode matches
        // what is shown.
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == PowerUsageIds.realtimeButton) {
                    viewModel.setMode(PowerUsageViewModel.ViewMode.REAL_TIME);
                    realtimeButton.setSelected(true);
                    historyButton.setSelected(false);
                    historyView.setVisibility(View.GONE);
                    realtimeView.setVisibility(View.VISIBLE);
                } else if (view.getId() == PowerUsageIds.historyButton) {
                    viewModel.setMode(PowerUsageViewModel.ViewMode.HISTORY);
                    historyButton.setSelected(true);
                    realtimeButton.setSelected(false);
                    realtimeView.setVisibility(View.GONE);
                    historyView.setVisibility(View.VISIBLE);
                }
            }
        };
        realtimeButton.setOnClickListener(switchListener);
        historyButton.setOnClickListener(switchListener);
        // Clicking the button for the current mode applies its selection and visibility through
        // the same listener, so a restored mode looks exactly like a user's choice. Any other mode
        // leaves both containers as the layout defines them.
        switch (viewModel.getMode()) {
            case REAL_TIME:
                realtimeButton.performClick();
                break;
            case HISTORY:
                historyButton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected List getFragmentSlots() {
        List slots = new ArrayList();
        slots.add(new PowerUsageContainerFragment.FragmentSlot(PowerUsageIds.realtimeContainer,
                "realtime", 14));
        slots.add(new PowerUsageContainerFragment.FragmentSlot(PowerUsageIds.historyContainer,
                "history", 4));
        return slots;
    }
}
