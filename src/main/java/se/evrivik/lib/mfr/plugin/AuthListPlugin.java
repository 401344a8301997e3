/*
 * List plugin whose fragment factory returns a new AuthListFragment; everything else is inherited
 * from PluginListPlugin.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthListFragment;

public class AuthListPlugin extends PluginListPlugin {
    public AuthListPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public AuthListFragment createFragment() {
        return new AuthListFragment();
    }
}
