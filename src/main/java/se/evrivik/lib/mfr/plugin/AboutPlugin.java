/*
 * Parses an "items" array from the plugin's JSON parameter string into AboutItem objects for an
 * AboutFragment page. setParams stores the raw string through the parent first and then rebuilds
 * the list. The list stays null when params are empty, are not valid JSON, or have no "items"
 * array. AboutItem holds five optional strings read by key.
 */
package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.AboutFragment;

import logging.Logger2;

public class AboutPlugin extends InternalPlugin {
    /**
     * Raw List of AboutItem; null until setParams finds an "items" array.
     */
    private List items;

    public AboutPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);

        // Cleared first so a later call without items does not leave an older list behind.
        items = null;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject po = new JSONObject(params);
                JSONArray ja = po.optJSONArray("items");
                if (null != ja) {
                    List list = new ArrayList();
                    for (int ii = 0; ii < ja.length(); ii += 1) {
                        // Each entry is parsed on its own, so one bad entry is logged and skipped
                        // while the rest are kept: three entries with a non-object second one give
                        // a list of two.
                        try {
                            AboutItem item = new AboutItem(ja.getJSONObject(ii));
                            list.add(item);
                        } catch (JSONException e) {
                            Logger2.error("Error parsing about item from JSON", e);
                        }
                    }

                    items = list;
                }

            } catch (Exception e) {
                Logger2.error("Plugin " + getPluginName() + " could not parse parameters: " + params, e);
            }
        }
    }

    /**
     * Returns null when no "items" array was parsed, and an empty list when the array was empty.
     */
    public List getItems() {
        return items;
    }

    @Override
    public AboutFragment createPage() {
        return new AboutFragment();
    }

    public static class AboutItem {
        private String header, footer, data, uri, uriTitle;

        public AboutItem(String header, String footer, String data, String uri, String uriTitle) {
            this.header = header;
            this.footer = footer;
            this.data = data;
            this.uri = uri;
            this.uriTitle = uriTitle;
        }

        public AboutItem(JSONObject po) {
            // A missing key gives null rather than an empty string. The JSON key "uri_title" feeds
            // uriTitle.
            this.header = po.optString("header", null);
            this.footer = po.optString("footer", null);
            this.data = po.optString("data", null);
            this.uri = po.optString("uri", null);
            this.uriTitle = po.optString("uri_title", null);
        }

        public String getData() {
            return data;
        }

        public String getFooter() {
            return footer;
        }

        public String getHeader() {
            return header;
        }

        public String getUri() {
            return uri;
        }

        public String getUriTitle() {
            return uriTitle;
        }
    }
}
