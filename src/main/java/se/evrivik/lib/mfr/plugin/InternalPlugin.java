/*
 * Parses the internal_app_id and params options from the plugin's option array and merges them
 * from another InternalPlugin. setParams is the hook subclasses override to parse the params
 * string, each calling this version first. Both parseOptions and mergeFrom store params through
 * setParams, so a subclass's parsed fields are rebuilt whenever options are parsed or merged.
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
 * Plugin configured with an internal app id and a parameter string.
 */
public class InternalPlugin extends PluginInfo {
    private String appId, params;

    public InternalPlugin() {
    }

    public InternalPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    public String getParams() {
        return params;
    }

    /**
     * Stores the raw string only; subclasses override this to derive their fields from it.
     */
    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public boolean mergeFrom(PluginInfo donor) {
        boolean changed = super.mergeFrom(donor);

        if (donor instanceof InternalPlugin) {
            InternalPlugin dp = (InternalPlugin) donor;

            if (!CollectionUtils.isEqual(this.getAppId(), dp.getAppId())) {
                setAppId(dp.getAppId());
                changed = true;
            }

            if (!CollectionUtils.isEqual(this.getParams(), dp.getParams())) {
                // Going through setParams here makes subclasses parse the new value again.
                setParams(dp.getParams());
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Names are matched after upper-casing with Locale.US, so "internal_app_id" selects
     * INTERNAL_APP_ID.
     */
    enum InternalOption {
        INTERNAL_APP_ID,
        PARAMS
    }

    @Override
    protected void parseOptions(JSONArray options) throws JSONException {
        String appId = null;
        String params = null;
        for (int ii = 0; ii < options.length(); ii += 1) {
            JSONObject po = options.getJSONObject(ii);
            // The name comes from the nested "Pluginoption" object, while the value is read from
            // the outer entry.
            String name = JsonUtil.getStringOrNull(po.getJSONObject("Pluginoption"), "name");
            try {
                InternalOption option = InternalOption.valueOf(name.toUpperCase(Locale.US));
                switch (option) {
                    case INTERNAL_APP_ID:
                        appId = JsonUtil.getStringOrNull(po, "value");
                        break;
                    case PARAMS:
                        params = JsonUtil.getStringOrNull(po, "value");
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Unknown names are logged and skipped; a repeated known name keeps its last
                // value.
                Logger2.warn("Unknown internal plugin option name: " + name, e);
            }
        }

        // Both fields are assigned even when absent. A null params clears subclass fields, since
        // their setParams treats a null string as empty.
        this.setAppId(appId);
        this.setParams(params);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
