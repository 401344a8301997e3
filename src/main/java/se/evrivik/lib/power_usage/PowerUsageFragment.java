/*
 * Shows dongle details for the power usage plugin in five text views, fed from a
 * FacilityListViewModel. onCreate looks up the plugin; if there is none it pops the back stack and
 * leaves viewModel null, which makes onViewCreated return before binding anything. Otherwise the
 * facility list LiveData is observed with the view lifecycle owner, and each emitted map updates
 * the views for the keys it contains.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.power_usage.viewmodel.FacilityListViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Shows the information reported by a facility's dongle.
public class PowerUsageFragment
        extends BasePluginFragment<PowerUsagePlugin>
{
    private FacilityListViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PowerUsagePlugin plugin = (PowerUsagePlugin) getPlugin();
        if (plugin == null)
        {
            // No view model is created here, so the later lifecycle steps check viewModel for
            // null.
            popToBackStackTag();
        }
        else
        {
            viewModel = PowerUsageViewModels.createForFragment(this, FacilityListViewModel.class, plugin);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(PowerUsageLayouts.powerUsageFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel == null)
        {
            return;
        }
        final TextView modelView = (TextView) view.findViewById(PowerUsageIds.model);
        final TextView ipView = (TextView) view.findViewById(PowerUsageIds.ipAddress);
        final TextView startupView = (TextView) view.findViewById(PowerUsageIds.startupTime);
        final TextView firmwareView = (TextView) view.findViewById(PowerUsageIds.firmware);
        final TextView firmwareAvailableView = (TextView) view.findViewById(PowerUsageIds.firmwareAvailable);
        // Observing with getViewLifecycleOwner ties the subscription to this view, so a recreated
        // view registers its own observer and the old one stops with the old view.
        viewModel.getFacilityList().observe(getViewLifecycleOwner(), new Observer<EnumMap>()
        {
            @Override
            public void onChanged(EnumMap info)
            {
                // The raw EnumMap is cast to its expected entry type; keys absent from a map leave
                // the matching view's text unchanged.
                for (Map.Entry<PowerUsageMonitor.DongleInfoKey, CharSequence> entry : ((Set<Map.Entry<PowerUsageMonitor.DongleInfoKey, CharSequence>>) info.entrySet()))
                {
                    switch (entry.getKey())
                    {
                        case Model:
                            modelView.setText(entry.getValue());
                            break;
                        case IpAddress:
                            ipView.setText(entry.getValue());
                            break;
                        case StartupTime:
                            startupView.setText(entry.getValue());
                            break;
                        case Firmware:
                            firmwareView.setText(entry.getValue());
                            break;
                        case FirmwareAvailable:
                            firmwareAvailableView.setText(entry.getValue());
                            break;
                        default:
                            // Every current DongleInfoKey constant has a case above, so this
                            // branch only logs keys that have no matching view.
                            Logger2.log(String.format(Locale.US, "Unhandled dongle info: %s", entry.getKey()));
                            break;
                    }
                }
            }
        });
    }
}
