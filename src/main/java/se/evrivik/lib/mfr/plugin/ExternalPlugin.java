/*
 * Adds a native URL option to BaseUrlPlugin and turns both URLs into intents for launching another
 * app. parseOptions takes native_url itself and passes every other entry to
 * BaseUrlPlugin.parseOptions, so the base URL is read from the same option array.
 * getActivityIntents returns the native URL's intent first and the base URL's second, skipping any
 * URL that is null or fails to parse. mergeFrom adds the native URL to the parent's merge.
 */
package se.evrivik.lib.mfr.plugin;

import util.CollectionUtils;

import app.media.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.ResourceIds;

import app.launch.PluginInfo;

import logging.Logger2;

/**
 * Launches an external app using the URLs specified in the plugin.
 */
public class ExternalPlugin extends BaseUrlPlugin {

    public ExternalPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    /**
     * Null when the options held no native_url entry.
     */
    private Uri nativeUrl;

    @Override
    public boolean mergeFrom(PluginInfo donor) {
        boolean changed = super.mergeFrom(donor);

        if (donor instanceof ExternalPlugin) {
            ExternalPlugin dp = (ExternalPlugin) donor;

            if (!CollectionUtils.isEqual(this.getNativeUrl(), dp.getNativeUrl())) {
                setNativeUrl(dp.getNativeUrl());
                changed = true;
            }
        }

        return changed;
    }

    public Uri getNativeUrl() {
        return nativeUrl;
    }

    public void setNativeUrl(Uri nativeUrl) {
        this.nativeUrl = nativeUrl;
    }

    private enum ExternalOption {
        NATIVE_URL
    }

    @Override
    protected void parseOptions(JSONArray options) throws JSONException {
        Uri nativeUrl = null;
        // Collects the entries not handled here so they can be passed to the parent.
        JSONArray noptions = new JSONArray();
        for (int ii = 0; ii < options.length(); ii += 1) {
            JSONObject po = options.getJSONObject(ii);
            String name = JsonUtil.getStringOrNull(po.getJSONObject("Pluginoption"), "name");
            try {
                ExternalOption option = ExternalOption.valueOf(name.toUpperCase(Locale.US));
                switch (option) {
                    case NATIVE_URL:
                        nativeUrl = optUri(po, "value");
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Unhandled names are forwarded instead of logged, so "url" reaches BaseUrlPlugin,
                // which logs any name it also does not know.
                noptions.put(po);
            }
        }

        this.setNativeUrl(nativeUrl);
        // The parent runs after the native URL is set, using only the forwarded entries.
        super.parseOptions(noptions);
    }

    /**
     * Builds a list of intents using the native URL and then the base URL.
     * <p>
     * A URI without a scheme gets the app's own scheme and is restricted to this app's package.
     */
    @Override
    public List getActivityIntents(Context context) {
        return buildIntents(context, getNativeUrl(), getBaseUrl());
    }

    /**
     * Keeps the order of the arguments; the result may be empty if every URI is null or invalid.
     */
    private static List buildIntents(Context context, Uri... uris) {
        List list = new ArrayList<>();
        for (Uri uri : uris) {
            if (null != uri) {

                boolean noScheme = (null == uri.getScheme());
                String sUri = String.valueOf(uri);
                if (noScheme) {
                    sUri = context.getString(ResourceIds.intent_scheme) + ":/" + (sUri.startsWith("/") ? sUri : "/" + sUri);
                }

                try {
                    // If parseUri throws URISyntaxException, the failure is logged at debug level
                    // and that URI is skipped.
                    Intent i = Intent.parseUri(sUri, 0);
                    // Scheme-less URIs are limited to this app's own package.
                    if (noScheme) i.setPackage(context.getPackageName());
                    list.add(i);
                } catch (URISyntaxException e) {
                    Logger2.debug("Could not parse intent URI '" + sUri + "'", e);
                }
            }
        }
        return list;
    }
}
