/*
 * Runs Android runtime-permission requests on behalf of a PermissionHost, which may be a Fragment,
 * and reports a map of permission name to granted flag through deliverResults. requestPermissions
 * answers at once when every permission is already held. Otherwise requestPermissionsInternal
 * stores the request code, the permissions and the settings flag, then shows a rationale dialog or
 * asks the host to request the permissions. Dialog buttons come back through onActivityResult with
 * result codes 0, 1 and 2, the system answer comes through onRequestPermissionsResult, and the
 * app-settings screen returns through onActivityResult with its own code. The stored request state
 * has to be carried across recreation with saveState and restoreState.
 */
package se.evrivik.lib.mapfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import logging.Logger2;
import app.media.FragmentIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDelegate
{
    /**
     * Request code for the app-settings screen, kept apart from the caller's code so
     * onActivityResult can tell a return from settings from a dialog result. It is checked first,
     * so it wins if the two codes ever match.
     */
    private static final int appSettingsRequestCode = FragmentIds.resolveId(
            "se.evrivik.lib.mfr.PermissionDelegate.AppSettings");

    // All declared permissions
    private static final List declaredPermissions = listDeclaredPermissions();

    private final Context context;
    /**
     * Request code of the pending request, or -1 after restoreState finds nothing saved. Dialog
     * results and system answers are handled only when their code equals this value.
     */
    private int requestCode;
    /**
     * Permissions of the pending request, reused by onActivityResult to rebuild results after a
     * dialog or a settings return.
     */
    private String[] permissions;
    /**
     * When true, a denied permission with no rationale leads to the settings dialog instead of the
     * results being delivered.
     */
    private boolean showSettingsDialog;

    public PermissionDelegate(Context context)
    {
        this.context = context;
    }

    /**
     * Runs once from the static initializer and reads the permissions the app package requests in
     * its manifest. It needs MfrApplication.getInstance() to return a live application before this
     * class is first loaded. If the lookup fails, the error is logged and the list stays empty, so
     * isDeclared then fails for any non-empty list of permissions.
     */
    private static List listDeclaredPermissions()
    {
        List result = new ArrayList();

        Context context = MfrApplication.getInstance().getApplicationContext();

        PackageManager pm = context.getPackageManager();

        try
        {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            // requestedPermissions is null when the manifest declares no permissions.
            if (info != null && info.requestedPermissions != null)
            {
                Collections.addAll(result, info.requestedPermissions);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger2.error("Error listing declared permissions!", e);
        }

        return result;
    }

    /**
     * Opens this app's details page in system settings. The return arrives in onActivityResult
     * under appSettingsRequestCode, where each stored permission is checked again.
     */
    private void openAppSettings(PermissionHost host)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getApplicationContext().getPackageName()));

        host.startActivityForResult(intent, appSettingsRequestCode);
    }

    /**
     * True as soon as the host reports a rationale for any one permission. Null or empty input
     * gives false.
     */
    private boolean shouldShowRationale(String[] permissions, PermissionHost host)
    {
        boolean shouldShow = false;

        if (permissions != null && permissions.length >= 1)
        {
            for (String permission : permissions)
            {
                if (host.shouldShowRequestPermissionRationale(permission))
                {
                    shouldShow = true;

                    break;
                }
            }
        }

        return shouldShow;
    }

    /**
     * Skips the host query when the caller turned rationale off, so the result is then false
     * whatever the permissions are.
     */
    private boolean shouldShowRationaleIfFlagged(String[] permissions,
                                                 boolean shouldShowRationale,
                                                 PermissionHost host)
    {
        boolean shouldShow = false;
        if (shouldShowRationale)
        {
            shouldShow = shouldShowRationale(permissions, host);
        }
        return shouldShow;
    }

    /**
     * A permission counts as permanently denied when it is not held and the host reports no
     * rationale for it; the first such permission ends the scan. Held permissions are skipped, so
     * when all are granted the result is false.
     */
    private boolean isPermanentlyDenied(String[] permissions, PermissionHost host)
    {
        boolean permanentlyDenied = false;

        if (permissions != null && permissions.length >= 1)
        {
            for (String permission : permissions)
            {
                String[] singlePermission = new String[] {permission};

                if (!hasPermissions(context, singlePermission))
                {
                    if (!host.shouldShowRequestPermissionRationale(permission))
                    {
                        permanentlyDenied = true;
                        break;
                    }
                }
            }
        }

        return permanentlyDenied;
    }

    /**
     * Consults the host only when shouldCheck is set; onRequestPermissionsResult passes the stored
     * settings flag here.
     */
    private boolean isPermanentlyDeniedIfFlagged(String[] permissions,
                                                 boolean shouldCheck,
                                                 PermissionHost host)
    {
        boolean permanentlyDenied = false;
        if (shouldCheck)
        {
            permanentlyDenied = isPermanentlyDenied(permissions, host);
        }
        return permanentlyDenied;
    }

    /**
     * Lets the host fill a DialogConfig, passes it as the fragment's arguments, and targets the
     * host fragment with the request code so the button result reaches the host's
     * onActivityResult. When the host is not a Fragment, the target is null and a click is only
     * logged.
     */
    private void showRationaleDialog(int requestCode, PermissionHost host)
    {
        RationaleDialogFragment dialog = new RationaleDialogFragment();

        DialogConfig config = new DialogConfig(context);
        host.configureRationaleDialog(requestCode, config);
        dialog.setArguments(config.getBundle());
        Fragment fragment = (host instanceof Fragment) ? (Fragment) host : null;
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(host.getHostFragmentManager(), "RationaleDialog");
    }

    /**
     * Wired the same way as the rationale dialog; its buttons and cancel report codes 1 and 2 to
     * the target.
     */
    private void showSettingsDialog(int requestCode, PermissionHost host)
    {
        SettingsDialogFragment dialog = new SettingsDialogFragment();

        DialogConfig config = new DialogConfig(context);
        host.configureSettingsDialog(requestCode, config);
        dialog.setArguments(config.getBundle());
        Fragment fragment = (host instanceof Fragment) ? (Fragment) host : null;
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(host.getHostFragmentManager(), "SettingsDialog");
    }

    /**
     * True only when there is at least one result and every result is PERMISSION_GRANTED; an empty
     * array gives false. With a single value, allGranted(PERMISSION_DENIED) is false.
     */
    private static boolean allGranted(int... grantResults)
    {
        boolean allGranted = true;
        if (grantResults.length < 1)
        {
            allGranted = false;
        }
        else
        {
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    break;
                }
            }
        }
        return allGranted;
    }

    /**
     * Checks each permission separately so the map has one entry per name. Example: with CAMERA
     * held and RECORD_AUDIO not held, the map is {CAMERA=true, RECORD_AUDIO=false} and the request
     * continues in requestPermissionsInternal. If both are held, the host gets the map at once. A
     * null array is treated as empty, which yields an empty map delivered immediately.
     */
    public void requestPermissions(String[] permissions,
                                   boolean shouldShowRationale,
                                   boolean showSettingsDialog,
                                   int requestCode,
                                   PermissionHost host)
    {
        HashMap<String, Boolean> results = new HashMap<>();

        boolean allPermissionsGranted = true;

        for (String permission : permissions != null ? permissions : new String[0])
        {
            String[] names = new String[] {permission};
            boolean granted = hasPermissions(context, names);
            if (!granted)
            {
                allPermissionsGranted = false;
            }

            results.put(permission, granted);
        }

        if (allPermissionsGranted)
        {
            host.deliverResults(results, requestCode);
        }
        else
        {
            requestPermissionsInternal(permissions, shouldShowRationale, showSettingsDialog, requestCode, host);
        }
    }

    /**
     * Returns true for a null or empty list. Any permission missing from the manifest makes the
     * answer false before the system is asked, and so does a null context. Null or empty names
     * inside the list are skipped.
     */
    public boolean hasPermissions(Context context, String... perms)
    {
        boolean hasPermissions = true;

        if (perms != null && perms.length >= 1)
        {
            if (!isDeclared(perms))
            {
                hasPermissions = false;
            }
            else if (context == null)
            {
                Logger2.warn("No context found!");
                hasPermissions = false;
            }
            else
            {
                for (String perm : perms)
                {
                    if (perm != null && !TextUtils.isEmpty(perm) &&
                                !(context.checkSelfPermission(perm) ==
                                           PackageManager.PERMISSION_GRANTED))
                    {
                        hasPermissions = false;
                        break;
                    }
                }
            }
        }
        return hasPermissions;
    }

    /**
     * Every name must appear in the manifest list, and one missing name makes the result false. A
     * null array counts as declared.
     */
    public boolean isDeclared(String... perms)
    {
        boolean declared = true;
        if (perms != null)
        {
            for (String perm : perms)
            {
                if (!declaredPermissions.contains(perm))
                {
                    declared = false;
                    break;
                }
            }
        }
        return declared;
    }

    /**
     * Returns whether the request code belonged to this delegate. A return from app settings
     * rechecks each stored permission and delivers under the stored request code. A dialog result
     * under the stored code maps 0 to requesting the permissions, 1 to opening settings and 2 to
     * delivering the current grant state. Any other result code is only logged.
     */
    public boolean onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data,
                                    PermissionHost host)
    {
        boolean processedResult = false;

        if (requestCode == appSettingsRequestCode)
        {
            processedResult = true;

            Map<String, Boolean> results = new HashMap<>();
            // Uses the permissions stored by the last request or by restoreState.
            for (String permission : permissions)
            {
                String[] singlePermission = new String[] {permission};
                boolean granted = hasPermissions(context, singlePermission);
                results.put(permission, granted);
            }

            host.deliverResults(results, this.requestCode);
        }

        else if (requestCode == this.requestCode)
        {
            processedResult = true;
            // These values match the codes that RationaleDialogFragment and SettingsDialogFragment
            // send to their target.
            final int dialogResultGrant = 0;
            final int dialogResultSettings = 1;
            final int dialogResultCancel = 2;

            if (resultCode == dialogResultGrant)
            {
                host.requestPermissions(permissions, this.requestCode);
            }
            else if (resultCode == dialogResultSettings)
            {
                openAppSettings(host);
            }
            else if (resultCode == dialogResultCancel)
            {
                Map<String, Boolean> results = new HashMap<>();
                for (String permission : permissions)
                {
                    String[] singlePermission = new String[] {permission};
                    boolean granted = hasPermissions(context, singlePermission);
                    results.put(permission, granted);
                }

                host.deliverResults(results, this.requestCode);
            }
            else
            {
                Logger2.warn("Unhandled result for current request: " + resultCode);
            }
        }

        return processedResult;
    }

    /**
     * Builds the map from the two system arrays by index, so grantResults must be at least as long
     * as permissions. When the stored settings flag is on and some permission is denied with no
     * rationale, the settings dialog is shown and delivery waits for its result in
     * onActivityResult. Otherwise the map is delivered at once.
     */
    public boolean onRequestPermissionsResult(int requestCode,
                                              String[] permissions,
                                              int[] grantResults,
                                              PermissionHost host)
    {
        boolean processedResult = false;

        if (requestCode == this.requestCode)
        {
            processedResult = true;
            Map<String, Boolean> results = new HashMap<>();
            for (int i = 0; i < permissions.length; i++)
            {
                // Each grant entry is checked on its own, so one permission's denial does not
                // change another permission's flag.
                boolean granted = allGranted(grantResults[i]);
                results.put(permissions[i], granted);
            }

            if (isPermanentlyDeniedIfFlagged(permissions, this.showSettingsDialog, host))
            {
                showSettingsDialog(requestCode, host);
            }
            else
            {
                host.deliverResults(results, requestCode);
            }
        }

        return processedResult;
    }

    /**
     * Undeclared permissions cannot be granted, so their current state is delivered at once and
     * nothing is stored. Otherwise the request is stored before any dialog or system prompt,
     * because every later callback compares against these fields and reuses them.
     */
    public void requestPermissionsInternal(String[] permissions,
                                           boolean shouldShowRationale,
                                           boolean showSettingsDialog,
                                           int requestCode,
                                           PermissionHost host)
    {
        if (!isDeclared(permissions))
        {
            Map<String, Boolean> results = new HashMap<>();

            for (String permission : permissions)
            {
                String[] singlePermission = new String[] {permission};
                boolean granted = hasPermissions(context, singlePermission);
                results.put(permission, granted);
            }

            host.deliverResults(results, requestCode);
            return;
        }

        this.showSettingsDialog = showSettingsDialog;
        this.requestCode = requestCode;
        this.permissions = permissions;

        // With rationale enabled and any permission flagged, the dialog comes first. The system
        // prompt follows only after the dialog's button reports 0.
        if (shouldShowRationaleIfFlagged(this.permissions, shouldShowRationale, host))
        {
            showRationaleDialog(this.requestCode, host);
        }
        else
        {
            host.requestPermissions(this.permissions, this.requestCode);
        }
    }

    /**
     * Sets requestCode to -1 first, so a null bundle or a missing key leaves no stale code that
     * could match a later callback.
     */
    public void restoreState(Bundle bundle)
    {
        this.requestCode = -1;

        if (bundle != null)
        {
            this.requestCode = bundle.getInt(
                    "se.evrivik.lib.mfr.PermissionDelegate.RequestCode",
                    -1);

            this.permissions = bundle.getStringArray(
                    "se.evrivik.lib.mfr.PermissionDelegate.Permissions");

            this.showSettingsDialog = bundle.getBoolean(
                    "se.evrivik.lib.mfr.PermissionDelegate.ShowSettingsDialog");
        }
    }

    /**
     * Writes the same three keys that restoreState reads.
     */
    public void saveState(Bundle bundle)
    {
        bundle.putInt("se.evrivik.lib.mfr.PermissionDelegate.RequestCode",
                this.requestCode);

        bundle.putStringArray("se.evrivik.lib.mfr.PermissionDelegate.Permissions",
                this.permissions);

        bundle.putBoolean("se.evrivik.lib.mfr.PermissionDelegate.ShowSettingsDialog",
                this.showSettingsDialog);
    }

    /**
     * Cannot be dismissed by back or by an outside touch, so its single button is the only way
     * out, and that button always reports 0.
     */
    public static class RationaleDialogFragment extends BasePermissionDialogFragment
    {
        public RationaleDialogFragment()
        {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            String title = getTitle(StringIds.rationaleDialogTitle);
            String message = getMessage(StringIds.rationaleDialogMessage);

            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.rationaleDialogPositive,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 0 is the grant code that onActivityResult expects.
                                    int resultCode = 0;
                                    Intent data = null;

                                    if (getTargetFragment() != null)
                                    {
                                        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
                                    }
                                    else
                                    {
                                        dismissUnresolvedActivity();
                                    }
                                }
                            })
                    .create();

            dialog.setCanceledOnTouchOutside(false);

            setCancelable(false);

            return dialog;
        }
    }

    /**
     * Cancelable: back or an outside touch reaches onCancel and reports 2, the same as the
     * negative button, while the positive button reports 1.
     */
    public static class SettingsDialogFragment extends BasePermissionDialogFragment
    {
        public SettingsDialogFragment()
        {
            super();
        }

        /**
         * Sends the code to the target fragment's onActivityResult under the target request code.
         * Without a target it only logs.
         */
        private void dispatchResult(int resultCode)
        {
            if (getTargetFragment() != null)
            {
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
            }
            else
            {
                dismissUnresolvedActivity();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);

            dispatchResult(2);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            String title = getTitle(StringIds.settingsDialogTitle);
            String message = getMessage(StringIds.settingsDialogMessage);

            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(StringIds.settingsDialogPositive,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dispatchResult(1);
                                }
                            })
                    .setNegativeButton(StringIds.cancel,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dispatchResult(2);
                                }
                            })
                    .create();

            return dialog;
        }
    }

    /**
     * Built by the delegate and handed to the host's configure methods so the host can override
     * the dialog title and message. Anything left unset falls back to the fragment's default
     * strings.
     */
    public static class DialogConfig
    {
        private final Context context;
        private final Bundle bundle;

        private DialogConfig(Context context)
        {
            this.context = context;
            this.bundle = new Bundle();
        }

        private Bundle getBundle()
        {
            return bundle;
        }

        /**
         * An id of zero or below gives null without a lookup, and a failed lookup is logged and
         * also gives null. In both cases the setter then leaves the default text in place.
         */
        private String getStringResource(int resourceId)
        {
            String result = null;

            if (resourceId > 0)
            {
                try
                {
                    result = context.getString(resourceId);

                }
                catch (Exception e)
                {
                    Logger2.warn("Permission dialog config string resource not found", e);
                }
            }
            return result;
        }

        public void setMessageRes(int messageRes)
        {
            setMessage(getStringResource(messageRes));
        }

        /**
         * Null is ignored rather than stored, so the default message is kept.
         */
        public void setMessage(String message)
        {
            if (message != null)
            {
                bundle.putString("se.evrivik.lib.mfr.PermissionDelegate.DialogConfig.Message", message);
            }
        }

        public void setTitleRes(int titleRes)
        {
            setTitle(getStringResource(titleRes));
        }

        public void setTitle(String title)
        {
            if (title != null)
            {
                bundle.putString("se.evrivik.lib.mfr.PermissionDelegate.DialogConfig.Title", title);
            }
        }
    }

    /**
     * Text lookup shared by both dialogs: an override string from the arguments bundle wins,
     * otherwise the given default resource is used.
     */
    private abstract static class BasePermissionDialogFragment extends DialogFragment {
        /**
         * Called when the dialog has no target fragment to receive its result; it logs a warning
         * and returns null.
         */
        protected BasePermissionActivity dismissUnresolvedActivity()
        {
            getActivity();
            Logger2.warn("Could not resolve BasePermissionActivity.");
            return null;
        }

        private String getDialogText(int defaultStringResource, String key)
        {
            String overrideMessage = null;

            Bundle bundle = getArguments();
            if (bundle != null)
            {
                overrideMessage = bundle.getString(key);
            }

            if (overrideMessage == null)
            {
                overrideMessage = getString(defaultStringResource);
            }

            return overrideMessage;
        }

        protected String getMessage(int defaultStringResource)
        {
            return getDialogText(defaultStringResource,
                    "se.evrivik.lib.mfr.PermissionDelegate.DialogConfig.Message");
        }

        protected String getTitle(int defaultStringResource)
        {
            return getDialogText(defaultStringResource,
                    "se.evrivik.lib.mfr.PermissionDelegate.DialogConfig.Title");
        }
    }

    /**
     * Callbacks the delegate needs from its owner. For a request to finish, the host's permission
     * results and activity results have to be passed on to onRequestPermissionsResult and
     * onActivityResult.
     */
    interface PermissionHost {
        void configureRationaleDialog(int requestCode, DialogConfig config);

        void configureSettingsDialog(int requestCode, DialogConfig config);

        void deliverResults(Map<String, Boolean> results, int requestCode);

        FragmentManager getHostFragmentManager();

        boolean shouldShowRequestPermissionRationale(String permission);

        void startActivityForResult(Intent intent, int requestCode);

        void requestPermissions(String[] permissions, int requestCode);
    }
}
