/*
 * Runs the final dongle setup steps as a stage machine: Initial, Configure, SwitchNetwork, then
 * Finish. runStage acts on the current stage, and advanceStage moves one step on and runs the
 * next. Initial passes straight on; Configure requests sending credentials and advances when the
 * view model's apply result turns true; SwitchNetwork waits for connectivity under a timeout that
 * grows each time it expires; Finish shows a success dialog whose OK leads to finishWithResult.
 * The stage and the timeout survive state saving, and refreshViews sets the button, progress,
 * status and retry widgets from the stage and any error message.
 */
package se.evrivik.lib.power_usage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import java.util.Timer;
import java.util.TimerTask;

import app.media.ConnectivityMonitor;
import app.media.FragmentIds;
import logging.Logger2;

/**
 * Wizard step 3.
 */
public
class SetupDongleWizardStep3Fragment
    extends SetupDongleWizardBaseFragment
{
    /**
     * The individual configuration stages.
     */
    private enum ConfigStage
    {
        /**
         * The declaration order matters, because advanceStage moves to the next ordinal.
         */
        Initial,
        Configure,
        SwitchNetwork,
        Finish
    }

    /**
     * Request code the success dialog reports back with; onActivityResult matches it to finish the
     * wizard.
     */
    private static final int registrationRequestCode = FragmentIds.register (
        "se.evrivik.lib.power_usage.SetupDongleWizardStep3Fragment.DongleRegistrationSucceeded");

    /**
     * Non-cancelable success dialog whose OK reports RESULT_OK to its target fragment, so it needs
     * a target set, as showRegistrationSucceeded does.
     */
    public static
    class RegistrationSucceededDialog
        extends DialogFragment
    {
        @Override
        public
        Dialog onCreateDialog (final Bundle savedInstanceState)
        {
            return new AlertDialog.Builder (requireContext())
                .setTitle (PowerUsageStrings.registration_succeeded_title)
                .setMessage (PowerUsageStrings.registration_succeeded_message)
                .setPositiveButton (
                    PowerUsageStrings.dialog_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public
                        void onClick (
                            final DialogInterface dialog,
                            final int             which)
                        {
                            final Intent intent = new Intent();

                            // The result is delivered straight to the target fragment, so this
                            // needs setTargetFragment to have been called.
                            getTargetFragment()
                                .onActivityResult (getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                    })
                .setCancelable (false)
                .create();
        }
    }

    /**
     * The current state in the dongle configuration.
     */
    private ConfigStage stage = ConfigStage.Initial;

    /**
     * The current timeout period. This is adjusted so that each iteration of the dialog triggers a longer
     * timeout (in case the user can't switch networks fast enough.)
     */
    private long switchNetworkTimeoutMs = 10000;

    /**
     * The view fields are bound in onViewCreated. They stay null if it returns early, and each
     * update method checks for that.
     */
    private Button actionButton;

    private LinearLayout progressContainer;

    private TextView statusText;

    private LinearLayout retryContainer;

    /**
     * Pending SwitchNetwork timeout; it is replaced on each wait and cancelled in onDestroy.
     */
    private Timer switchNetworkTimer;

    @Override
    public
    void onActivityResult (
        final int    requestCode,
        final int    resultCode,
        final Intent data)
    {
        // The dialog's result code is not checked: any reply on this request finishes the wizard
        // with RESULT_OK.
        if (requestCode == registrationRequestCode)
        {
            finishWithResult (getTargetRequestCode(), Activity.RESULT_OK);
        }
        else
        {
            super.onActivityResult (requestCode, resultCode, data);
        }
    }

    /**
     * Advance to the next step in the configuration process.
     */
    private
    void advanceStage ()
    {
        // This must not be called at Finish, the last value, because ordinal 3 plus one is outside
        // the four-value array. The Finish case in runStage does not advance.
        stage = ConfigStage.values ()[stage.ordinal () + 1];

        // The views are refreshed first, so the new stage shows before its work starts.
        refreshViews ();
        runStage ();
    }

    /**
     * Wait for the user to switch network, reporting an error if it takes too long.
     */
    private
    void awaitNetworkSwitch ()
    {
        // Drops the dongle connection before listening for connectivity to return.
        setupViewModel.disconnectFromDongle ();

        final ConnectivityMonitor.ConnectivityListener user_switched_network_listener =
            new ConnectivityMonitor.ConnectivityListener()
        {
            @Override
            public
            void onConnectivityChanged (boolean hasConnectivity)
            {
                // Only a gain of connectivity counts, and the listener removes itself so it acts
                // once.
                if (hasConnectivity)
                {
                    ConnectivityMonitor.getInstance ().removeListener (this);
                    // Waits 5 seconds after connectivity returns, then advances only if the
                    // fragment is still attached and still in SwitchNetwork, so a reset or detach
                    // in between is not overridden.
                    new Handler().postDelayed (
                        new Runnable()
                        {
                            @Override
                            public
                            void run ()
                            {
                                if (isAdded () && stage == ConfigStage.SwitchNetwork)
                                {
                                    advanceStage ();
                                }
                            }
                        }, (long) 5000);
                }
            }
        };

        ConnectivityMonitor.getInstance ().addListener (user_switched_network_listener, true);

        final TimerTask timeout_task = new TimerTask()
        {
            @Override
            public
            void run ()
            {
                // On timeout the listener is removed, which ends this attempt's wait; a later
                // attempt registers a new one.
                ConnectivityMonitor.getInstance ().removeListener (user_switched_network_listener);

                if (!isAdded())
                {
                    return;
                }

                // The timer is not cancelled when connectivity returns, so this check is what
                // stops an error being reported once the stage has moved on to Finish.
                if (stage == ConfigStage.SwitchNetwork)
                {
                    // This runs on the Timer thread, so the error goes through postValue rather
                    // than setValue.
                    setupViewModel.getErrorMessage ().postValue(getString(PowerUsageStrings.switch_network_timeout_error));

                    // The next attempt waits longer: 10000 ms, then 15000, then 20000, and so on.
                    switchNetworkTimeoutMs += 5000;
                }
            }
        };

        // Only one timeout may be pending, so any earlier one is cancelled before scheduling.
        if (switchNetworkTimer != null)
        {
            switchNetworkTimer.cancel ();
        }

        switchNetworkTimer = new Timer();
        switchNetworkTimer.schedule (timeout_task, switchNetworkTimeoutMs);
    }

    /**
     * Return true if an error message is currently set.
     */
    private
    boolean hasErrorMessage ()
    {
        // Null and empty both count as no error.
        return !TextUtils.isEmpty ((CharSequence) setupViewModel.getErrorMessage ().getValue());
    }

    @Override
    public
    void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without the plugin, the step pops itself off the back stack and skips restoring state.
        if (((PowerUsagePlugin) getPlugin ()) == null)
        {
            popToBackStackTag ();

            return;
        }

        if (savedInstanceState != null)
        {
            // The stage is restored by enum name and defaults to Initial when absent; the timeout
            // keeps its grown value across recreation.
            stage = ConfigStage.valueOf (
                savedInstanceState.getString (
                    "se.evrivik.lib.power_usage.SetupDongleWizardStep3Fragment.DongleConfigurationStage",
                    ConfigStage.Initial.name ()));
            switchNetworkTimeoutMs = savedInstanceState.getLong (
                "se.evrivik.lib.power_usage.SetupDongleWizardStep3Fragment.SwitchNetworkTimeoutMs");
        }
    }

    @Override
    public
    View onCreateView (
        final LayoutInflater layoutInflater,
        final ViewGroup      viewGroup,
        final Bundle         savedInstanceState)
    {
        return layoutInflater.inflate (PowerUsageLayouts.setup_dongle_wizard_step3, viewGroup, false);
    }

    @Override
    public
    void onDestroy ()
    {
        super.onDestroy ();

        // Stops a pending timeout so it does not run after the fragment is destroyed.
        if (switchNetworkTimer != null)
        {
            switchNetworkTimer.cancel ();
        }
    }

    @Override
    protected
    void onSetupComplete ()
    {
        // At Initial, for example, this advances straight to Configure and requests sending the
        // credentials.
        runStage ();
    }

    @Override
    public
    void onResume()
    {
        super.onResume();

        // After recreation in SwitchNetwork no timer exists, because the Timer is not saved. Setup
        // is re-checked through checkSetupAndContinue instead of waiting for a timeout that was
        // never scheduled.
        if (stage == ConfigStage.SwitchNetwork)
        {
            if (switchNetworkTimer == null)
            {
                checkSetupAndContinue ();
            }
        }
    }

    @Override
    public
    void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The stage is saved by name to match the valueOf used in onCreate.
        savedInstanceState.putString (
            "se.evrivik.lib.power_usage.SetupDongleWizardStep3Fragment.DongleConfigurationStage", stage.name ());
        savedInstanceState.putLong (
            "se.evrivik.lib.power_usage.SetupDongleWizardStep3Fragment.SwitchNetworkTimeoutMs", switchNetworkTimeoutMs);
    }

    @Override
    public
    void onViewCreated (
        final View   view,
        final Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);

        // Without a view model nothing is bound, and the view fields stay null.
        if (setupViewModel == null)
        {
            return;
        }

        ((TextView) view.findViewById (PowerUsageIds.title_text)).setText (setupViewModel.getTitle ());
        ((TextView) view.findViewById (PowerUsageIds.description_text)).setText (setupViewModel.getDescription ());
        ((TextView) view.findViewById (PowerUsageIds.hint_text)).setText (setupViewModel.getHint ());

        // If no network is selected, the SSID text is left empty.
        final WifiScanner.ScanResultEntry wifi_entry = setupViewModel.getSelectedWifi ();

        ((TextView) view.findViewById (PowerUsageIds.ssid_text)).setText (
            (wifi_entry != null) ? wifi_entry.getSsid () : null);
        ((TextView) view.findViewById (PowerUsageIds.footer_text)).setText (setupViewModel.getFooter ());

        actionButton      = view.findViewById (PowerUsageIds.action_button);
        progressContainer = view.findViewById (PowerUsageIds.progress_container);
        statusText        = view.findViewById (PowerUsageIds.status_text);
        retryContainer    = view.findViewById (PowerUsageIds.retry_container);

        final TextView errorView = view.findViewById (PowerUsageIds.error_text);

        view.findViewById (PowerUsageIds.retry_button)
            .setOnClickListener (
                new View.OnClickListener()
                {
                    @Override
                    public
                    void onClick (final View content)
                    {
                        // Clearing the error first lets refreshViews hide the retry panel before
                        // the retry starts.
                        setupViewModel.getErrorMessage ().setValue(null);
                        refreshViews ();

                        // Retry.
                        checkSetupAndContinue ();
                    }
                });
        actionButton.setOnClickListener (
            new View.OnClickListener()
            {
                @Override
                public
                void onClick (final View content)
                {
                    // Starts over from Initial rather than resuming the current stage.
                    stage = ConfigStage.Initial;

                    refreshViews ();
                    checkSetupAndContinue ();
                }
            });

        setupViewModel.getApplyResult ()
            .observe(
                getViewLifecycleOwner(), new Observer<Boolean>()
                {
                    @Override
                    public
                    void onChanged (final Boolean value)
                    {
                        // Apply results outside Configure, and false ones, are ignored.
                        if (stage == ConfigStage.Configure)
                        {
                            if (Boolean.TRUE.equals (value))
                            {
                                // Dongle was registered.
                                advanceStage ();
                            }
                        }
                    }
                });
        setupViewModel.getProgressMessage ()
            .observe(
                getViewLifecycleOwner(), new Observer<String>()
                {
                    @Override
                    public
                    void onChanged (final String infoMessage)
                    {
                        if (statusText != null)
                        {
                            statusText.setText (infoMessage);
                        }
                        else
                        {
                            Logger2.warn (
                                "Missing activityLabel view when handling change of infoMessage (" +
                                infoMessage + ")!");
                        }

                        // refreshViews then overwrites the status text for Initial, SwitchNetwork
                        // and Finish, so progress messages stay visible only during Configure.
                        refreshViews ();
                    }
                });
        setupViewModel.getErrorMessage ()
            .observe(
                getViewLifecycleOwner(), new Observer<String>()
                {
                    @Override
                    public
                    void onChanged (final String errorMessage)
                    {
                        if (errorView != null)
                        {
                            errorView.setText (errorMessage);
                        }
                        else
                        {
                            Logger2.warn (
                                "Missing errorMessage view when handling change of errorMessage (" +
                                errorMessage + ")!");
                        }

                        // Refreshing after an error disables the action button, hides the progress
                        // view and shows the retry panel.
                        refreshViews ();
                    }
                });

        bindWebAppLink ((ImageView) view.findViewById (PowerUsageIds.web_app_link_image));
    }

    /**
     * Refresh all the views
     */
    private
    void refreshViews ()
    {
        updateProgressView ();
        updateStatusText ();
        updateRetryView ();
        updateActionButton ();
    }

    /**
     * Do configuration tasks at the current stage.
     */
    private
    void runStage ()
    {
        switch (stage)
        {
            // Initial has no work of its own and moves on at once.
            case Initial:
                advanceStage ();
                break;

            case Configure:
                // Advancing from here is left to the applyResult observer.
                setupViewModel.requestSendCredentials ();
                break;

            case SwitchNetwork:

                awaitNetworkSwitch ();
                break;

            case Finish:

                showRegistrationSucceeded ();
                break;
        }
    }

    /**
     * Show the dialog.
     */
    private
    void showRegistrationSucceeded ()
    {
        // The tag check stops a second dialog from stacking on the first when Finish runs again,
        // for example after recreation.
        if (!hasFragmentTag ("DongleRegistrationSucceeded"))
        {
            final RegistrationSucceededDialog dialog = new RegistrationSucceededDialog();

            dialog.setTargetFragment (this, registrationRequestCode);
            dialog.show(getParentFragmentManager(), "DongleRegistrationSucceeded");
        }
    }

    /**
     * Update the action button.
     */
    private
    void updateActionButton ()
    {
        if (actionButton == null)
        {
            return;
        }

        // An error disables the button whatever the stage.
        if (hasErrorMessage ())
        {
            actionButton.setEnabled (false);

            return;
        }

        // Only Initial allows starting; every later stage keeps the button disabled.
        switch (stage)
        {
            case Initial:
                actionButton.setEnabled (true);
                break;

            case Configure:
            case SwitchNetwork:
            case Finish:
                actionButton.setEnabled (false);
                break;
        }
    }

    /**
     * Update the progress view.
     */
    private
    void updateProgressView ()
    {
        if (progressContainer == null)
        {
            return;
        }
        else if (hasErrorMessage ())
        {
            progressContainer.setVisibility (View.GONE);

            return;
        }

        // Progress shows in every stage except Initial, unless an error has already hidden it
        // above.
        switch (stage)
        {
            case Configure:
                progressContainer.setVisibility (View.VISIBLE);
                break;

            case Finish:
                progressContainer.setVisibility (View.VISIBLE);
                break;

            case Initial:
                progressContainer.setVisibility (View.GONE);
                break;

            case SwitchNetwork:
                progressContainer.setVisibility (View.VISIBLE);
                break;
        }
    }

    /**
     * Update the retry panel.
     */
    private
    void updateRetryView ()
    {
        if (retryContainer == null)
        {
            return;
        }
        else if (hasErrorMessage ())
        {
            // The retry panel shows only while an error is set.
            retryContainer.setVisibility (View.VISIBLE);

            return;
        }

        retryContainer.setVisibility (View.GONE);
    }

    /**
     * Update the status text
     */
    private
    void updateStatusText ()
    {
        if (statusText == null)
        {
            return;
        }

        // Configure has no case here, so the text set by the progress observer stays.
        switch (stage)
        {
            case Initial:
                statusText.setText (null);
                break;

            case Finish:
                statusText.setText (PowerUsageStrings.finish_status);
                break;

            case SwitchNetwork:
                statusText.setText (PowerUsageStrings.switch_network_status);
                break;
        }
    }
}
