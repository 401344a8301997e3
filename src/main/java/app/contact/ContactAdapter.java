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
    private int emptyVisibility;

    public ContactAdapter(Context context, int i, ImageLoader.ImageLoaderListener imageLoaderListener, View.OnClickListener onClickListener) {
        super(context, i, ResourceIdsPrimary.contactName);
        this.emptyVisibility = View.INVISIBLE;
        this.avatarListener = imageLoaderListener;
        this.clickListener = onClickListener;
    }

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

    public Contact getContact(View view) {
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof Contact) {
            return (Contact) tag;
        }
        return null;
    }

    public void setEmptyVisibility(int i) {
        this.emptyVisibility = i;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        Contact contact = (Contact) getItem(i);
        view2.setTag(contact);
        view2.setOnClickListener(this.clickListener);
        bindText((TextView) view2.findViewById(ResourceIdsPrimary.contactName), contact.getContactName());
        TextView textView = (TextView) view2.findViewById(ResourceIdsPrimary.contactTitle);
        if (textView != null) {
            if (contact.hasField(Contact.ContactField.TITLE)) {
                bindText(textView, contact.getTitle());
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        TextView textView2 = (TextView) view2.findViewById(ResourceIdsPrimary.contactPhoneHours);
        if (textView2 != null) {
            if (contact.hasField(Contact.ContactField.PHONE_HOURS)) {
                String phoneHours = contact.getPhoneHours();
                if (!TextUtils.isEmpty(phoneHours)) {
                    phoneHours = getContext().getString(ResourceIds.phoneHoursFormat, phoneHours);
                }
                bindText(textView2, phoneHours);
            } else {
                textView2.setVisibility(View.GONE);
            }
        }
        TextView textView3 = null;
        for (Contact.ContactMethod contactMethod : Contact.ContactMethod.values()) {
            boolean z;
            View view3;
            switch (contactMethod) {
                case EMAIL:
                    textView3 = (TextView) view2.findViewById(ResourceIdsPrimary.contactEmail);
                    view3 = view2.findViewById(ResourceIdsPrimary.contactEmailRow);
                    z = contact.hasField(Contact.ContactField.EMAIL);
                    break;
                case PHONE:
                    textView3 = (TextView) view2.findViewById(ResourceIdsPrimary.contactPhone);
                    view3 = view2.findViewById(ResourceIdsPrimary.contactPhoneRow);
                    z = contact.hasField(Contact.ContactField.PHONE);
                    break;
                default:
                    z = false;
                    view3 = null;
                    break;
            }
            int visibility = View.GONE;
            if (textView3 != null) {
                if (!z) {
                    textView3.setVisibility(View.GONE);
                } else {
                    bindText(textView3, contact.hasValue(contactMethod) ? contact.getDisplayOrValue(contactMethod) : null);
                }
                visibility = textView3.getVisibility();
            }
            // The row around the value follows the value's visibility
            if (view3 != null) {
                view3.setVisibility(visibility);
            }
        }
        ImageView imageView = (ImageView) view2.findViewById(ResourceIdsPrimary.contactImage);
        if (imageView != null) {
            ImageLoader orCreateAvatar = contact.getOrCreateAvatar();
            ImageLoader.ImageOptionsBuilder imageOptions = new ImageLoader.ImageOptionsBuilder().withEmptyResId(DrawableIds.avatarPlaceholder);
            ImageLoader.display(orCreateAvatar, imageView, imageOptions, this.avatarListener);
        }
        return view2;
    }
}
