/*
 * Reads server_url and company_name from its JSON parameters and uses them to point the app at a
 * server when applyBundle runs. Values in the bundle take precedence over the parameters. Any
 * value still missing after that comes from the app's registration id or name. setServer is called
 * only when at least one value came from the bundle or the parameters. The resolved pair is
 * written back into the bundle, and the method returns no fragment.
 */
package se.evrivik.lib.mfr.plugin;

import app.media.JsonUtil;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;

import logging.Logger2;

public class ConfigPlugin extends InternalPlugin {
    private String serverUrl, companyName;

    public ConfigPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        serverUrl = null;
        companyName = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                serverUrl = JsonUtil.getStringOrNull(po, "server_url");
                companyName = JsonUtil.getStringOrNull(po, "company_name");
            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse parameters: " + params, e);
            }
        }
    }

    @Override
    public BasePluginFragment applyBundle(Bundle args) {
        String serverUrl = null;
        String companyName = null;
        if (null != args) {
            serverUrl = args.getString("server_url");
            companyName = args.getString("company_name");
        }
        // A value missing from the bundle falls back to the one parsed from the parameters.
        if (null == serverUrl) serverUrl = this.serverUrl;
        if (null == companyName) companyName = this.companyName;

        // If neither value was found, setServer is not called at all. If only company_name was
        // found, for example, the server comes from getRegistrationId.
        if (serverUrl != null || companyName != null) {
            MfrApplication app = MfrApplication.getInstance();
            if (null == serverUrl) serverUrl = app.getRegistrationId();
            if (null == companyName) companyName = app.getRegistrationName();
            app.setServer(serverUrl, companyName);
        }

        // The values are written back even when both are null, so the bundle then holds null for
        // both keys.
        if (null != args) {
            args.putString("server_url", serverUrl);
            args.putString("company_name", companyName);
        }

        // No page is returned; this plugin only changes app state.
        return null;
    }
}
