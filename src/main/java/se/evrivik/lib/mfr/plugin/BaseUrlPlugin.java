/*
 * Holds one base URL, parsed from the plugin's option array and merged from another BaseUrlPlugin.
 * parseOptions accepts only the option name "url", matched after upper-casing, and logs every
 * other name. When no "url" entry is present, the base URL is set to null. mergeFrom adds to
 * PluginInfo's own merge and reports whether the URL changed.
 */
package se.evrivik.lib.mfr.plugin;

import util.CollectionUtils;

import app.media.JsonUtil;

import android.net.Uri;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.launch.PluginInfo;

import logging.Logger2;

/**
 * Plugin configured with a base URL option.
 */
public class BaseUrlPlugin extends PluginInfo {

    public BaseUrlPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    /**
     * Null when the options held no "url" entry.
     */
    private Uri baseUrl;

    public void setBaseUrl(Uri baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Uri getBaseUrl() {
        return baseUrl;
    }

    private enum BaseUrlOption {
        URL
    }

    @Override
    public boolean mergeFrom(PluginInfo donor) {
        boolean changed = super.mergeFrom(donor);

        if (donor instanceof BaseUrlPlugin) {
            BaseUrlPlugin dp = (BaseUrlPlugin) donor;

            // Copies the donor's URL only if it differs, and flags the change.
            if (!CollectionUtils.isEqual(this.getBaseUrl(), dp.getBaseUrl())) {
                setBaseUrl(dp.getBaseUrl());
                changed = true;
            }
        }

        return changed;
    }

    @Override
    protected void parseOptions(JSONArray options) throws JSONException {
        Uri baseUrl = null;
        // If "url" appears more than once, the last entry wins.
        for (int ii = 0; ii < options.length(); ii += 1) {
            JSONObject po = options.getJSONObject(ii);
            String name = JsonUtil.getStringOrNull(po.getJSONObject("Pluginoption"), "name");
            try {
                BaseUrlOption option = BaseUrlOption.valueOf(name.toUpperCase(Locale.US));
                switch (option) {
                    case URL:
                        // The value is read through PluginInfo's optUri.
                        baseUrl = optUri(po, "value");
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Unknown names are logged and skipped; ExternalPlugin forwards here only the
                // entries it does not handle itself.
                Logger2.warn("Unknown base url plugin option name: " + name, e);
            }
        }

        // Assigned even when null, which clears any earlier URL.
        this.setBaseUrl(baseUrl);
    }
}
