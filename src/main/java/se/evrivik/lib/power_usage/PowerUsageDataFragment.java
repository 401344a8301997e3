/*
 * Abstract fragment that shows power usage only after an optional one-time help message, a meter
 * settings check and a fuse value check have passed. onCreate reads the plugin, its usage monitor,
 * the help text and the argument flags. onResume then shows the help, starts asynchronous meter
 * validation, or shows usage directly. Validation results go through the lazily built callback
 * into onMeterStateChanged and then updateView. updateView shows the error layout in a widget, a
 * dialog otherwise, or the content plus showUsage. The dialogs report back through
 * onActivityResult using two request codes, and the help flags survive recreation through instance
 * state.
 */
package se.evrivik.lib.power_usage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import app.media.AppExecutors;
import app.media.FragmentIds;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Base fragment class for PowerUsagePlugin's data.
 */
public abstract class PowerUsageDataFragment extends BasePluginFragment<PowerUsagePlugin> {
    /**
     * Request code shared by the invalid meter, missing meter and missing fuse dialogs; an OK
     * result for it opens the plugin page.
     */
    private static final int VALIDATION_FAILED_REQUEST_CODE =
            FragmentIds.forName("se.evrivik.lib.power_usage.PowerUsageDataFragment.ValidationFailed");

    /**
     * Request code for the usage help dialog; its result decides whether the "shown" preference is
     * written.
     */
    private static final int USAGE_HELP_REQUEST_CODE =
            FragmentIds.forName("se.evrivik.lib.power_usage.PowerUsageDataFragment.UsageHelp");

    /**
     * Help text from the plugin; when it is empty, onCreate disables the initial help.
     */
    private String helpMessage;

    /**
     * Cleared either by the fragment argument or by an empty help message; when false,
     * maybeShowInitialUsage does nothing.
     */
    private boolean initialUsageEnabled = true;

    /**
     * True while the help view or dialog is up; updateView returns early while it is set, so
     * validation results arriving meanwhile are applied only after the help is dismissed.
     */
    private boolean initialUsageShowing;

    /**
     * Marks the help as dismissed for this fragment instance, whatever the user chose; only the
     * preference checked by isInitialUsageShown persists beyond it.
     */
    private boolean initialUsageShown;

    /**
     * If true, the meter settings are validated before the usage is shown.
     */
    private boolean meterValidation = true;

    /**
     * The usage model instance to retrieve data from.
     */
    private PowerUsageMonitor usageModel;

    /**
     * Set when onUsageRequested arrives before the fragment is added or before a model exists;
     * onResume consumes it only in non-standalone mode, and onPause discards it.
     */
    private boolean pendingDisplay;

    /**
     * When true, onResume drives validation itself; when false, the fragment waits for
     * onUsageRequested.
     */
    private boolean standAlone = true;

    /**
     * Null if getPlugin returned nothing; onCreate then pops the back stack and leaves usageModel
     * null.
     */
    protected PowerUsagePlugin plugin;

    /**
     * Null until the first validation result, and reset to null whenever the view is recreated.
     */
    private PowerUsageMonitor.ValidationResult meterState;

    /**
     * Lazily created callback receiving the meter validation results.
     */
    private PowerUsageMonitor.ValidationCallback validationListener;

    /**
     * View to show when the meter settings are invalid.
     */
    private View errorContainer;

    /**
     * The container for the main content that should be visible unless the meter is invalid.
     */
    private View contentContainer;

    /**
     * The default comes from an overridable hook that runs during field initialisation, before any
     * subclass fields are set, so an override must return a constant; the arguments can later turn
     * it off but never on.
     */
    private boolean fuseValidation = isFuseValidationDefault();

    /**
     * 0 means no value yet, and updateView waits silently; 999 is treated as a missing fuse; any
     * other value lets the content show.
     */
    private int fuseValue;

    /**
     * Null when onCreate found no plugin.
     */
    protected final PowerUsageMonitor getUsageModel()
    {
        return usageModel;
    }

    /**
     * Receives results from the dialogs below, which call this method directly on their target
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handle user's response to validation failed dialog.
        if (requestCode == VALIDATION_FAILED_REQUEST_CODE)
        {
            // Cancelling a validation dialog leaves the fragment as it is; only OK leads to the
            // settings page.
            if (resultCode == Activity.RESULT_OK)
            {
                openPluginPage();
            }
        }
        // Handle user's response to the initial usage help dialog.
        else if (requestCode == USAGE_HELP_REQUEST_CODE)
        {
            // The preference is written only on OK, which the help dialog sends only when "don't
            // show again" is checked, so a new fragment instance would show the help again
            // otherwise.
            if (resultCode == Activity.RESULT_OK) markInitialUsageShown();
            // Clearing the showing flag and re-rendering applies any meter state that arrived
            // while the help was up.
            initialUsageShowing = false;
            initialUsageShown = true;
            updateView();
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getPlugin is cast to the concrete plugin type this fragment works with.
        plugin = (PowerUsagePlugin) getPlugin();
        if (plugin == null)
        {
            // Without a plugin, the fragment leaves the screen; usageModel stays null, so onResume
            // skips all usage work.
            popToBackStackTag();
            return;
        }
        usageModel = plugin.getUsageProvider();
        helpMessage = plugin.getUsageHelp();
        Bundle args = getArguments();
        if (args != null)
        {
            standAlone = args.getBoolean("se.evrivik.lib.power_usage.StandAlone", true);
            meterValidation = args.getBoolean("se.evrivik.lib.power_usage.MeterValidation", true);
            // Read only while the subclass default is true, so an argument can disable fuse
            // validation but cannot re-enable it.
            if (fuseValidation) fuseValidation = args.getBoolean("se.evrivik.lib.power_usage.FuseValidation", true);
            initialUsageEnabled = args.getBoolean("se.evrivik.lib.power_usage.InitialUsageEnabled", true);
        }
        // Help is enabled only if both the message is non-empty and the argument allows it; for
        // example, an empty message with the argument true gives false.
        initialUsageEnabled = !TextUtils.isEmpty(helpMessage) & initialUsageEnabled;
        // Restoring both flags stops a recreated fragment from showing the help a second time.
        if (savedInstanceState != null)
        {
            initialUsageShowing = savedInstanceState.getBoolean("power_usage.initial_usage_showing", false);
            initialUsageShown = savedInstanceState.getBoolean("power_usage.initial_usage_shown", false);
        }
    }

    /**
     * Subclasses can override to disable the fuse validation by default.
     */
    protected boolean isFuseValidationDefault()
    {
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A pending usage request survives only until the next pause, so a stale request is not
        // replayed on a later resume.
        pendingDisplay = false;
    }

    /**
     * Called after the validation callback has received validation info.
     *
     * @param state The current meter state.
     */
    protected void onMeterStateChanged(PowerUsageMonitor.ValidationResult state)
    {
        // An override that does not call this leaves meterState unchanged and the view not
        // refreshed.
        meterState = state;
        updateView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The help goes first: once it sets initialUsageShowing, results from the validation
        // started below are held back by updateView.
        maybeShowInitialUsage();
        if (usageModel != null)
        {
            // In embedded mode this shows usage directly through showUsage, bypassing updateView,
            // its validation gates and the container visibility changes.
            if (!standAlone)
            {
                if (pendingDisplay)
                {
                    pendingDisplay = false;
                    showUsage(usageModel);
                }
            }
            else
            {
                if (meterValidation)
                {
                    // Validation is asynchronous; its result arrives through the listener and
                    // onMeterStateChanged.
                    usageModel.validateSettings(null, getValidationListener());
                }
                else if (!fuseValidation)
                {
                    // With meter validation off but fuse validation on, nothing is shown here; the
                    // first setFuseValue call renders instead.
                    showUsage(usageModel);
                }
            }
        }
    }

    protected void onUsageRequested()
    {
        // Shows usage at once, without the help or validation gates, when the fragment is attached
        // and has a model.
        if (isAdded() && usageModel != null)
        {
            showUsage(usageModel);
        }
        else
        {
            pendingDisplay = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Persists only the help flags; meterState and fuseValue are rebuilt by revalidation and
        // setFuseValue.
        outState.putBoolean("power_usage.initial_usage_showing", initialUsageShowing);
        outState.putBoolean("power_usage.initial_usage_shown", initialUsageShown);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Both containers must be found here, because the show methods and updateView use them
        // without null checks.
        contentContainer = findContentView(view);
        errorContainer = findErrorView(view);
        // Clears earlier validation and fuse data so a new view is never rendered from a result
        // computed for the old one.
        resetState();
        // Binding runs after this call returns, so subclass views set up later in onViewCreated
        // are already in place.
        postBindLinkIcons(view);
    }

    /**
     * Subclasses must override to update the UI with usage info from the given model
     *
     * @param model The usage model to retrieve info from.
     */
    protected abstract void showUsage(PowerUsageMonitor model);

    /**
     * Initialize or reset the state of this view.
     */
    private void resetState()
    {
        // A null state makes updateView wait without showing an error, and a zero fuse value makes
        // it wait for setFuseValue.
        meterState = null;
        fuseValue = 0;
    }

    /**
     * Returns true only when it actually displayed the help; the four gates cover a disabled help,
     * help already on screen, help dismissed in this instance, and help dismissed for good.
     */
    private boolean maybeShowInitialUsage()
    {
        if (!initialUsageEnabled) return false;
        if (initialUsageShowing) return false;
        if (initialUsageShown) return false;
        if (isInitialUsageShown()) return false;
        // Set before displaying, so a second resume cannot stack another help view or dialog.
        initialUsageShowing = true;
        // A widget reuses the inline error layout, while a full screen uses a dialog.
        if (isWidget())
        {
            showInitialUsageView();
        }
        else
        {
            showUsageHelpDialog();
        }
        return true;
    }

    /**
     * Called when the meter settings did not pass the validation.
     */
    protected void onInitialUsageHidden()
    {
    }

    private boolean isInitialUsageShown()
    {
        // App-wide flag kept in the application's preferences, shared by every instance of this
        // fragment.
        return MfrApplication.getInstance().getPrefs().getBoolean2("power_usage.initial_usage_shown", false);
    }

    private void markInitialUsageShown()
    {
        MfrApplication.getInstance().getPrefs().putBoolean2("power_usage.initial_usage_shown", true);
    }

    private void showInitialUsageView()
    {
        // The help text reuses the error container, which is why the open button is hidden below.
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) errorContainer.findViewById(PowerUsageIds.title)).setText(PowerUsageStrings.initial_usage_title);
        ((TextView) errorContainer.findViewById(PowerUsageIds.message)).setText(helpMessage);
        Button ok = (Button) errorContainer.findViewById(PowerUsageIds.ok_button);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the dialog, the inline OK button always persists the preference.
                markInitialUsageShown();
                initialUsageShowing = false;
                initialUsageShown = true;
                updateView();
            }
        });
        errorContainer.findViewById(PowerUsageIds.open_button).setVisibility(View.GONE);
    }

    /**
     * Subclasses return ImageView keys mapped to InfoType values, as bindLinkIcons casts them; the
     * empty default binds no icons.
     */
    protected Map getLinkIconMap(View view)
    {
        return Collections.emptyMap();
    }

    private PowerUsageMonitor.ValidationCallback getValidationListener()
    {
        // Created once and reused, so each resume sends the same callback to validateSettings.
        if (validationListener == null)
        {
            validationListener = new PowerUsageMonitor.ValidationFragment(this)
            {
                private void saveMeterId(String id)
                {
                    // Stores the meter id reported by validation into the facility settings and
                    // saves them; if there are no settings, nothing is saved.
                    PowerUsageFacilitySettings settings = plugin.getApi().getFacilitySettings();
                    if (settings != null)
                    {
                        settings.meterId.setValue(id);
                        settings.saveAll(MfrApplication.getInstance());
                    }
                }

                @Override
                public void onValidationResult(PowerUsageMonitor.ValidationResult result, String meterId)
                {
                    // The id is saved before the state is handled, and an empty id leaves the
                    // stored one unchanged.
                    if (!TextUtils.isEmpty(meterId)) saveMeterId(meterId);
                    onMeterStateChanged(result);
                }
            };
        }
        return validationListener;
    }

    /**
     * Find and return the error view
     *
     * @param root The root view to search within.
     * @return The error view.
     */
    protected View findErrorView(View root)
    {
        return root.findViewById(PowerUsageIds.error);
    }

    /**
     * Find and return the content view
     *
     * @param root The root view to search within.
     * @return The content view.
     */
    protected View findContentView(View root)
    {
        return root.findViewById(PowerUsageIds.content);
    }

    private void bindLinkIcons(View root)
    {
        // A map holding other key or value types makes the casts below throw a ClassCastException.
        Set<Map.Entry> links = getLinkIconMap(root).entrySet();
        for (Map.Entry entry : links) bindLinkIcon((PowerUsagePlugin.InfoType)entry.getValue(), (ImageView) entry.getKey());
    }

    private void bindLinkIcon(PowerUsagePlugin.InfoType type, ImageView icon)
    {
        // Null keys are skipped, so a subclass can list icons that are absent in some layouts.
        if (icon == null) return;
        Map uris = plugin.getInfoUris();
        String uri = (String) uris.get(type);
        // With no URI for this type, the icon is hidden rather than left clickable.
        if (TextUtils.isEmpty(uri))
        {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        final Bundle args = new Bundle();
        // The argument bundle is built once at bind time and reused on every click.
        args.putString("se.evrivik.lib.power_usage.PowerUsageWebAppFragment.Uri",  uri);
        args.putInt("view_type", 8);
        icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWidget(args);
            }
        });
    }

    private void openPluginPage()
    {
        Bundle args = new Bundle();
        // Opens the plugin's own page, which the OK buttons of the validation dialogs and the open
        // buttons lead to.
        args.putInt("view_type", 1);
        args.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
        MfrApplication.getInstance().getDataStore().launch(plugin, args);
    }

    /**
     * Make the fragment manager show the given dialog fragment.
     *
     * @param dialog The dialog fragment to show.
     * @param tag    The tag to use for the dialog.
     */
    private void showDialog(final DialogFragment dialog, final String tag)
    {
        // Runs the show step later on the main thread, so it is not made inside the current
        // lifecycle callback.
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                FragmentManager fm = getParentFragmentManager();
                if (fm == null)
                {
                    Logger2.log("Missing FragmentManager when showing dialog: " + tag);
                    return;
                }
                // An already-showing dialog with the same tag blocks a duplicate, for example when
                // each resume reports the same invalid meter again.
                if (fm.findFragmentByTag(tag) != null) return;
                dialog.show(fm, tag);
                try
                {
                    // Committing immediately lets a following showDialog call find this dialog by
                    // its tag; if the commit fails, the dialog is simply not guarded.
                    fm.executePendingTransactions();
                }
                catch (Exception e)
                {
                    // Failures to execute the pending transactions are ignored.
                }
            }
        });
    }

    /**
     * Post a runnable that binds the images views to the action links for the info icons.
     *
     * @param root The root view.
     */
    private void postBindLinkIcons(View root)
    {
        // Posting waits until the view is attached and laid out before the icons are bound.
        root.post(() -> bindLinkIcons(root));
    }

    private void showMeterErrorDialog(PowerUsageMonitor.ValidationResult state)
    {
        DialogFragment fragment;
        String tag;
        // INVALID and MISSING_SETTINGS get dialogs, SERVER_ERROR only a toast, and any other
        // state, VALID included, gets nothing.
        switch (state)
        {
            case INVALID:
                fragment = new InvalidMeterIdDialogFragment();
                tag = "se.evrivik.lib.power_usage.PowerUsageDataFragment.InvalidMeterIdDialogFragment";
                break;
            case MISSING_SETTINGS:
                fragment = new MissingMeterDialogFragment();
                tag = "se.evrivik.lib.power_usage.PowerUsageDataFragment.MissingMeterDialogFragment";
                break;
            case SERVER_ERROR:
                // Uses the application context, so the toast still works even if the fragment is
                // detached.
                Toast.makeText(MfrApplication.getInstance(), PowerUsageStrings.server_error, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
        // The target routes the dialog's button result back to onActivityResult under the
        // validation-failed code.
        fragment.setTargetFragment(this, VALIDATION_FAILED_REQUEST_CODE);
        showDialog(fragment, tag);
    }

    private void showMeterErrorView(PowerUsageMonitor.ValidationResult state)
    {
        int title;
        int message;
        // Same choice of cases as the dialog variant, shown inside the widget's error container
        // instead.
        switch (state)
        {
            case INVALID:
                title = PowerUsageStrings.invalid_meter_title;
                message = PowerUsageStrings.invalid_meter_message;
                break;
            case MISSING_SETTINGS:
                title = PowerUsageStrings.missing_meter_title;
                message = PowerUsageStrings.missing_meter_message;
                break;
            case SERVER_ERROR:
                // Unlike the dialog path, this needs an attached context, or requireContext
                // throws.
                Toast.makeText(requireContext(), PowerUsageStrings.server_error, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }

        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) errorContainer.findViewById(PowerUsageIds.title)).setText(title);
        ((TextView) errorContainer.findViewById(PowerUsageIds.message)).setText(message);
        Button open = (Button) errorContainer.findViewById(PowerUsageIds.open_button);
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPluginPage();
            }
        });
        // The OK button belongs to the help view, so it is hidden when the shared container shows
        // an error.
        errorContainer.findViewById(PowerUsageIds.ok_button).setVisibility(View.GONE);
    }

    private void showMissingFuseDialog()
    {
        MissingFuseValueDialogFragment fragment = new MissingFuseValueDialogFragment();
        // Shares the validation-failed code, so OK here also opens the plugin page.
        fragment.setTargetFragment(this, VALIDATION_FAILED_REQUEST_CODE);
        showDialog(fragment, "se.evrivik.lib.power_usage.PowerUsageDataFragment.MissingFuseValueDialogFragment");
    }

    private void showMissingFuseView()
    {
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) errorContainer.findViewById(PowerUsageIds.title)).setText(PowerUsageStrings.missing_fuse_title);
        ((TextView) errorContainer.findViewById(PowerUsageIds.message)).setText(PowerUsageStrings.missing_fuse_message);
        Button open = (Button) errorContainer.findViewById(PowerUsageIds.open_button);
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPluginPage();
            }
        });
        // Hides the help-only OK button in the shared container.
        errorContainer.findViewById(PowerUsageIds.ok_button).setVisibility(View.GONE);
    }

    private void showUsageHelpDialog()
    {
        UsageHelpDialogFragment fragment = new UsageHelpDialogFragment();
        Bundle args = new Bundle();
        // The message travels in the arguments so a dialog recreated by the framework still shows
        // it.
        args.putString("se.evrivik.lib.power_usage.PowerUsageDataFragment.UsageHelpDialogFragment.FragmentArgMessage", helpMessage);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, USAGE_HELP_REQUEST_CODE);
        showDialog(fragment, "se.evrivik.lib.power_usage.PowerUsageDataFragment.UsageHelpDialogFragment");
    }

    /**
     * Update the content or error view, according to the current state of this fragment.
     */
    private void updateView()
    {
        // Results can arrive after the fragment has left its host, and the view code below needs
        // an attached fragment.
        if (!isAdded()) return;

        // Rendering is deferred until the help is dismissed; the dismiss handlers call this method
        // again.
        if (initialUsageShowing) return;

        if (meterValidation)
        {
            // A null state, meaning no result yet, shows no error but still calls the hook and
            // blocks the content.
            if (meterState != PowerUsageMonitor.ValidationResult.VALID)
            {
                if (meterState != null)
                {
                    if (isWidget()) showMeterErrorView(meterState);
                    else showMeterErrorDialog(meterState);
                }
                onInitialUsageHidden();
                return;
            }
        }

        // A fuse value of 0 means it is not known yet, so this returns without any message; 999
        // shows the missing-fuse prompt; a value such as 16 falls through to the content.
        if (fuseValidation && (fuseValue == 0 || fuseValue == 999))
        {
            if (fuseValue == 999)
            {
                if (isWidget()) showMissingFuseView();
                else showMissingFuseDialog();
            }
            return;
        }

        // Every gate has passed, so the error layout is swapped for the content and the subclass
        // fills it in.
        errorContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        showUsage(usageModel);
    }

    protected void setFuseValue(int value)
    {
        // When fuse validation is off, the value is ignored and the update interval is left
        // unchanged too.
        if (!fuseValidation)
        {
            return;
        }
        // Each accepted value is also passed to the monitor's setUpdateInterval.
        if (usageModel != null) usageModel.setUpdateInterval(value);
        // Only the first value after 0 triggers a render; for example, 0 to 999 shows the prompt,
        // but a later 999 to 16 does not re-render by itself.
        boolean init = fuseValue == 0;
        fuseValue = value;
        if (init) updateView();
    }

    /**
     * Dialog shown when the meter id is invalid.
     */
    public static class InvalidMeterIdDialogFragment extends DialogFragment
    {
        /**
         * Passes the button choice to the host's onActivityResult with the code the host set; if
         * there is no target fragment, the result is dropped.
         */
        private void notifyResult(int resultCode)
        {
            Fragment target = getTargetFragment();
            if (target == null) return;
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }

        /**
         * Handle dialog cancelation.
         *
         * @param dialog The dialog that was canceled.
         */
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Back presses and outside touches report as cancelled, the same as the negative
            // button.
            super.onCancel(dialog);
            notifyResult(Activity.RESULT_CANCELED);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Positive sends OK, which makes the host open the plugin page; negative sends
            // CANCELED, which leaves the host unchanged.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(PowerUsageStrings.invalid_meter_dialog_title)
                    .setMessage(PowerUsageStrings.invalid_meter_dialog_message)
                    .setPositiveButton(PowerUsageStrings.invalid_meter_dialog_positive,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_OK);
                                }
                            })
                    .setNegativeButton(PowerUsageStrings.invalid_meter_dialog_negative,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_CANCELED);
                                }
                            })
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Dialog shown when the meter settings are missing.
     */
    public static class MissingMeterDialogFragment extends DialogFragment
    {
        /**
         * Same reporting path as the invalid meter dialog, used for the missing settings case.
         */
        private void notifyResult(int resultCode)
        {
            Fragment target = getTargetFragment();
            if (target == null) return;
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }

        /**
         * Handle dialog cancelation.
         *
         * @param dialog The dialog that was canceled.
         */
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Dismissal without a button counts as a cancel, so the host stays where it is.
            super.onCancel(dialog);
            notifyResult(Activity.RESULT_CANCELED);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // OK leads the host to the plugin page, where meter settings can be entered.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(PowerUsageStrings.missing_meter_dialog_title)
                    .setMessage(PowerUsageStrings.missing_meter_dialog_message)
                    .setPositiveButton(PowerUsageStrings.missing_meter_dialog_positive,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_OK);
                                }
                            })
                    .setNegativeButton(PowerUsageStrings.missing_meter_dialog_negative,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_CANCELED);
                                }
                            })
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Dialog shown when the fuse value is missing.
     */
    public static class MissingFuseValueDialogFragment extends DialogFragment
    {
        /**
         * Reports to the host under the shared validation-failed code.
         */
        private void notifyResult(int resultCode)
        {
            Fragment target = getTargetFragment();
            if (target == null) return;
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }

        /**
         * Handle dialog cancelation.
         *
         * @param dialog The dialog that was canceled.
         */
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // A cancelled fuse prompt leaves the host's content hidden until a valid fuse value
            // and another render arrive.
            super.onCancel(dialog);
            notifyResult(Activity.RESULT_CANCELED);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // OK opens the plugin page; negative and cancel do nothing further in the host.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(PowerUsageStrings.missing_fuse_dialog_title)
                    .setMessage(PowerUsageStrings.missing_fuse_dialog_message)
                    .setPositiveButton(PowerUsageStrings.missing_fuse_dialog_positive,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_OK);
                                }
                            })
                    .setNegativeButton(PowerUsageStrings.missing_fuse_dialog_negative,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyResult(Activity.RESULT_CANCELED);
                                }
                            })
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Dialog showing the usage help message, with a check box to not show it again.
     */
    public static class UsageHelpDialogFragment extends DialogFragment
    {
        /**
         * Reports to the host under the usage help code, whose handler writes the preference only
         * on OK.
         */
        private void notifyResult(int resultCode)
        {
            Fragment target = getTargetFragment();
            if (target == null) return;
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }

        /**
         * Handle dialog cancelation.
         *
         * @param dialog The dialog that was canceled.
         */
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Cancelling still ends the help in the host for this instance, but does not persist
            // it.
            super.onCancel(dialog);
            notifyResult(Activity.RESULT_CANCELED);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            // Inflated without a parent, since the AlertDialog hosts the view.
            View view = inflater.inflate(PowerUsageLayouts.usage_help_dialog, null);
            TextView msg = (TextView) view.findViewById(PowerUsageIds.message);
            if (msg != null)
            {
                Bundle args = getArguments();
                // Without arguments, the message view keeps its layout default.
                if (args != null) msg.setText(args.getString("se.evrivik.lib.power_usage.PowerUsageDataFragment.UsageHelpDialogFragment.FragmentArgMessage"));
            }
            // The check box may be missing from the layout, in which case the positive button
            // always reports CANCELED.
            final CheckBox checkBox = (CheckBox) view.findViewById(PowerUsageIds.dont_show_again);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(PowerUsageStrings.usage_help_title)
                    .setView(view)
                    .setPositiveButton(PowerUsageStrings.ok,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // OK means "don't show again" was checked and the host should
                                    // persist the flag; CANCELED only ends the help for this
                                    // fragment instance.
                                    if (checkBox != null && checkBox.isChecked())
                                    {
                                        notifyResult(Activity.RESULT_OK);
                                    }
                                    else
                                    {
                                        notifyResult(Activity.RESULT_CANCELED);
                                    }
                                }
                            })
                    .setCancelable(true)
                    .create();
        }
    }
}
