/*
 * Parses an optional "post" object from its JSON parameters into a URL and a key-sorted string
 * map, and serves several debug pages. createPage opens the info page, while getPageForStep maps
 * step ids 2 to 8 to the other debug fragments. Both post fields are cleared on every setParams
 * call before parsing.
 */
package se.evrivik.lib.mfr.plugin;

import app.media.JsonUtil;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.BasePluginFragment;

import app.debug.CookieListFragment;
import debug.DebugAccountFragment;
import app.debug.DebugEventsFragment;
import app.debug.DebugInfoFragment;
import app.debug.DebugPreferencesFragment;
import app.debug.DebugServicesFragment;
import debug.DebugStorageFragment;
import app.debug.LogFragment;

import logging.Logger2;

public class DebugPlugin extends InternalPlugin {
    private String postUrl;
    /**
     * A TreeMap, so keys iterate in sorted order; it is null when no "post.params" object was
     * given.
     */
    private TreeMap postParams;

    public DebugPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        postUrl = null;
        postParams = null;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                // Without a "post" object, both the URL and the map stay null.
                if (po.has("post")) {
                    JSONObject post = po.getJSONObject("post");
                    postUrl = JsonUtil.getStringOrNull(post, "url");

                    // Without "params", postParams stays null while postUrl may still be set.
                    if (post.has("params")) {
                        if (null == postParams) {
                            postParams = new TreeMap();
                        } else {
                            postParams.clear();
                        }
                        // A fresh map is used for each parse.
                        postParams = new TreeMap();
                        JSONObject pp = post.getJSONObject("params");
                        Iterator itr = pp.keys();
                        while (itr.hasNext()) {
                            String key = itr.next().toString();
                            // Values are stored as their toString form, so the number 5 becomes
                            // "5" and a nested object becomes its JSON text.
                            String val = pp.get(key).toString();
                            postParams.put(key, val);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse send log parameters: " + getParams(), e);
            }
        }

    }

    @Override
    public DebugInfoFragment createPage() {
        return new DebugInfoFragment();
    }

    /**
     * May return null when no post params were parsed.
     */
    public Map getPostParams() {
        return postParams;
    }

    public String getPostUrl() {
        return postUrl;
    }

    @Override
    public BasePluginFragment getPageForStep(int stepId) {
        // Steps 2 to 8 map to preferences, services, cookies, storage, log, account and events;
        // every other id goes to the parent.
        switch (stepId) {
            case 2:
                return new DebugPreferencesFragment();
            case 3:
                return new DebugServicesFragment();
            case 4:
                return new CookieListFragment();
            case 5:
                return new DebugStorageFragment();
            case 6:
                return new LogFragment();
            case 7:
                return new DebugAccountFragment();
            case 8:
                return new DebugEventsFragment();
            default:
                return super.getPageForStep(stepId);
        }
    }
}
