/*
 * Binds each Contact to a list row, tagging the row with its contact and the shared click listener
 * so that getContact can recover the item from a clicked view. Text views are shown or hidden
 * according to whether the contact recorded that field and whether its text is empty, with
 * emptyVisibility deciding how blank text is hidden. Email and phone each toggle a value view and
 * its surrounding row, and the avatar is loaded through ImageLoader with a placeholder.
 */
package app.contact;

import app.http.ImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class ContactAdapter extends ArrayAdapter {

    private final ImageLoader.ImageLoaderListener avatarListener;
    private final View.OnClickListener clickListener;
    /**
     * The visibility used for fields that exist but are blank; it starts as INVISIBLE, which keeps
     * the space, and setEmptyVisibility can change it, for example to GONE.
     */
    private int emptyVisibility;

    public ContactAdapter(Context context, int resource, ImageLoader.ImageLoaderListener imageLoaderListener, View.OnClickListener onClickListener) {
        // ArrayAdapter first writes the item's toString into the contactName view; getView then
        // overwrites it with the real name.
        super(context, resource, ResourceIdsPrimary.contactName);
        this.emptyVisibility = View.INVISIBLE;
        this.avatarListener = imageLoaderListener;
        this.clickListener = onClickListener;
    }

    /**
     * A null view is ignored. Blank text also clears the view, so a recycled row never keeps
     * another contact's text.
     */
    private void bindText(TextView textView, String str) {
        if (textView != null) {
            if (TextUtils.isEmpty(str)) {
                textView.setVisibility(this.emptyVisibility);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(str);
            }
        }
    }

    /**
     * Returns null for a null view or for any tag that is not a Contact.
     */
    public Contact getContact(View view) {
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof Contact) {
            return (Contact) tag;
        }
        return null;
    }

    public void setEmptyVisibility(int visibility) {
        this.emptyVisibility = visibility;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows may be recycled, so every view below is set on each call rather than only when it
        // differs from a default.
        View itemView = super.getView(position, view, viewGroup);
        Contact contact = (Contact) getItem(position);
        itemView.setTag(contact);
        itemView.setOnClickListener(this.clickListener);
        bindText((TextView) itemView.findViewById(ResourceIdsPrimary.contactName), contact.getContactName());
        TextView titleView = (TextView) itemView.findViewById(ResourceIdsPrimary.contactTitle);
        if (titleView != null) {
            // A field the record never had collapses with GONE, while a present but empty one
            // follows emptyVisibility.
            if (contact.hasField(Contact.ContactField.TITLE)) {
                bindText(titleView, contact.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        TextView phoneHoursView = (TextView) itemView.findViewById(ResourceIdsPrimary.contactPhoneHours);
        if (phoneHoursView != null) {
            if (contact.hasField(Contact.ContactField.PHONE_HOURS)) {
                String phoneHours = contact.getPhoneHours();
                if (!TextUtils.isEmpty(phoneHours)) {
                    // The hours are passed through a format string only when non-empty, so blank
                    // hours stay hidden instead of showing a bare label.
                    phoneHours = getContext().getString(ResourceIds.phoneHoursFormat, phoneHours);
                }
                bindText(phoneHoursView, phoneHours);
            } else {
                phoneHoursView.setVisibility(View.GONE);
            }
        }
        TextView methodView = null;
        for (Contact.ContactMethod contactMethod : Contact.ContactMethod.values()) {
            boolean hasField;
            View row;
            switch (contactMethod) {
                case EMAIL:
                    methodView = (TextView) itemView.findViewById(ResourceIdsPrimary.contactEmail);
                    row = itemView.findViewById(ResourceIdsPrimary.contactEmailRow);
                    hasField = contact.hasField(Contact.ContactField.EMAIL);
                    break;
                case PHONE:
                    methodView = (TextView) itemView.findViewById(ResourceIdsPrimary.contactPhone);
                    row = itemView.findViewById(ResourceIdsPrimary.contactPhoneRow);
                    hasField = contact.hasField(Contact.ContactField.PHONE);
                    break;
                default:
                    hasField = false;
                    row = null;
                    break;
            }
            // Defaults to GONE so that the row is hidden when the layout has no value view.
            int visibility = View.GONE;
            if (methodView != null) {
                if (!hasField) {
                    methodView.setVisibility(View.GONE);
                } else {
                    // hasValue requires a raw value, so a phone entry holding only display text is
                    // bound as blank.
                    bindText(methodView, contact.hasValue(contactMethod) ? contact.getDisplayOrValue(contactMethod) : null);
                }
                // Read back after binding so the row takes whichever visibility bindText chose.
                visibility = methodView.getVisibility();
            }
            // The row around the value follows the value's visibility
            if (row != null) {
                row.setVisibility(visibility);
            }
        }
        ImageView imageView = (ImageView) itemView.findViewById(ResourceIdsPrimary.contactImage);
        if (imageView != null) {
            ImageLoader avatar = contact.getOrCreateAvatar();
            // The placeholder drawable is supplied as the empty image resource.
            ImageLoader.ImageOptionsBuilder imageOptions = new ImageLoader.ImageOptionsBuilder().withEmptyResId(DrawableIds.avatarPlaceholder);
            ImageLoader.display(avatar, imageView, imageOptions, this.avatarListener);
        }
        return itemView;
    }
}
