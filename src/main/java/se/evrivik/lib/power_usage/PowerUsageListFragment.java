/*
 * Screen that hosts child fragments for a power display. onCreate builds a PowerUsageViewModel
 * only when a plugin is present, and onViewCreated then observes its power value to update the
 * fuse display. onViewCreated also hides the idG view when the plugin has no helpers.
 * getFragmentSlots declares the child slots and adds the helper list slot under the same
 * hasHelperPlugins test, so the hidden view and the missing slot stay in step.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

/** Shows the total power meter, the phase load and, if there are any, the helper plugins. */
public class PowerUsageListFragment extends PowerUsageContainerFragment {
  //==============================================================================================
  // Fields
  //==============================================================================================
  private PowerUsageViewModel viewModel;

  //==============================================================================================
  // Methods
  //==============================================================================================
  private boolean hasHelperPlugins() {
    // False when the plugin is null, getHelpers() returns null, or the helper collection is empty.
    return plugin != null && plugin.getHelpers() != null && !plugin.getHelpers().isEmpty();
  }

  //==============================================================================================
  // Fragment overrides
  //==============================================================================================

  @Override
  public void onCreate(@Nullable final Bundle savedState) {
    super.onCreate(savedState);

    // Without a plugin viewModel stays null, and onViewCreated then skips the power observer.
    if(plugin == null) {
      return;
    }

    viewModel = PowerUsageViewModels.createForFragment(this, PowerUsageViewModel.class, plugin);
  }

  @Nullable
  @Override
  public View onCreateView(
    @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedState) {
    
    return inflater.inflate(PowerUsageLayouts.layoutK, container, false);
  }

  @Override
  protected View findContentView(@NonNull final View view) {
    return view.findViewById(PowerUsageIds.idLowerN0);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedState) {
    super.onViewCreated(view, savedState);

    if (viewModel != null) {
      // Observing with the view lifecycle owner detaches the observer when the view is destroyed,
      // so a recreated view does not collect duplicate observers.
      viewModel.getPower().observe(getViewLifecycleOwner(), new Observer<Integer>() {
        @Override
        public void onChanged(final Integer mode) {
          // Mode 999 is only shown once the facilities are known.
          if (mode == 999 &&
            viewModel.getFacilities2().getValue() == null) {
            return;
          }

          setFuseValue(mode);
        }
      });
    }

    // Collapses the idG view when there are no helpers; the null check covers layouts without that
    // id.
    if (!hasHelperPlugins()) {
      final var v = view.findViewById(PowerUsageIds.idG);
      if (v != null) {
        v.setVisibility(View.GONE);
      }
    }
  }

  //==============================================================================================
  // PowerUsageContainerFragment overrides
  //==============================================================================================
  @Override
  protected List getFragmentSlots() {
    final var fragmentInfos = new ArrayList<>();

    // Each slot pairs a container id with a tag and a number; the meter and phase load slots are
    // always added, in this order.
    fragmentInfos.add(new FragmentSlot(PowerUsageIds.idE0, "totalPowerMeter", 2));
    fragmentInfos.add(new FragmentSlot(PowerUsageIds.idZ, "phaseLoad", 3));
    
    if(hasHelperPlugins()) {
      fragmentInfos.add(new FragmentSlot(PowerUsageIds.idF, "helperPluginList", 9));
    }
    
    return fragmentInfos;
  }

}
