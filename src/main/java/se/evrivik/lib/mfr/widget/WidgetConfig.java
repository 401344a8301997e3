/*
 * Holds one widget's settings and converts them to and from a Bundle and JSON. Constructor
 * defaults fill in any key that is absent from either source. toBundle and fromBundle must keep
 * the same key names so that a round trip keeps every field. JSON encodes the booleans as
 * integers. Margin and size are stored in dp and converted to pixels against the given Resources.
 */
package se.evrivik.lib.mfr.widget;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.DimenRes;

public class WidgetConfig {
    private final String pluginId;
    private boolean background;
    private boolean important;
    private int margin;
    private String label;
    private int size;
    private int viewType;
    private int weight;

    public WidgetConfig(String pluginId) {
        this.pluginId = pluginId;
        viewType = 0;
        background = true;
        // -1 is a marker meaning "use the default margin dimension", which getMarginPx checks.
        margin = -1;
        size = 0;
        weight = 1;
        important = false;
    }

    public static WidgetConfig fromBundle(Bundle bundle) {
        String pluginId = bundle.getString("plugin_id");
        // The plugin id is the only required key, and the whole bundle is included in the error to
        // show what was received.
        if (pluginId == null) {
            throw new IllegalArgumentException("Missing plugin ID: " + bundle);
        }
        WidgetConfig config = new WidgetConfig(pluginId);
        config.viewType = bundle.getInt("view_type", config.viewType);
        // The label has no default and stays null when absent.
        config.label = bundle.getString("label");
        config.background = bundle.getBoolean("bg", config.background);
        config.margin = bundle.getInt("margin", config.margin);
        config.size = bundle.getInt("size", config.size);
        config.weight = bundle.getInt("weight", config.weight);
        config.important = bundle.getBoolean("important", config.important);
        return config;
    }

    /**
     * A null array gives null rather than an empty list. Each element must be an object with
     * plugin_id, or a JSONException ends the whole parse.
     */
    public static ArrayList listFromJson(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        ArrayList<WidgetConfig> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(fromJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static WidgetConfig fromJson(JSONObject json) throws JSONException {
        WidgetConfig config = new WidgetConfig(json.getString("plugin_id"));
        // A null fallback keeps an absent label as null instead of an empty string.
        config.label = json.optString("label", null);
        config.viewType = json.optInt("view_type", config.viewType);
        // Any nonzero integer means true: "bg":0 gives false, and "bg":1 or "bg":2 gives true.
        config.background = (0 != json.optInt("bg", config.background ? 1 : 0));
        config.margin = json.optInt("margin", config.margin);
        config.size = json.optInt("size", config.size);
        config.weight = json.optInt("weight", config.weight);
        config.important = (0 != json.optInt("important", config.important ? 1 : 0));
        return config;
    }

    public static Bundle toBundle(WidgetConfig config) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin_id", config.getPluginId());
        bundle.putInt("view_type", config.getViewType());
        // A null label is stored as null, which fromBundle reads back as null.
        bundle.putString("label", config.getLabel());
        bundle.putBoolean("bg", config.isBackground());
        bundle.putInt("margin", config.getMargin());
        bundle.putInt("size", config.getSize());
        bundle.putInt("weight", config.getWeight());
        bundle.putBoolean("important", config.isImportant());
        return bundle;
    }

    public boolean isBackground() {
        return background;
    }

    public String getLabel() {
        return label;
    }

    public int getMargin() {
        return margin;
    }

    public int getMarginPx(Resources res) {
        // The -1 marker uses the resource dimension. Otherwise dp are converted and truncated: a
        // margin of 8 at density 2.625 gives 21 px.
        if (getMargin() == -1) {
            return res.getDimensionPixelOffset(DimenRes.widget_margin);
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getMargin(),
                res.getDisplayMetrics()
        );
    }

    public String getPluginId() {
        return pluginId;
    }

    public int getSize() {
        return size;
    }

    public int getSizePx(Resources res) {
        // The default size of 0 gives 0 px, and fractional pixels are truncated.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getSize(),
                res.getDisplayMetrics()
        );
    }

    public int getViewType() {
        return viewType;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isImportant() {
        return important;
    }

    public Bundle toBundle() {
        return toBundle(this);
    }
}
