/*
 * Fragment base that acts as the host for a PermissionDelegate. The delegate is created in
 * onCreate and its state is restored from and saved to the instance Bundle. Permission results and
 * activity results are offered to the delegate before the Fragment defaults. Subclasses request
 * permissions through requestPermissions2 or requestPermissionsWithOptions and receive the outcome
 * in deliverResults, which is an empty hook here, as are the two dialog configuration callbacks.
 * The request and check methods use the delegate, so they can only be called from onCreate onward.
 */
package se.evrivik.lib.mapfragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

/**
 * Base fragment which can delegate the request and handling of permission requests.
 */
public
abstract
class BasePermissionFragment
        extends Fragment
        implements PermissionDelegate.PermissionHost
{
    /**
     * Null until onCreate; every method below that touches it depends on onCreate having run.
     */
    private PermissionDelegate
            permissionHelper;

    @Override
    public
    void onActivityResult
            (
                    final int
                            requestCode,
                    final int
                            resultCode,
                    final Intent
                            data
            )
    {
        // The delegate's boolean result tells whether it consumed the request code; only results
        // it did not consume reach the Fragment default.
        if (!permissionHelper
                .onActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(
                    requestCode,
                    resultCode,
                    data);
        }
    }

    @Override
    public
    void onCreate
            (
                    final Bundle
                            savedInstanceState
            )
    {
        super.onCreate
                (savedInstanceState);

        // requireContext throws if the fragment is not attached, which does not happen during
        // onCreate. restoreState then receives the saved Bundle, which is null on first creation.
        permissionHelper = new PermissionDelegate
                (requireContext());
        permissionHelper
                .restoreState
                        (savedInstanceState);
    }

    /**
     * Empty host callback; a subclass overrides it to receive, for each request code, a map from
     * permission name to whether that permission was granted.
     */
    @Override
    public
    void deliverResults
            (
                    final Map<String, Boolean>
                            request,
                    final int
                            requestCode
            )
    {
    }

    /**
     * Leaves config as it was passed; override to adjust the settings dialog for a given request
     * code.
     */
    @Override
    public
    void configureSettingsDialog
            (
                    final int
                            requestCode,
                    final PermissionDelegate.DialogConfig
                            config
            )
    {
    }

    /**
     * Leaves config as it was passed; override to adjust the rationale dialog for a given request
     * code.
     */
    @Override
    public
    void configureRationaleDialog
            (
                    final int
                            requestCode,
                    final PermissionDelegate.DialogConfig
                            config
            )
    {
    }

    @Override
    public
    void onRequestPermissionsResult(
            final int
                    requestCode,
            final String[]
                    permissions,
            final int[] grantResults
    )
    {
        // Same rule as in onActivityResult: the Fragment default runs only when the delegate did
        // not consume the request code.
        if (!permissionHelper.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this)
        ) {
            super
                    .onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
        }
    }

    /**
     * Gives the delegate the fragment manager this fragment was added to.
     */
    @Override
    public
    FragmentManager getHostFragmentManager
            ()
    {
        return getParentFragmentManager();
    }

    @Override
    public
    void onSaveInstanceState
            (
                    final Bundle
                            outState
            )
    {
        super.onSaveInstanceState
                (outState);
        // Saves after super, into the same Bundle that restoreState reads in onCreate.
        permissionHelper.saveState(outState);
    }

    /**
     * Shorthand that asks for the permissions with neither a rationale nor a settings dialog.
     */
    public final
    void requestPermissions2
            (final String[]
                     permissions,
             final int
                     requestCode)
    {
        requestPermissionsWithOptions
                (
                        permissions,
                        false,
                        false,
                        requestCode);
    }

    /**
     * Requests the permissions through the permission delegate.
     */
    public final
    void requestPermissionsWithOptions
    (
            final String[]
                    permissions,
            final boolean
                    showRationale,
            final boolean
                    showSettingsDialog,
            final int
                    requestCode
    )
    {
        permissionHelper
                .requestPermissions
                        (permissions,
                                showRationale,
                                showSettingsDialog,
                                requestCode,
                                this);
    }

    public final
    boolean hasPermissions
            (final String...
            permissions)
    {
        // Needs an attached fragment, because requireContext throws otherwise; the varargs let a
        // caller check one permission or several in a single call.
        return permissionHelper.hasPermissions(requireContext(),
                permissions);
    }

    public final
    boolean hasPermissionsInManifest
            (final String...
            permissions)
    {
        return permissionHelper.isDeclared
                (permissions);
    }
}
