/*
 * Lists the facilities that the settings view model loads, keeps one row per facility in a
 * container, and opens a facility's settings screen when a row is tapped. Each emission of the
 * facility LiveData is merged into the rows through a fresh FacilityRowBinder, which inflates,
 * rebinds or removes rows and then attaches click listeners to the rows it touched. When the first
 * emission holds exactly one facility and no rows exist yet, that facility's settings open
 * directly and singleFacilityShortcut is set. The flag is saved with the instance state, and when
 * the view is rebuilt it makes the fragment save its setting and leave at once.
 */
package se.evrivik.lib.power_usage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.media.FragmentIds;
import energy.FacilityEntry;
import util.CollectionUtils;
import se.evrivik.lib.mapfragment.DotsActivityIndicator;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.power_usage.viewmodel.FacilitySettingsViewModel2;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

public class PowerUsageSettingsFragment extends PermissionFragmentBase<PowerUsagePlugin> {
  /**
   * Request code that onActivityResult matches for the facility settings screen; it is used only
   * when the settings open for a result, not in shortcut mode.
   */
  private static final int requestOpenSettings = FragmentIds.forName("se.evrivik.lib.power_usage.PowerUsageSettingsFragment.OpenFacilitySettings");
  /**
   * Facilities currently shown as rows; each new emission is merged against this list by
   * CollectionUtils.merge.
   */
  private final List currentFacilities = new ArrayList<>();
  private PowerUsageSetting.PowerUsageSettingView facilityAdapter;
  private FacilitySettingsViewModel2 viewModel;
  /**
   * Set once the lone facility's settings were opened directly; it stops later emissions from
   * reopening them and, after recreation, closes this screen.
   */
  private boolean singleFacilityShortcut;

  /**
   * Builds the arguments the settings screen reads (plugin id, title and facility id) and shows
   * it. In shortcut mode no result is requested, so onActivityResult never sees this request code
   * for that screen.
   */
  private void openFacilitySettings(FacilityEntry facility) {
    final Bundle arg = new Bundle();

    arg.putInt("view_type", 10);
    arg.putString("se.evrivik.lib.mfr.PluginId", viewModel.getPlugin().getPluginId());
    arg.putString("se.evrivik.lib.mfr.HeaderFragment.Title", getString(PowerUsageStrings.facilitySettingsTitle));
    arg.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.FacilityId", facility.getFacilityId());

    if (singleFacilityShortcut) {
      showWidget(arg);
    } else {
      showWidgetForResult(requestOpenSettings, arg);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == requestOpenSettings) {
      // A result code of -2 from the settings screen completes this screen only if the current
      // settings save and apply; then the target fragment gets RESULT_OK with no data and this
      // fragment pops itself. Any other result code leaves the list open.
      if (resultCode == -2 && hasPendingPermissions()) {
        final Fragment target = getTargetFragment();
        if (target != null) {
          target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        popToBackStackTag();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean hasPendingPermissions() {
    if (viewModel == null) {
      return true;
    }
    if (facilityAdapter.saveSetting(viewModel.getSource())) {
      return viewModel.applyFacility();
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without a plugin the fragment pops itself and leaves viewModel null, which onCreateView,
    // hasPendingPermissions and onSaveInstanceState each check.
    PowerUsagePlugin monitor = (PowerUsagePlugin) getPlugin();
    if (monitor == null) {
      popToBackStackTag();
      return;
    }
    facilityAdapter = new PowerUsageSetting.PowerUsageSettingView(getContext());
    viewModel = PowerUsageViewModels.createForFragment(this, FacilitySettingsViewModel2.class, monitor);
    // The shortcut flag and the edited setting values are restored before the view is built, so
    // onCreateView can act on the flag.
    if (savedInstanceState != null) {
      singleFacilityShortcut = savedInstanceState.getBoolean("se.evrivik.lib.power_usage.PowerUsageSettingsFragment.SingleFacilityShortcutMode");

      viewModel.restoreState(savedInstanceState);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container);
    // A null view model means onCreate returned early; the bare layout is returned with no
    // observers.
    if (viewModel == null) {
      return root;
    }
    View resultView = root.findViewById(PowerUsageIds.content);
    TextView messageView = root.findViewById(PowerUsageIds.message);
    ViewGroup facilityList = root.findViewById(PowerUsageIds.facilityList);

    viewModel.getFacilities().observe(getViewLifecycleOwner(), new Observer<List>() {
      @Override
      public void onChanged(List facilities) {
        facilityAdapter.populateChoices(facilities);
        // The shortcut is taken only when no rows exist yet and the list has a single facility;
        // the flag keeps repeated single-item emissions from opening the settings again.
        if ((facilityList.getChildCount() == 0) && (facilities != null) && (facilities.size() == 1)) {
          if (!singleFacilityShortcut) {
            singleFacilityShortcut = true;
            openFacilitySettings((FacilityEntry) facilities.get(0));
          }
        } else if ((facilities == null) || facilities.isEmpty()) {
          facilityList.removeAllViews();
        } else {
          // A new binder per emission, so its added and updated lists hold only the rows changed
          // in this merge; listeners are attached only when merge reports a change.
          FacilityRowBinder binder = new FacilityRowBinder(facilityList, inflater);
          if (CollectionUtils.merge(currentFacilities, facilities, binder)) {
            binder.applyClickListeners();
          }
        }
      }
    });


    final DotsActivityIndicator activityIndicator = root.findViewById(PowerUsageIds.activityIndicator);
    viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean isLoading) {
        // A null loading value counts as not loading.
        boolean loading = isLoading != null && isLoading;
        activityIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);

        messageView.setText(loading ? PowerUsageStrings.loadingFacilities : PowerUsageStrings.noFacilities);
        // Visibility follows the current facilities value, not the loading flag: with at least one
        // facility the content shows and the message hides, otherwise the message shows the
        // loading or no-facilities text.
        List list = (List) viewModel.getFacilities().getValue();
        boolean hasFacilities = list != null && !list.isEmpty();

        messageView.setVisibility(hasFacilities ? View.GONE : View.VISIBLE);
        resultView.setVisibility(hasFacilities ? View.VISIBLE : View.GONE);
      }
    });

    facilityAdapter.bindView(viewModel.getSource(), viewModel, root.findViewById(PowerUsageIds.content), inflater);
    // In restored shortcut mode the lone facility's settings were already opened, so this screen
    // saves its setting, ignores the returned value and pops itself.
    if (singleFacilityShortcut) {
      hasPendingPermissions();
      popToBackStackTag();
    }
    return root;
  }

  protected View inflateLayout(LayoutInflater inflater, ViewGroup root) {
    return inflater.inflate(PowerUsageLayouts.settingsFragment, root, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved so that a recreated fragment knows the shortcut was already taken.
    outState.putBoolean("se.evrivik.lib.power_usage.PowerUsageSettingsFragment.SingleFacilityShortcutMode", singleFacilityShortcut);
    if (viewModel != null) {
      viewModel.saveState(outState);
    }
  }

  /**
   * Receives CollectionUtils.merge callbacks for one emission and turns them into row views tagged
   * with their FacilityEntry; rows are found again by tag, so a tag must equal the entry passed
   * in.
   */
  private class FacilityRowBinder implements CollectionUtils.ChangeListener {
    private final ArrayList addedViews = new ArrayList<>();
    private final ArrayList updatedViews = new ArrayList<>();
    // Layout components.
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private View.OnClickListener clickListener;

    FacilityRowBinder(ViewGroup container, LayoutInflater inflater) {
      this.container = container;
      this.inflater = inflater;
    }

    /**
     * Returns the not-set text when the threshold value is 0. Otherwise it converts the threshold
     * to watts for the given fuse and formats it as watts below 1000 or as kilowatts from 1000 up,
     * so 2300 W is passed as 2.3, in both cases together with the raw threshold. The alarm flag
     * picks the on or off wrapper text.
     */
    private String describeUsage(FacilityEntry facility, PowerUsageFacilitySettings settings, int fuseValue) {
      int threshold = settings.powerThreshold.getValue();
      if (threshold == 0) {
        return getString(PowerUsageStrings.notSet);
      }
      double thresholdWatts = settings.percentToPower(fuseValue);

      String thresholdValue;
      if (thresholdWatts < 1000) {
        thresholdValue = getString(PowerUsageStrings.thresholdWatts, threshold, thresholdWatts);
      } else {
        thresholdValue = getString(PowerUsageStrings.thresholdKilowatts, threshold, thresholdWatts / 1000.0);
      }

      if (settings.powerThresholdAlarm.getValue()) {
        return getString(PowerUsageStrings.thresholdAlarmOn, thresholdValue);
      } else {
        return getString(PowerUsageStrings.thresholdAlarmOff, thresholdValue);
      }
    }

    /**
     * Created lazily and shared by all rows of this binder; a tap opens the settings of the
     * FacilityEntry stored as the row's tag.
     */
    private View.OnClickListener getClickListener() {
      if (clickListener == null) {
        clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof FacilityEntry) {
              openFacilitySettings((FacilityEntry) tag);
            }
          }
        };
      }
      return clickListener;
    }

    private void bindRow(View convertView, FacilityEntry facility) {
      TextView facilityNameView = convertView.findViewById(PowerUsageIds.facilityName);

      facilityNameView.setText(facility.getAddress());

      PowerUsageFacilitySettings settings = viewModel.createFacilityUsage(facility);
      TextView fuseView = convertView.findViewById(PowerUsageIds.fuse);

      // fuseValue stays 0 when neither the facility nor the stored fuse setting gives one, and
      // describeUsage receives that 0. A fuse other than 999 comes from the facility itself; for
      // 999 the stored fuse setting text is shown and parsed instead.
      int fuseValue = 0;
      if (facility.getFuse() != 999) {
        fuseValue = facility.getFuse();
        fuseView.setText(String.valueOf(fuseValue));
      } else {
        String fuseSettingValue = settings.fuse.getValue();
        if (TextUtils.isEmpty(fuseSettingValue)) {
          fuseView.setText(PowerUsageStrings.notSet);
        } else {
          fuseView.setText(fuseSettingValue);
          fuseValue = Integer.parseInt(fuseSettingValue);
        }
      }

      TextView dongleView = convertView.findViewById(PowerUsageIds.dongle);
      TextView usageView = convertView.findViewById(PowerUsageIds.powerThresholdSummary);
      String dongle = settings.dongle.getValue();
      // Without a dongle both the dongle and the usage summary show the not-set text, so
      // describeUsage runs only when a dongle is set.
      if (TextUtils.isEmpty(dongle)){
        dongleView.setText(PowerUsageStrings.notSet);
        usageView.setText(PowerUsageStrings.notSet);
      } else {
        dongleView.setText(dongle);
        usageView.setText(describeUsage(facility, settings, fuseValue));
      }
    }


    @Override
    public void onAdded(Object item) {
      addRow((FacilityEntry) item);
    }

    @Override
    public boolean hasChanged(Object oldElement, Object newElement) {
      return updateRow((FacilityEntry) oldElement, (FacilityEntry) newElement);
    }

    @Override
    public void onRemoved(Object item) {
      removeRow((FacilityEntry) item);
    }

    @Override
    public boolean isSameItem(Object item1, Object item2) {
      return sameFacility((FacilityEntry) item1, (FacilityEntry) item2);
    }

    /**
     * A facility with no tagged row in the container counts as a different item even if it equals
     * the other one; otherwise plain equality decides.
     */
    public boolean sameFacility(FacilityEntry facility1, FacilityEntry facility2) {
      // Check for UI view.
      View view = container.findViewWithTag(facility1);
      if (view == null) {
        return false;
      }
      return Objects.equals(facility1, facility2);
    }

    /**
     * Rows are appended at the end of the container and tagged before binding, so findViewWithTag
     * can find them later.
     */
    public void addRow(FacilityEntry facility) {
      View convertView = inflater.inflate(PowerUsageLayouts.facilityRow, container, false);
      convertView.setTag(facility);
      container.addView(convertView);
      bindRow(convertView, facility);
      addedViews.add(convertView);
    }

    public void removeRow(FacilityEntry facility) {
      // Nothing happens if no row carries this facility as its tag.
      View view = container.findViewWithTag(facility);
      if (view != null) {
        container.removeView(view);
      }
    }

    /**
     * Only rows added or rebound in this merge get the listener; untouched rows keep the one set
     * in an earlier pass.
     */
    void applyClickListeners() {
      for (View view : (ArrayList<View>) updatedViews) {
        view.setOnClickListener(getClickListener());
      }
      for (View view : (ArrayList<View>) addedViews) {
        view.setOnClickListener(getClickListener());
      }
    }

    public boolean updateRow(FacilityEntry oldFacility, FacilityEntry newFacility) {
      View view = container.findViewWithTag(oldFacility);
      // Only the facility name is compared.
      boolean updated = false;
      if ((view != null) && !Objects.equals(oldFacility.getAddress(), newFacility.getAddress())) {
        // The old entry is updated in place so it stays the row's tag; the address is the only
        // field copied from the new entry.
        oldFacility.setAddress(newFacility.getAddress());
        updated = true;
      }

      if (updated) {
        bindRow(view, oldFacility);
        updatedViews.add(view);
      }
      return updated;
    }

  }
}
