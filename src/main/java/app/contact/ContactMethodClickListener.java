/*
 * Carries out a chosen contact method when a dialog item or button is clicked. Email opens a VIEW
 * intent on the mailto URI right away. Phone first asks for CALL_PHONE through the account's
 * permission fragment, then places the call if granted or opens the dialer otherwise. If that
 * fragment is not yet added, the click is deferred until the fragment manager reports it created
 * and is then replayed. A missing handler app is reported with a toast.
 */
package app.contact;

import app.media.FragmentIds;

import logging.Logger2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionRetainFragment;
import se.evrivik.lib.mapfragment.ResourceIds;

public class ContactMethodClickListener implements DialogInterface.OnClickListener {
    /**
     * Derived from a fixed name through FragmentIds.idFor, so the permission callback can
     * recognise its own results among others.
     */
    private static final int callPermissionRequestCode =
            FragmentIds.idFor("se.evrivik.lib.mfr.contacts.ContactMethodClickListener.CallPhonePermissions");

    private final String contactName;
    private final Contact.ContactMethod method;
    private final String value;

    public ContactMethodClickListener(String str, Contact.ContactMethod contactMethod, String str2) {
        contactName = str;
        method = contactMethod;
        value = str2;
    }

    /**
     * A null activity is logged and nothing is launched. When no app handles the intent, a message
     * chosen by method is shown with the URI's scheme-specific part, so "tel:123" shows "123"; a
     * duration of 1 is Toast.LENGTH_LONG.
     */
    private void launchActivity(Activity activity, String str, Uri uri) {
        if (activity == null) {
            Logger2.error("Missing base activity when launching new activity.");
            return;
        }
        try {
            activity.startActivity(new Intent(str, uri));
        } catch (ActivityNotFoundException unused) {
            int messageRes;
            Logger2.warn("No activity found to handle " + uri + " for contact (" + contactName + ")");
            switch (method) {
                case EMAIL:
                    messageRes = ResourceIds.noEmailApp;
                    break;
                case PHONE:
                    messageRes = ResourceIds.noPhoneApp;
                    break;
                default:
                    messageRes = -1;
                    break;
            }
            Toast.makeText(activity, activity.getString(messageRes, uri.getEncodedSchemeSpecificPart()), 1).show();
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // The permission fragment is fetched from the application's account on every click,
        // including a replayed one.
        final PermissionRetainFragment permissionFragment = MfrApplication.getInstance().getAccount().getPluginHelper();
        if (!permissionFragment.isAdded()) {
            // Retry once the permission fragment reports its lifecycle event
            MfrApplication.getInstance().getAccount().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override // androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
                public void onFragmentCreated(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
                    if (fragment == permissionFragment) {
                        // Unregistering before the replay makes the callback fire once per
                        // deferred click; the replay runs the isAdded check again.
                        fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                        ContactMethodClickListener.this.onClick(dialogInterface, i);
                    }
                }
            }, false);
            return;
        }
        final Activity activity = permissionFragment.getActivity();
        // The URI is built once and reused by the permission callback, which may run later.
        final Uri uri = method.toUri(value);
        switch (method) {
            case EMAIL:
                launchActivity(activity, "android.intent.action.VIEW", uri);
                break;
            case PHONE:
                permissionFragment.request(
                        "android.permission.CALL_PHONE", false, false, callPermissionRequestCode,
                        new PermissionRetainFragment.PermissionCallbackAdapter() {
                    @Override
                    public void deliverResults(Map map, int i2) {
                        // Results for any other request code go to the adapter's default handling.
                        if (i2 != ContactMethodClickListener.callPermissionRequestCode) {
                            super.deliverResults(map, i2);
                            return;
                        }
                        // Call directly when permitted, otherwise only open the dialer
                        Boolean bool = (Boolean) map.get("android.permission.CALL_PHONE");
                        if (bool != null && bool.booleanValue()) {
                            ContactMethodClickListener.this.launchActivity(activity, "android.intent.action.CALL", uri);
                        } else {
                            ContactMethodClickListener.this.launchActivity(activity, "android.intent.action.DIAL", uri);
                        }
                    }
                });
                break;
        }
    }

}
