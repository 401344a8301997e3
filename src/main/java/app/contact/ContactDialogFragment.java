/*
 * Shows a dialog that offers to email or call a contact. show packs the name and the raw value of
 * each method that has one into the fragment arguments under keys from extraKeyFor, and
 * onCreateDialog reads them back, so the dialog can be rebuilt from its arguments alone. With both
 * email and phone the dialog lists two icon items; with one it shows a single positive button;
 * with neither it shows only the title and a cancel button. Each choice hands off to a
 * ContactMethodClickListener.
 */
package app.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.IconProvider;
import se.evrivik.lib.mapfragment.IconTextAdapter;
import se.evrivik.lib.mapfragment.ResourceIds;

public class ContactDialogFragment extends DialogFragment {
    private static final String CONTACT_NAME = "se.evrivik.lib.mfr.ContactsFragment.contactName";
    private String contactName;
    private String emailAddress;
    private String phoneNumber;
    private Dialog dialog;

    /**
     * Builds one argument key per method by appending the constant's name, for example ending in
     * "contactMethod.PHONE", so renaming a constant changes its key.
     */
    public static String extraKeyFor(Contact.ContactMethod contactMethod) {
        return "se.evrivik.lib.mfr.ContactsFragment.contactMethod." + contactMethod.name();
    }

    public static void show(Contact contact, FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTACT_NAME, contact.getContactName());
        for (Contact.ContactMethod contactMethod : Contact.ContactMethod.values()) {
            // Only methods with a raw value are stored, and keys left out read back as null in
            // onCreateDialog.
            if (contact.hasValue(contactMethod)) {
                bundle.putString(extraKeyFor(contactMethod), contact.getValue(contactMethod));
            }
        }
        ContactDialogFragment contactDialogFragment = new ContactDialogFragment();
        contactDialogFragment.setArguments(bundle);
        contactDialogFragment.show(fragmentManager, "ContactDialog");
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Expects arguments set as show does; created any other way, getArguments returns null and
        // this line throws.
        this.contactName = getArguments().getString(CONTACT_NAME);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String string = getResources().getString(ResourceIds.cancel);
        // The negative button has no listener, so it only dismisses, and setCancelable lets back
        // or an outside touch dismiss as well.
        AlertDialog.Builder builderSetCancelable = builder.setNegativeButton(string, null).setCancelable(true);
        this.emailAddress = getArguments().getString(extraKeyFor(Contact.ContactMethod.EMAIL));
        this.phoneNumber = getArguments().getString(extraKeyFor(Contact.ContactMethod.PHONE));
        // TextUtils.isEmpty treats a missing value and an empty string the same.
        boolean z = !TextUtils.isEmpty(this.emailAddress);
        boolean z2 = !TextUtils.isEmpty(this.phoneNumber);
        if (z && z2) {
            // Both methods available: let the user pick one from a list
            builderSetCancelable.setTitle(getString(ResourceIds.contactDialogTitleChoose, this.contactName));
            Resources resources = getResources();
            int color = ResourcesCompat.getColor(resources, ColorRes.iconTint, null);
            // The order matters: position 0 is phone and position 1 is email, matching the index
            // check in onClick below.
            IconProvider[] items = {new IconTextAdapter.IconDrawableItem(resources.getString(ResourceIds.callPhone), DrawableIds.icPhone, resources, color),
                    new IconTextAdapter.IconDrawableItem(resources.getString(ResourceIds.sendEmail), DrawableIds.icEmail, resources, color)};
            builderSetCancelable.setAdapter(new IconTextAdapter(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, DimenRes.iconSize, items), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Any position other than 0 is treated as email.
                    if (i == 0) {
                        new ContactMethodClickListener(ContactDialogFragment.this.contactName, Contact.ContactMethod.PHONE, ContactDialogFragment.this.phoneNumber).onClick(dialogInterface, i);
                    } else {
                        new ContactMethodClickListener(ContactDialogFragment.this.contactName, Contact.ContactMethod.EMAIL, ContactDialogFragment.this.emailAddress).onClick(dialogInterface, i);
                    }
                }
            });
        } else {
            // buttonText stays null when neither method exists, so no positive button is added.
            String buttonText = null;
            DialogInterface.OnClickListener onClickListener;
            if (z) {
                buttonText = getResources().getString(ResourceIds.sendEmail);
                onClickListener = new ContactMethodClickListener(this.contactName, Contact.ContactMethod.EMAIL, this.emailAddress);
            } else if (z2) {
                buttonText = getResources().getString(ResourceIds.callPhone);
                onClickListener = new ContactMethodClickListener(this.contactName, Contact.ContactMethod.PHONE, this.phoneNumber);
            } else {
                onClickListener = null;
            }
            builderSetCancelable.setTitle(getString(ResourceIds.contactDialogTitle, this.contactName));
            if (buttonText != null) {
                builderSetCancelable.setPositiveButton(buttonText, onClickListener);
            }
        }
        Dialog dialogCreate = builderSetCancelable.create();
        this.dialog = dialogCreate;
        return dialogCreate;
    }

}
