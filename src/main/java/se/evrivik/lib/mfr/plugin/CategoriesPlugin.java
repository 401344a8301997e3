/*
 * Reads category_name and launch_uri from the JSON parameter string and opens a CategoriesFragment
 * page. setParams stores the raw string through InternalPlugin, clears both fields and then fills
 * them, so empty or invalid JSON leaves both null.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.categories.CategoriesFragment;

import logging.Logger2;

public class CategoriesPlugin extends InternalPlugin {
    private String categoryName, launchUri;

    public CategoriesPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        // Reset before parsing so that values from an earlier parameter string do not survive.
        categoryName = null;
        launchUri = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                categoryName = po.optString("category_name", null);
                // A key missing from the JSON leaves its field null.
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
    public CategoriesFragment createPage() {
        return new CategoriesFragment();
    }

    public String getCategoryName() {
        return categoryName;
    }
}
