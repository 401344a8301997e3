/*
 * Base for the dongle setup wizard steps, which lets setup go on only once wifi is enabled and
 * location permissions are held. onCreate obtains a SetupDongleWizardViewModel with the activity
 * as owner and restores its saved state. checkSetupAndContinue checks wifi first, then
 * permissions, and calls the onSetupComplete hook only when both pass. The wifi branch loops
 * through WifiSettingsDialog, onActivityResult and the system wifi settings, while the permission
 * branch returns through deliverResults. finishWithResult ends a step by disconnecting from the
 * dongle, reporting to the target fragment and popping the back stack.
 */
package se.evrivik.lib.power_usage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Map;

import app.media.FragmentIds;
import se.evrivik.lib.mapfragment.PermissionDelegate;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;
import se.evrivik.lib.power_usage.viewmodel.SetupDongleWizardViewModel;

public class SetupDongleWizardBaseFragment extends PermissionFragmentBase<PowerUsagePlugin> {
  //==============================================================================================
  // Constants
  //==============================================================================================
  static private final int openWifiSettingsRequest =
    FragmentIds.idFor("se.evrivik.lib.power_usage.SetupDongleWizardBaseFragment.OpenWifiSettings");
  
  static private final int enableWifiRequest =
    FragmentIds.idFor("se.evrivik.lib.power_usage.SetupDongleWizardBaseFragment.EnableWifi");
  
  /**
   * deliverResults reads these by index, coarse at 0 and fine at 1, and continues only when both
   * are granted.
   */
  static @NonNull final private String[] locationPermissions = {
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION
  };
  /**
   * Request codes come from FragmentIds.idFor on separate name strings; onActivityResult,
   * deliverResults and the dialog configuration methods branch on them.
   */
  static private final int locationPermissionRequest =
    FragmentIds.idFor("se.evrivik.lib.power_usage.SetupDongleWizardBaseFragment.RequestLocationPermissions");
  
  //==============================================================================================
  // Fields
  //==============================================================================================
  protected SetupDongleWizardViewModel setupViewModel;
  
  //==============================================================================================
  // Methods
  //==============================================================================================
  protected boolean hasFragmentTag(@NonNull final String tag) {
    return getParentFragmentManager().findFragmentByTag(tag) != null;
  }
  
  /**
   * Needs setupViewModel, which onCreate sets only when a plugin exists. The link shows only when
   * the info URI is non-empty, even though the info HTML is passed too and
   * PowerUsageWebAppFragment prefers the HTML when both are set.
   */
  protected void bindWebAppLink(@Nullable final ImageView view) {
    if(view == null) {
      return;
    }
    
    if(TextUtils.isEmpty(setupViewModel.getInfoUri())) {
      view.setVisibility(View.GONE);
      return;
    }
    
    view.setVisibility(View.VISIBLE);
    
    // The bundle is filled once here, so later changes to the info URI or HTML reach the click
    // only after bindWebAppLink is called again.
    final var args = new Bundle();
    
    args.putString(PowerUsageWebAppFragment.UriKey, setupViewModel.getInfoUri());
    args.putString(PowerUsageWebAppFragment.HtmlKey, setupViewModel.getInfoHtml());
    args.putInt("view_type", 8);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showWidget(args);
      }
    });
  }
  
  /** Shows the wifi settings dialog if wifi isn't enabled, requests location permission if
   * no such permission, and otherwise continues with the setup. */
  protected void checkSetupAndContinue() {
    // Each branch returns after one prompt; the wifi and permission callbacks call this method
    // again, so the checks rerun after the user responds.
    if(!setupViewModel.isWifiEnabled()) {
      showWifiSettingsInfo();
      return;
    }
    
    if(!hasLocationPermissions()) {
      requestLocationPermissions();
      return;
    }
    
    onSetupComplete();
  }
  
  /** Checks if the setup requirements are met. */
  protected boolean isReadyToProceed() {
    // Runs the same checks as checkSetupAndContinue without prompting or calling onSetupComplete.
    if(!setupViewModel.isWifiEnabled()) {
      return false;
    }
  
    return hasLocationPermissions();
  }
  
  protected void finishWithResult (final int requestCode, final int resultCode) {
    // setupViewModel is null when onCreate found no plugin, so the disconnect is skipped then.
    if(setupViewModel != null) {
      setupViewModel.disconnectFromDongle();
    }
    
    final var target = getTargetFragment();
    if (target != null) {
      // The target receives the same request and result codes with null data before this fragment
      // is popped.
      target.onActivityResult(requestCode, resultCode, null);
    }
    
    popToBackStackTag();
  }
  
  /**
   * checkSetupAndContinue calls this only once wifi is on and the location permissions are held.
   */
  protected void onSetupComplete() {
    // Designed to be overridden.
  }
  
  //==============================================================================================
  // Permission and wifi helpers
  //==============================================================================================
  
  private void requestLocationPermissions () {
    requestPermissionsWithOptions(
      locationPermissions, true, true, locationPermissionRequest);
  }
  
  private boolean hasLocationPermissions () {
    return hasPermissions(locationPermissions);
  }
  
  private void showWifiSettingsInfo () {
    // The tag check keeps a second dialog from stacking when checkSetupAndContinue runs again
    // while one is shown.
    if (hasFragmentTag("WifiSettingsInformation")) {
      return;
    }
    
    final var dialog = new WifiSettingsDialog();
    // Targeting this fragment with enableWifiRequest routes the dialog's buttons back into
    // onActivityResult.
    dialog.setTargetFragment(this, enableWifiRequest);
    dialog.show(getParentFragmentManager(), "WifiSettingsInformation");
  }
  
  //==============================================================================================
  // Fragment Overrides
  //==============================================================================================
  
  @Override
  public boolean hasPendingPermissions() {
    return true;
  }
  
  /** Called when the fragment is created. */
  @Override
  public void onCreate (@Nullable final Bundle savedState) {
    super.onCreate(savedState);

    final var plugin = (PowerUsagePlugin) getPlugin();
    if (plugin == null) {
      return;
    }
    
    setupViewModel = PowerUsageViewModels.createForActivity(requireActivity(), SetupDongleWizardViewModel.class, plugin);
    if(savedState != null) {
      setupViewModel.restoreState(savedState);
    }
  }
  
  @Override
  public boolean shouldAddToBackStack() {
    // Clears shared view-model values as a side effect each time the base is asked whether to add
    // to the back stack.
    if(setupViewModel == null) {
      return super.shouldAddToBackStack();
    }

    // Clear the result of the last apply request.
    setupViewModel.getApplyResult().setValue(null);

    // Clear the error message.
    setupViewModel.getErrorMessage().setValue(null);

    // Clear the progress message.
    setupViewModel.getProgressMessage().setValue(null);

    return super.shouldAddToBackStack();
  }
  
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // enableWifiRequest arrives from WifiSettingsDialog: RESULT_OK from its positive button opens
    // the system wifi settings, while a cancel posts the wifi error message.
    if (requestCode == enableWifiRequest) {
      if (resultCode == Activity.RESULT_OK) {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), openWifiSettingsRequest);
      } else {
        setupViewModel.getErrorMessage().postValue(getString(PowerUsageStrings.stringLowerC1));
      }
      
      return;
    }
    
    if (requestCode == openWifiSettingsRequest) {
      // The settings screen's result code is ignored; the actual wifi state decides whether the
      // checks continue or the error message is posted.
      if (setupViewModel.isWifiEnabled()) {
        checkSetupAndContinue();
        return;
      }
      
      setupViewModel.getErrorMessage().postValue(getString(PowerUsageStrings.stringLowerC1));
      return;
    }
    
    // A result with this fragment's own target request code is handed to finishWithResult, which
    // forwards it to the target and closes this step.
    if (requestCode == getTargetRequestCode()) {
      finishWithResult(requestCode, resultCode);
      return;
    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  //==============================================================================================
  // PermissionFragmentBase overrides
  //==============================================================================================

  @Override
  public void configureSettingsDialog(final int requestCode, final PermissionDelegate.DialogConfig dialogConfig) {
    // Location requests get stringI0 as the message in both the settings and rationale dialogs;
    // other request codes leave the config unchanged.
    if (requestCode == locationPermissionRequest) {
      dialogConfig.setMessageRes(PowerUsageStrings.stringI0);
    }
  }

  @Override
  public void configureRationaleDialog(final int requestCode, final PermissionDelegate.DialogConfig dialogConfig) {
    if (requestCode == locationPermissionRequest) {
      dialogConfig.setMessageRes(PowerUsageStrings.stringI0);
    }
  }

  /** Called with the result of the permission request. */
  @Override
  public void deliverResults (final Map permissions, final int requestCode) {
    if(requestCode == locationPermissionRequest) {
      // A permission missing from the map gives null and counts as denied; for example, coarse
      // granted with fine denied ends the step with RESULT_CANCELED.
      final var coarseLocation = (Boolean)permissions.get(locationPermissions[0]);
      final var fineLocation = (Boolean)permissions.get(locationPermissions[1]);
      if (coarseLocation != null && coarseLocation && fineLocation != null && fineLocation) {
        checkSetupAndContinue();
        return;
      }
      
      // Denial reports RESULT_CANCELED under the target request code, disconnects from the dongle
      // and pops this fragment.
      finishWithResult(getTargetRequestCode(), Activity.RESULT_CANCELED);
      return;
    }
    
    super.deliverResults(permissions, requestCode);
  }

  @Override
  public void onSaveInstanceState(final Bundle savedState) {
    super.onSaveInstanceState(savedState);
  
    if(setupViewModel != null) {
      // Pairs with restoreState in onCreate so the wizard state survives recreation.
      setupViewModel.saveState(savedState);
    }
  }
  
  //==============================================================================================
  // Dialog classes
  //==============================================================================================
  static public class WifiSettingsDialog extends DialogFragment {
    
    /**
     * The positive button reports RESULT_OK to the target fragment; the negative button calls
     * onCancel, so it and a back or outside-tap cancel all report RESULT_CANCELED.
     */
    @Override
    public @NonNull Dialog onCreateDialog (final Bundle savedInstanceState) {
      return new AlertDialog.Builder(requireContext())
        .setTitle(PowerUsageStrings.stringLowerG1)
        .setMessage(PowerUsageStrings.stringLowerF1)
        .setPositiveButton(PowerUsageStrings.stringLowerB, new AlertDialog.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            if(getTargetFragment() != null) {
              getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
          }
        })
        .setNegativeButton(PowerUsageStrings.stringLowerA, new AlertDialog.OnClickListener() {
          @Override
          public void onClick (final DialogInterface dialog, final int which) {
            onCancel(dialog);
          }
        })
        .setCancelable(true)
        .create();
    }

    @Override
    public void onCancel (@NonNull final DialogInterface dialog) {
      if (getTargetFragment() != null) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
      }
    }
    
  }
}
