/*
 * Edits one facility's power-usage settings: onCreate loads the facility into a view model and
 * builds a controller over it, and onCreateView binds the controller's views and observes lookup,
 * registration, facility-list and alarm data. Lookup and registration share one progress
 * indicator, which stays visible while either is STARTED; results show a toast or an error dialog,
 * and acknowledging that dialog closes the screen. Scanning or submitting a meter id opens a
 * dongle setup wizard. A successful wizard result, or a hasPendingPermissions call, saves through
 * the controller and then checks the dongle against the previous MAC address. If the plugin is
 * gone, onCreate leaves the view model and controller null and every later entry point checks for
 * that.
 */
package se.evrivik.lib.power_usage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Map;

import barcodescanner.ParcelableBarcode;
import energy.FacilityEntry;
import app.media.FragmentIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mfr.setting.ButtonSetting;
import se.evrivik.lib.power_usage.viewmodel.FacilitySettingsViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;
import se.evrivik.lib.scanner.ScannerActivity;
import text.TextResult;

/**
 * Settings fragment for changing threshold and adding and removing dongles.
 *
 * @see PermissionFragmentBase
 * @see PowerUsageFacilitySettings.FacilitySettingsController
 */
public class PowerUsageFacilitySettingsFragment extends PermissionFragmentBase<PowerUsagePlugin> {
    /**
     * Request codes come from FragmentIds by string key, and onActivityResult uses them to tell
     * the error dialog, the scanner and the setup wizard apart.
     */
    private static final int errorAcknowledgementRequestCode =
            FragmentIds.getId("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorAcknowledgement");
    private static final int scanRequestCode = FragmentIds.getId("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.Scan");
    private static final int dongleSetupRequestCode = FragmentIds.getId("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.OpenDongleSetupWizard");
    /**
     * Created in onCreate over the same view model; it stays null when the plugin is missing.
     */
    private PowerUsageFacilitySettings.FacilitySettingsController controller;
    private View progressIndicator;
    /**
     * Raw map from PowerUsagePlugin.InfoType to URI strings, taken from the plugin in onCreate;
     * values are cast to String when read.
     */
    private Map webAppUris;
    private FacilitySettingsViewModel viewModel;
    /**
     * Set by each startRegistration call and read by finishWithResult, so it reflects the most
     * recent registration path.
     */
    private boolean returningFromSetup;

    /**
     * Only when the last registration came through the wizard does the target fragment get its
     * request code with result -2 and no data; the back stack is popped in both cases.
     */
    private void finishWithResult() {
        if (returningFromSetup) {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), -2, null);
            }
        }

        popToBackStackTag();
    }


    /**
     * Both operations share one indicator, so finishing one must not hide it while the other is
     * still STARTED. For example, a lookup that ends while registration is STARTED leaves the
     * indicator visible.
     */
    private void hideProgressIfIdle() {
        FacilitySettingsViewModel.LookupStatus lookupState = viewModel.getLookupState().getValue();
        if ((lookupState != null) && (FacilitySettingsViewModel.LookupState.STARTED.equals(lookupState.state))) {
            // Remove progress indicator when or if lookup has been finished.
            return;
        }

        FacilitySettingsViewModel.RegistrationStatus registrationState = viewModel.getRegistrationState().getValue();
        if ((registrationState != null) && (FacilitySettingsViewModel.RegistrationStep.STARTED.equals(registrationState.state))) {
            // Remove progress indicator when or if registration has been finished.
            return;
        }

        setProgressVisible(false);
    }


    /**
     * A null view means the layout has no such icon, so there is nothing to bind.
     */
    private void bindWebAppLink(ImageView infoView, PowerUsagePlugin.InfoType infoType) {
        if (infoView == null) {
            return;
        }

        final String uri = (String) webAppUris.get(infoType);
        // TextUtils.isEmpty covers both a missing map entry and an empty string, and either one
        // hides the icon.
        if (TextUtils.isEmpty(uri)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            // Built once per binding; each click opens the web app widget (view_type 8) with this
            // URI.
            final Bundle args = new Bundle();
            args.putString("se.evrivik.lib.power_usage.PowerUsageWebAppFragment.Uri", uri);
            args.putInt("view_type", 8);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWidget(args);
                }
            });
        }
    }


    /**
     * The indicator is hidden outright instead of through hideProgressIfIdle. The toast uses the
     * application context, so it can outlive this fragment, which finishWithResult pops right
     * away.
     */
    private void onRegisterResult(boolean success, String message) {
        setProgressVisible(false);

        if (success) {
            Toast.makeText(MfrApplication.getInstance(), PowerUsageStrings.registerSucceeded, Toast.LENGTH_LONG).show();
            finishWithResult();
        } else {
            Bundle args = new Bundle();
            args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgTitle", getString(PowerUsageStrings.registerFailedTitle));
            // The server message is formatted into requestFailedMessage; once the dialog is
            // acknowledged, onActivityResult pops this fragment.
            args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgMessage", getString(PowerUsageStrings.requestFailedMessage, message));
            showDialogFragment("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment", args);
        }
    }


    private void onRegisterStarted() {
        setProgressVisible(true);
    }


    private void onUnregisterResult(boolean success, String message) {
        setProgressVisible(false);

        if (success) {
            Toast.makeText(MfrApplication.getInstance(), PowerUsageStrings.unregisterSucceeded, Toast.LENGTH_LONG).show();
            finishWithResult();
        } else {
            Bundle args = new Bundle();
            args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgTitle", getString(PowerUsageStrings.unregisterFailedTitle));
            args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgMessage", getString(PowerUsageStrings.requestFailedMessage, message));
            showDialogFragment("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment", args);
        }
    }


    /**
     * A failed lookup with a null message shows nothing. The indicator goes through
     * hideProgressIfIdle because a registration may still be running.
     */
    private void onLookupResult(boolean isSuccessful, String message) {
        if (isSuccessful) {
            // Only show status message if there is one.
            if (message != null) {
                Toast.makeText(MfrApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (message != null) {
                Bundle args = new Bundle();
                args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgMessage", message);
                showDialogFragment("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment", args);
            }
        }

        hideProgressIfIdle();
    }


    private void onLookupStarted() {
        setProgressVisible(true);
    }


    /**
     * The current dongle MAC is read before save so checkDongle can compare it with the saved
     * value. A failed save returns false without checking the dongle; the flag is recorded first
     * either way.
     */
    private boolean startRegistration(boolean viaSetupWizard) {
        returningFromSetup = viaSetupWizard;

        String oldMacAddress = viewModel.getFacility().dongle.getValue();

        if (controller.save(viewModel.getFacility())) {
            return viewModel.checkDongle(oldMacAddress);
        } else {
            return false;
        }
    }


    /**
     * Does nothing before onViewCreated has looked up the indicator, or when the layout has none.
     */
    private void setProgressVisible(boolean progressVisible) {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Only the ErrorDialogFragment tag produces a dialog; any other tag is ignored.
     */
    private void showDialogFragment(String fragmentTag, Bundle args) {

        FragmentManager fm = getFragmentManager();

        // Don't try to add multiple instances of the same dialog.
        if (fm.findFragmentByTag(fragmentTag) != null) {
            return;
        }

        ErrorDialogFragment dialogFragment;
        if ("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment".equals(fragmentTag)) {
            dialogFragment = new ErrorDialogFragment();
            // Targeting makes the dialog's OK button call back into onActivityResult with
            // errorAcknowledgementRequestCode.
            dialogFragment.setTargetFragment(this, errorAcknowledgementRequestCode);
        } else {
            dialogFragment = null;
        }

        if (dialogFragment != null) {
            if (args != null) {
                dialogFragment.setArguments(args);
            }

            dialogFragment.show(fm, fragmentTag);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acknowledging any error closes the whole settings screen, not just the dialog.
        if (errorAcknowledgementRequestCode == requestCode) {
            // The error dialog has been acknowledged, so the fragment is discarded.
            popToBackStackTag();
        } else if (scanRequestCode == requestCode) {
            // A scan that did not return RESULT_OK, for example one cancelled by the user, is
            // ignored with no dialog.
            if (Activity.RESULT_OK == resultCode) {
                String barcode = null;
                if (data != null) {
                    // The barcode extra is checked first; the text-recognition extra is read only
                    // when no barcode extra is present.
                    if (data.hasExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedBarcode")) {
                        ParcelableBarcode scannedBarcode = data.getParcelableExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedBarcode");
                        if (scannedBarcode != null) {
                            barcode = scannedBarcode.rawValue;
                        }
                    } else if (data.hasExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedText")) {
                        TextResult scannedText = data.getParcelableExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedText");
                        if (scannedText != null) {
                            barcode = scannedText.value;
                        }
                    }
                }

                if (barcode != null) {
                    // Underscores become colons before trimming, so " AA_BB_CC " becomes
                    // "AA:BB:CC" and is passed to the controller as the meter id.
                    barcode = barcode.replace('_', ':').trim();
                    controller.setMeterId(barcode);
                } else {
                    // RESULT_OK without a usable value shows a scan-failed dialog, and
                    // acknowledging it closes the screen.
                    Bundle args = new Bundle();
                    args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgTitle", getString(PowerUsageStrings.scanFailedTitle));
                    args.putString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgMessage", getString(PowerUsageStrings.scanFailedMessage));
                    showDialogFragment("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment", args);
                }
            }
        } else if (dongleSetupRequestCode == requestCode) {
            // Short-circuiting means a cancelled wizard never calls startRegistration, so
            // returningFromSetup keeps its earlier value.
            if ((Activity.RESULT_OK == resultCode) && startRegistration(true)) {
                finishWithResult();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean hasPendingPermissions() {
        // A null view model means onCreate aborted because the plugin was missing; otherwise the
        // answer is the result of saving and checking the dongle.
        if (viewModel == null) {
            return true;
        }
        return startRegistration(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PowerUsagePlugin plugin = (PowerUsagePlugin) getPlugin();
        // Returning here leaves viewModel and controller null, which onCreateView and
        // hasPendingPermissions test for.
        if (plugin == null) {
            // Abort if the power plugin is removed.
            popToBackStackTag();
            return;
        }

        webAppUris = plugin.getInfoUris();

        // With no arguments or no id entry, null is passed to loadFacility unchanged.
        String facilityId = null;
        Bundle args = getArguments();
        if (args != null) {
            facilityId = args.getString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.FacilityId", null);
        }

        viewModel = PowerUsageViewModels.createForFragment(this, FacilitySettingsViewModel.class, plugin);
        // The facility is loaded first, and then any saved state is restored into the same view
        // model.
        viewModel.loadFacility(facilityId);
        if (savedInstanceState != null) {
            viewModel.restoreState(savedInstanceState);
        }

        controller = new PowerUsageFacilitySettings.FacilitySettingsController(getActivity(), viewModel);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no view is created, so onViewCreated is not called and no observers
        // are registered.
        if (viewModel == null) {
            // The power plugin is removed, so there is nothing to show.
            return null;
        }

        final View rootView;
        rootView = createContentView(inflater, container);

        // The observers use the view lifecycle, so they detach when the view is destroyed even if
        // the fragment itself is kept.
        viewModel.getLookupState().observe(getViewLifecycleOwner(), new Observer<FacilitySettingsViewModel.LookupStatus>() {
            @Override
            public void onChanged(FacilitySettingsViewModel.LookupStatus lookupStatus) {
                switch (lookupStatus.state) {
                    case LOOKUP_SUCCEEDED:
                        onLookupResult(true, lookupStatus.message);
                        break;

                    case LOOKUP_FAILED:
                        onLookupResult(false, lookupStatus.message);
                        break;

                    case STARTED:
                        onLookupStarted();
                        break;

                    case UNKNOWN:
                        // UNKNOWN hides the indicator only when registration is not STARTED as
                        // well.
                        hideProgressIfIdle();
                        break;
                }
            }
        });

        viewModel.getRegistrationState().observe(getViewLifecycleOwner(), new Observer<FacilitySettingsViewModel.RegistrationStatus>() {
            @Override
            public void onChanged(FacilitySettingsViewModel.RegistrationStatus registrationState) {
                switch (registrationState.state) {
                    case REGISTER_FAILED:
                    case REGISTER_SUCCESS:
                        // Both register outcomes share one handler, and the success flag comes
                        // from comparing the state with REGISTER_SUCCESS.
                        onRegisterResult(FacilitySettingsViewModel.RegistrationStep.REGISTER_SUCCESS.equals(registrationState.state), registrationState.message);
                        break;

                    case STARTED:
                        onRegisterStarted();
                        break;

                    case UNREGISTER_FAILED:
                    case UNREGISTER_SUCCESS:
                        // Unregister outcomes use the same pattern, with the flag taken from
                        // comparing against UNREGISTER_SUCCESS.
                        onUnregisterResult(FacilitySettingsViewModel.RegistrationStep.UNREGISTER_SUCCESS.equals(registrationState.state), registrationState.message);
                        break;

                    case UNKNOWN:
                        hideProgressIfIdle();
                        break;
                }
            }
        });

        ButtonSetting.ButtonClickListener scanClickListener = new ButtonSetting.ButtonClickListener() {
            @Override
            public void onButtonClicked(ImageButton button) {
                // The scanner accepts both one- and two-dimensional barcodes, and its result
                // returns with scanRequestCode.
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                intent.putExtra("se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsOneDimensionalBarcode", true);
                intent.putExtra("se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsTwoDimensionalBarcode", true);
                startActivityForResult(intent, scanRequestCode);
            }
        };

        // The submitted meter id is passed to the wizard (view_type 11) as the dongle MAC address,
        // along with the address and id the view model holds when the user submits.
        PowerUsageFacilitySettings.FacilitySettingsController.MeterIdListener meterListener = new PowerUsageFacilitySettings.FacilitySettingsController.MeterIdListener() {
            @Override
            public void onSubmit(String meterId) {
                // Open setup-wizard for dongle.
                final Bundle args = new Bundle();
                args.putInt("view_type", 11);
                args.putString("se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.DongleMacAddress", meterId);
                args.putString("se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.FacilityAddress", viewModel.getDongleAddress());
                args.putString("se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.FacilityId", viewModel.getFacilityId());

                showWidgetForResult(dongleSetupRequestCode, args);
            }
        };

        // The controller populates the settings container from the view model's facility, and
        // reports scan clicks and meter submissions through the two listeners.
        controller.bindViews(viewModel.getFacility(), rootView.findViewById(PowerUsageIds.settingsContainer), inflater, scanClickListener, meterListener);

        final TextView titleView = rootView.findViewById(PowerUsageIds.facilityTitle);
        // Scans for the entry whose id matches the loaded facility and stops at the first match;
        // if none matches, nothing changes.
        viewModel.getFacilities().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List list) {
                for (Object obj : list) {
                    FacilityEntry facility = (FacilityEntry) obj;
                    String id = facility.getFacilityId();
                    if (id.equals(viewModel.getFacilityId())) {
                        // 999 marks a threshold that is not known.
                        if (facility.getFuse() != 999) {
                            controller.setThreshold(facility.getFuse());
                        }
                        // The address stored here is what the meter listener later sends to the
                        // wizard as the facility address.
                        viewModel.setDongleAddress(facility.getAddress());
                        if (titleView != null) {
                            titleView.setText(facility.getAddress());
                        }
                        break;
                    }
                }
            }
        });

        // Each alarm value is forwarded to the controller for display.
        viewModel.getRegistrationResult().observe(getViewLifecycleOwner(), new Observer<AlarmClient.Alarm>() {
            @Override
            public void onChanged(AlarmClient.Alarm alarm) {
                controller.updatePowerUsage(alarm);
            }
        });

        bindWebAppLink(rootView.findViewById(PowerUsageIds.facilityInfo), PowerUsagePlugin.InfoType.SETTINGS_FACILITY);
        bindWebAppLink(rootView.findViewById(PowerUsageIds.powerThresholdInfo), PowerUsagePlugin.InfoType.SETTINGS_POWER_THRESHOLD);

        return rootView;
    }


    /**
     * Overridable hook that inflates the layout without attaching it; PowerUsageIds lookups in
     * onCreateView and onViewCreated expect their views in it.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(PowerUsageLayouts.facilitySettings, container, false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (viewModel != null) {
            viewModel.saveState(outState);
        }

        if (progressIndicator != null) {
            // Saving the indicator state lets a screen recreated mid-request show the indicator
            // again in onViewCreated.
            outState.putBoolean("ProgressIndicatorVisible", progressIndicator.getVisibility() == View.VISIBLE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView, and LiveData delivers to the view-lifecycle
        // observers only once that lifecycle has started, which is after this lookup.
        progressIndicator = view.findViewById(PowerUsageIds.progressIndicator);
        if (savedInstanceState != null) {
            // Restored visibility is only a starting point; later lookup and registration states
            // can change it.
            setProgressVisible(savedInstanceState.getBoolean("ProgressIndicatorVisible", false));
        }
    }


    /**
     * An error dialog for displaying an important error message.
     *
     * @see DialogFragment
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Returns null when there are no arguments or no message entry; errorTitle behaves the
         * same for the title key.
         */
        private String errorMessage() {
            String message = null;

            Bundle args = getArguments();
            if (args != null) {
                message = args.getString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgMessage");
            }

            return message;
        }


        private String errorTitle() {
            String message = null;

            Bundle args = getArguments();
            if (args != null) {
                message = args.getString("se.evrivik.lib.power_usage.PowerUsageFacilitySettingsFragment.ErrorDialogFragment.FragmentArgTitle");
            }

            return message;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cancel options are switched off on the builder and outside touches are disabled,
            // which leaves the OK button as the path that reports acknowledgement.
            final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(errorTitle())
                .setMessage(errorMessage())
                .setPositiveButton(PowerUsageStrings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() != null) {
                            // For this screen the target request code is
                            // errorAcknowledgementRequestCode, so RESULT_OK here makes the
                            // settings fragment pop itself.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    }
                })
                    .setCancelable(false).create();

            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
