package se.evrivik.lib.cgi.pfu;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.login.PfuWebFragment;
import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.WebViewFragment;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

/**
 * Web service of the second provider, opened with the login token of its auth plugin
 * ({@link PfuWebFragment}). The page is posted to the plugin's guid URI.
 * <p>
 * Parameters: "service" (service name sent with the token), "zoom_controls"
 * (DEFAULT, INVISIBLE or VISIBLE).
 */
public class PfuPlugin extends InternalPlugin {
    private String service;
    private WebViewFragment.ZoomControlsMode zoomControls;

    public PfuPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        service = null;
        zoomControls = WebViewFragment.ZoomControlsMode.DEFAULT;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject p = new JSONObject(params);
                service = p.optString("service", null);
                String zoom = p.optString("zoom_controls", null);
                if (zoom != null) {
                    zoomControls = WebViewFragment.ZoomControlsMode.valueOf(zoom);
                }
            } catch (Exception e) {
                Logger2.error("Plugin " + getId() + " could not parse parameters: " + params, e);
            }
        }
    }

    @Override
    public BasePluginFragment createFragment() {
        return new PfuWebFragment();
    }

    public String getService() {
        return service;
    }

    public WebViewFragment.ZoomControlsMode getZoomControls() {
        return zoomControls;
    }
}
