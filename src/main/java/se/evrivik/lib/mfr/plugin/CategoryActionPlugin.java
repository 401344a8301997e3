/*
 * Abstract base that pulls category_name and category_label out of the JSON parameter string for
 * its subclasses. Those subclasses call this setParams first and then read their own keys from the
 * same string. Empty or invalid parameters leave both fields null.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Base class for plugins that work on a category.
 */
public abstract class CategoryActionPlugin extends InternalPlugin {

    public CategoryActionPlugin() {
    }

    public CategoryActionPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    private String categoryName, categoryLabel;

    @Override
    public void setParams(String params) {
        super.setParams(params);
        // Cleared first so a later parameter string without these keys gives null.
        categoryName = null;
        categoryLabel = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                categoryName = po.optString("category_name", null);
                categoryLabel = po.optString("category_label", null);
            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse parameters: " + params, e);
            }
        }
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
