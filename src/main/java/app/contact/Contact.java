/*
 * Turns one JSON contact record into an object used by the contact list and the contact dialog.
 * The constructor reads a required "Contact" section and "Contactvalue" array, plus optional
 * "Category", "Contacttype" and "Image" parts. It records every recognised field name and stores
 * email and phone values per contact method, each with an optional display form. createFactory
 * keeps one static factory whose parsed items resolve image paths against its base URI. setResult
 * copies a freshly parsed contact into this instance in place, and the avatar loader is built
 * lazily from the image URI and reset whenever that URI changes.
 */
package app.contact;

import se.evrivik.lib.mapfragment.DrawableIds;

import util.CollectionUtils;

import app.categories.CategoryKeyed;
import app.http.ImageLoader;
import app.http.KeyedItem;
import app.media.JsonUtil;

import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;

import logging.Logger2;

import android.net.Uri;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements KeyedItem, CategoryKeyed {

    private ImageLoader avatar;
    private String categoryLabel;
    private String categoryName;
    private String contactId;
    private String contactName;
    /**
     * Shared by every caller of createFactory, and replaced together with contactFactoryUri
     * whenever a different base URI is requested.
     */
    private static ContentDataFactory contactFactory;
    private static Uri contactFactoryUri;
    private ContactType type;
    private Uri imageUri;
    private String phoneHours;
    private String title;
    /**
     * Holds at most one ContactValue per ContactMethod, filled by parsing or copyFrom; the map is
     * raw, so each read casts the entry back to ContactValue.
     */
    private final EnumMap valuesByMethod = new EnumMap(ContactMethod.class);
    /**
     * Holds every recognised field name met while parsing, even when its value was empty, so
     * hasField can tell a blank field from one the record never had.
     */
    private final EnumSet presentFields = EnumSet.noneOf(ContactField.class);

    public enum ContactField {
        TITLE,
        EMAIL,
        PHONE,
        PHONE_DISPLAYED,
        PHONE_HOURS
    }

    public enum ContactType {
        DEFAULT,
        MECHANIC
    }

    /**
     * Each constant carries an icon drawable id and turns a raw value into an intent URI; for
     * example PHONE.toUri("123") parses "tel:123", with the value appended as given.
     */
    public enum ContactMethod {
        EMAIL(DrawableIds.icEmail) {
            @Override // app.contact.Contact.ContactMethod
            public Uri toUri(String str) {
                return Uri.parse("mailto:" + str);
            }
        },
        PHONE(DrawableIds.icPhone) {
            @Override // app.contact.Contact.ContactMethod
            public Uri toUri(String str) {
                return Uri.parse("tel:" + str);
            }
        };

        /**
         * Holds the drawable id that each constant is declared with.
         */
        private final int labelRes;

        public abstract Uri toUri(String str);

        ContactMethod(int i1) {
            this.labelRes = i1;
        }

    }

    /**
     * value is the raw address or number used to act on the contact, and displayValue is optional
     * text to show instead; either may still be null after parsing.
     */
    private static class ContactValue {
        private String displayValue;
        private String value;

        public ContactValue() {
        }

        public String getValue() {
            return this.value;
        }

        public String getDisplayValue() {
            return this.displayValue;
        }

        public void setValue(String str) {
            this.value = str;
        }

        public void setDisplayValue(String str) {
            this.displayValue = str;
        }
    }

    /**
     * Returns null without an image URI, which leaves getOrCreateAvatar with nothing cached, so it
     * tries again on the next call.
     */
    private static ImageLoader buildAvatar(Contact contact) {
        if (contact.getImageUri() == null) {
            return null;
        }
        return new ImageLoader(contact.getImageUri(), -1, -1);
    }

    /**
     * The cached factory is reused only while the requested URI matches the cached one under
     * CollectionUtils.areEqual; otherwise both statics are replaced. Factories returned earlier
     * keep working against their own URI, because each one captures the uri argument it was made
     * with.
     */
    public static ContentDataFactory createFactory(final Uri uri) {
        if (contactFactory == null || !CollectionUtils.areEqual(contactFactoryUri, uri)) {
            contactFactoryUri = uri;
            contactFactory = new ContactsFactoryImpl("contacts") {
                @Override // factory.ContactsFactoryImpl
                public Contact parseItem(JSONObject jSONObject) throws JSONException {
                    return new Contact(jSONObject, uri);
                }
            };
        }
        return contactFactory;
    }

    /**
     * Merges into any existing entry for the method, and a null argument leaves that half
     * untouched. So a PHONE entry "0701" and a PHONE_DISPLAYED entry "070-1", in either order, end
     * up as one ContactValue with value "0701" and display "070-1".
     */
    private void addContactValue(ContactMethod contactMethod, String str, String str2) {
        ContactValue contactValue = (ContactValue) this.valuesByMethod.get(contactMethod);
        if (contactValue == null) {
            contactValue = new ContactValue();
            putValue(contactMethod, contactValue);
        }
        if (str != null) {
            contactValue.setValue(str);
        }
        if (str2 != null) {
            contactValue.setDisplayValue(str2);
        }
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(ContactType contactType) {
        this.type = contactType;
    }

    public Contact(JSONObject jSONObject, Uri uri) throws JSONException {
        // getJSONObject throws JSONException when "Contact" is missing, which aborts the whole
        // record; the category section below is optional.
        JSONObject jSONObjectOptJSONObject = jSONObject.getJSONObject("Contact");
        setContactId(JsonUtil.getStringOrNull(jSONObjectOptJSONObject, "id"));
        setContactName(JsonUtil.getStringOrNull(jSONObjectOptJSONObject, "name"));
        JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("Category");
        if (jSONObjectOptJSONObject2 != null) {
            setCategoryName(JsonUtil.getStringOrNull(jSONObjectOptJSONObject2, "name"));
            setCategoryLabel(JsonUtil.getStringOrNull(jSONObjectOptJSONObject2, "label"));
        }
        JSONObject jSONObjectOptJSONObject3 = jSONObject.optJSONObject("Contacttype");
        // Any failure while reading or matching the type name falls back to DEFAULT. The name is
        // upper-cased with Locale.US so that, for example, "mechanic" maps to MECHANIC whatever
        // the device locale.
        try {
            setType(ContactType.valueOf(JsonUtil.getStringOrNull(jSONObjectOptJSONObject3, "name").toUpperCase(Locale.US)));
        } catch (Exception e) {
            Logger2.debug("Unknown contact type: " + jSONObjectOptJSONObject3, e);
            setType(ContactType.DEFAULT);
        }
        // A missing "Contactvalue" array also throws JSONException; each entry's "Contactfield"
        // name selects which field its "value" fills.
        JSONArray jSONArrayOptJSONArray = jSONObject.getJSONArray("Contactvalue");
        for (int i = 0; i < jSONArrayOptJSONArray.length(); i++) {
            JSONObject jSONObjectOptJSONObject4 = jSONArrayOptJSONArray.getJSONObject(i);
            String stringOrNull = JsonUtil.getStringOrNull(jSONObjectOptJSONObject4.getJSONObject("Contactfield"), "name");
            try {
                // A name with no matching ContactField makes valueOf throw
                // IllegalArgumentException, which is caught below, so that entry is logged and
                // skipped without being recorded as present.
                ContactField contactFieldValueOf = ContactField.valueOf(stringOrNull.toUpperCase(Locale.US));
                // Recorded before the value is checked, so an empty EMAIL entry still makes
                // hasField(EMAIL) true while hasValue(EMAIL) stays false.
                this.presentFields.add(contactFieldValueOf);
                switch (contactFieldValueOf) {
                    case TITLE:
                        // Stored even when null or empty, and a later TITLE entry overwrites an
                        // earlier one.
                        setTitle(JsonUtil.getStringOrNull(jSONObjectOptJSONObject4, "value"));
                        break;
                    case EMAIL:
                        String stringOrNull2 = JsonUtil.getStringOrNull(jSONObjectOptJSONObject4, "value");
                        // Empty or null values are skipped so they never create a method entry.
                        if (!TextUtils.isEmpty(stringOrNull2)) {
                            addContactValue(ContactMethod.EMAIL, stringOrNull2, null);
                            break;
                        } else {
                            break;
                        }
                    case PHONE:
                        String stringOrNull3 = JsonUtil.getStringOrNull(jSONObjectOptJSONObject4, "value");
                        if (!TextUtils.isEmpty(stringOrNull3)) {
                            addContactValue(ContactMethod.PHONE, stringOrNull3, null);
                            break;
                        } else {
                            break;
                        }
                    case PHONE_DISPLAYED:
                        String stringOrNull4 = JsonUtil.getStringOrNull(jSONObjectOptJSONObject4, "value");
                        if (!TextUtils.isEmpty(stringOrNull4)) {
                            // Only the display text is set here. If no PHONE entry supplies a raw
                            // value, the phone entry exists but hasValue(PHONE) is false.
                            addContactValue(ContactMethod.PHONE, null, stringOrNull4);
                            break;
                        } else {
                            break;
                        }
                    case PHONE_HOURS:
                        // Like the title, the hours are stored as given, empty included.
                        setPhoneHours(JsonUtil.getStringOrNull(jSONObjectOptJSONObject4, "value"));
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e2) {
                Logger2.debug("Unknown contact option name: " + stringOrNull, e2);
            }
        }
        // The image path is appended to the factory's base URI with Uri.withAppendedPath; when no
        // path is read, the URI is set to null and no avatar can be built.
        String stringOrNull5 = jSONObject.optJSONObject("Image") != null ? JsonUtil.getStringOrNull(jSONObject.optJSONObject("Image"), "imageurl") : null;
        if (stringOrNull5 != null) {
            setImageUri(Uri.withAppendedPath(uri, stringOrNull5));
        } else {
            setImageUri(null);
        }
    }

    public void setCategoryLabel(String str) {
        this.categoryLabel = str;
    }

    public void setCategoryName(String str) {
        this.categoryName = str;
    }

    /**
     * Replaces any earlier entry for the method with the given object itself.
     */
    public void putValue(ContactMethod contactMethod, ContactValue contactValue) {
        this.valuesByMethod.put(contactMethod, contactValue);
    }

    public void setContactId(String str) {
        this.contactId = str;
    }

    public void setAvatar(ImageLoader imageLoader) {
        this.avatar = imageLoader;
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public void setContactName(String str) {
        this.contactName = str;
    }

    public void setPhoneHours(String str) {
        this.phoneHours = str;
    }

    /**
     * Overwrites every parsed field of this instance with the other contact's, keeping this object
     * so that existing holders see the new data; getBody and getKey return the source's contactId
     * and categoryName.
     */
    public void copyFrom(Contact contact) {
        setContactId(contact.getBody());
        setCategoryName(contact.getKey());
        setCategoryLabel(contact.categoryLabel);
        this.presentFields.clear();
        this.presentFields.addAll(contact.presentFields);
        setType(contact.getType());
        setTitle(contact.getTitle());
        setContactName(contact.getContactName());
        setPhoneHours(contact.getPhoneHours());
        // Methods the source has no raw value for are removed, so a display-only phone entry is
        // not carried over. Copied entries are the source's own ContactValue objects, shared
        // rather than duplicated.
        for (ContactMethod contactMethod : ContactMethod.values()) {
            if (contact.hasValue(contactMethod)) {
                putValue(contactMethod, (ContactValue) contact.valuesByMethod.get(contactMethod));
            } else {
                this.valuesByMethod.remove(contactMethod);
            }
        }
        // The cached avatar survives only when the image URI is unchanged; otherwise it is dropped
        // so that getOrCreateAvatar builds one for the new URI.
        if (CollectionUtils.areEqual(getImageUri(), contact.getImageUri())) {
            return;
        }
        setImageUri(contact.getImageUri());
        setAvatar(null);
    }

    /**
     * Returns null both when the method has no entry and when its entry holds only display text.
     */
    public String getValue(ContactMethod contactMethod) {
        ContactValue contactValue = (ContactValue) this.valuesByMethod.get(contactMethod);
        if (contactValue != null) {
            return contactValue.getValue();
        }
        return null;
    }

    /**
     * Counts entries, including display-only phone entries that hasValue rejects.
     */
    public int getValueCount() {
        return this.valuesByMethod.size();
    }

    /**
     * The category name serves as this item's key.
     */
    @Override
    public String getKey() {
        return this.categoryName;
    }

    /**
     * Prefers the display text and falls back to the raw value. For example, value "0701" with no
     * display text returns "0701", while value "0701" with display "070-1" returns "070-1".
     */
    public String getDisplayOrValue(ContactMethod contactMethod) {
        ContactValue contactValue = (ContactValue) this.valuesByMethod.get(contactMethod);
        if (contactValue != null) {
            String displayValue = contactValue.getDisplayValue();
            return displayValue == null
                    ? ((ContactValue) this.valuesByMethod.get(contactMethod)).getValue()
                    : displayValue;
        }
        return null;
    }

    public ImageLoader getAvatar() {
        return this.avatar;
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    /**
     * The contact id serves as the body.
     */
    @Override
    public String getBody() {
        return this.contactId;
    }

    /**
     * The argument must be a Contact; anything else fails the cast with ClassCastException.
     */
    @Override
    public void setResult(Object obj) {
        copyFrom((Contact) obj);
    }

    public String getContactName() {
        return this.contactName;
    }

    /**
     * Caches the loader on first use; with no image URI it stays null and each call tries again.
     */
    public ImageLoader getOrCreateAvatar() {
        ImageLoader avatar = getAvatar();
        if (avatar != null) {
            return avatar;
        }
        ImageLoader imageLoaderBuildAvatar = buildAvatar(this);
        setAvatar(imageLoaderBuildAvatar);
        return imageLoaderBuildAvatar;
    }

    public String getPhoneHours() {
        return this.phoneHours;
    }

    public String getTitle() {
        return this.title;
    }

    public ContactType getType() {
        return this.type;
    }

    /**
     * True only when an entry exists and its raw value is non-null, so display-only entries do not
     * count.
     */
    public boolean hasValue(ContactMethod contactMethod) {
        return this.valuesByMethod.containsKey(contactMethod) && getValue(contactMethod) != null;
    }

    /**
     * Reflects the field names seen while parsing, not whether their values were usable.
     */
    public boolean hasField(ContactField contactField) {
        return this.presentFields.contains(contactField);
    }
}
