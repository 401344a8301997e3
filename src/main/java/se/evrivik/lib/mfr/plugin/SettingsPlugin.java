/*
 * An internal plugin shown as a SettingsFragment, whose only setting is whether to show contact
 * info, read from the show_contact_info key of its JSON params.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import se.evrivik.lib.mapfragment.SettingsFragment;

public class SettingsPlugin extends InternalPlugin {

	private boolean showContactInfo;

	public SettingsPlugin(JSONObject body, Uri registrationId)
	throws JSONException {
		super(body, registrationId);
	}

	@Override
	public SettingsFragment createEmptyState() {
		return new SettingsFragment();
	}

	public boolean isShowContactInfo() {
		return showContactInfo;
	}

	@Override
	public void setParams(String params) {
		super.setParams(params);
		// Reset to true on each call. Only a present key with value 0 turns it off; an unparsable
		// string or a non-integer value is logged and leaves it true.
		showContactInfo = true;
		if (!TextUtils.isEmpty(params)) {
			try {
				final JSONObject json = new JSONObject(params);
				if (json.has("show_contact_info"))
					showContactInfo = json.getInt("show_contact_info") != 0;
			} catch (final Exception ex) {
				Logger2.error("Plugin " + getName()
						+ " could not parse parameters: " + params, ex);
			}
		}
	}
}
