/*
 * Plugin whose parameter string must be JSON holding a non-empty widgets array, parsed into
 * WidgetConfig entries that its fragment can read through getWidgets.
 */
package se.evrivik.lib.mfr.widget;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mfr.plugin.InternalPlugin;
import logging.Logger2;

/**  * Carousel plugin configured with a list of widgets
 */
public class CarouselPlugin extends InternalPlugin {
    private ArrayList widgets;

    public CarouselPlugin(JSONObject root, Uri baseUri) throws JSONException {
        super(root, baseUri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        // Cleared first so a previous list never survives a failed parse.
        widgets = null;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject rootNode = new JSONObject(params);
                ArrayList list = WidgetConfig
                        .listFromJson(rootNode.getJSONArray("widgets"));
                // Empty params, a parse error, a missing array or an empty list all leave widgets
                // null and end in the exception below; e.g. {"widgets": []} throws.
                if (!list.isEmpty()) {
                    widgets = list;
                }
            } catch (Exception e) {
                Logger2.error("Plugin " + getId() +
                        " could not parse parameters: " + params, e);
            }
        }
        if(widgets == null) {
            throw new IllegalArgumentException("No widgets configured in parameters!");
        }
    }

    @Override
    public CarouselFragment createFragment() {
        return new CarouselFragment();
    }

    public ArrayList getWidgets() {
        return widgets;
    }
}
