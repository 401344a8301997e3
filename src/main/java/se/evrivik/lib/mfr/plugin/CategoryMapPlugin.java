/*
 * Adds selected_location_name and launch_uri to the category fields parsed by
 * CategoryActionPlugin, and opens a CategoryMapFragment page. Both fields are cleared on every
 * setParams call and stay null when the parameters are empty or invalid.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.categories.CategoryMapFragment;

import logging.Logger2;

public class CategoryMapPlugin extends CategoryActionPlugin {
    private String selectedLocationName, launchUri;

    public CategoryMapPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        // Cleared before parsing so an earlier value does not carry over into a new parameter
        // string.
        selectedLocationName = null;
        launchUri = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                selectedLocationName = po.optString("selected_location_name", null);
                launchUri = po.optString("launch_uri", null);
            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse parameters: " + params, e);
            }
        }
    }


    public String getLaunchUri() {
        return launchUri;
    }

    @Override
    public CategoryMapFragment createPage() {
        return new CategoryMapFragment();
    }

    public String getSelectedLocationName() {
        return selectedLocationName;
    }
}
