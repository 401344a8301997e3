/*
 * Adds map_launch_uri and a confirm_call flag to the category fields parsed by
 * CategoryActionPlugin, and opens a CategoryContentsFragment page. confirmCall is true unless the
 * parameters hold confirm_call set to 0.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.categories.CategoryContentsFragment;

import logging.Logger2;

public class CategoryContentsPlugin extends CategoryActionPlugin {
    private boolean confirmCall;
    private String mapLaunchUri;

    public CategoryContentsPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        mapLaunchUri = null;
        // Reset on every call, so a parameter string without confirm_call sets the flag back to
        // true.
        confirmCall = true; //always ask by default
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                mapLaunchUri = po.optString("map_launch_uri", null);
                if (po.has("confirm_call")) {
                    // 0 gives false and any other integer gives true, so 2 gives true. A
                    // non-numeric value makes getInt throw; the flag then stays true, while
                    // mapLaunchUri keeps the value it already got.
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
    public CategoryContentsFragment createPage() {
        return new CategoryContentsFragment();
    }

    public String getMapLaunchUri() {
        return mapLaunchUri;
    }
}
