/*
 * Adds a confirm_call flag to the category fields parsed by CategoryActionPlugin, and opens a
 * ContactsFragment page. The flag is true unless the parameters hold confirm_call set to 0.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import contacts.ContactsFragment;

import logging.Logger2;

public class ContactsPlugin extends CategoryActionPlugin {
    private boolean confirmCall;

    public ContactsPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        // Reset to true on every call, so parameters without confirm_call give true.
        confirmCall = true; //always ask by default
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                if (po.has("confirm_call")) {
                    // 0 gives false and any other integer gives true. A non-numeric value throws,
                    // is logged below, and leaves the flag true.
                    confirmCall = (0 != po.getInt("confirm_call"));
                }
            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse parameters: " + params, e);
            }
        }
    }

    public boolean isConfirmCall() {
        return confirmCall;
    }

    @Override
    public ContactsFragment createPage() {
        return new ContactsFragment();
    }
}
