/*
 * Parses the plugin's JSON parameters into at most one widget layout per screen orientation and
 * hands out the layout that fits the current orientation. setParams reads the "layout" array: each
 * entry gives an orientation, an optional axis and a non-empty "widget" list, and becomes a Layout
 * keyed by its orientation in an EnumMap. getLayout then looks up the requested orientation and
 * falls back to the Any entry. setParams either leaves at least one layout in place or throws
 * IllegalArgumentException.
 */
package se.evrivik.lib.mfr.widget;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

/**
 * Plugin that arranges one or more widgets in a layout per orientation.
 */
public class WidgetPlugin extends InternalPlugin
{
    /**
     * Maps each Layout.Orientation to its Layout. It is null until setParams succeeds, and it is
     * never left empty.
     */
    private EnumMap layoutMap;

    public WidgetPlugin(JSONObject data, Uri modUri)
            throws
            JSONException
    {
        super(data, modUri);
    }

    @Override
    public void setParams(String params)
    {
        super.setParams(params);

        // Cleared first so that a failed re-parse cannot leave the layouts from an earlier call in
        // place.
        layoutMap = null;

        // Empty or null params skip parsing, so layoutMap stays null and the check at the end
        // throws.
        if (!TextUtils.isEmpty(params)) {
            try {
                final JSONObject paramsJson = new JSONObject(params);
                final EnumMap map = new EnumMap<Layout.Orientation, Layout>(Layout.Orientation.class);
                final JSONArray json = paramsJson.getJSONArray("layout");

                // parse layouts for the specified orientations.
                for (int i = 0; i < json.length(); i++)
                {
                    final JSONObject lJson = json.getJSONObject(i);

                    final Layout.Orientation orientation = Layout.Orientation.parse(lJson.optString(
                            "orientation"));
                    // The first entry for an orientation wins. Later entries are skipped before
                    // their axis or widgets are read, so their content is never checked.
                    if (map.containsKey(orientation)) {
                        Logger2.warn("Ignoring redefinition of layout for orientation: " + orientation);
                        continue;
                    }

                    // A missing or unknown axis falls back to the orientation's default:
                    // Horizontal for Landscape, Vertical for Portrait and Any.
                    final Layout.Axis axis = Layout.Axis.parse(lJson.optString("axis"), orientation.getAxis());

                    final ArrayList<WidgetConfig> widgets = WidgetConfig.listFromJson(lJson.getJSONArray(
                            "widget"));

                    // The Layout constructor throws on an empty widget list. Like any other parse
                    // error, that aborts the whole parameter set through the catch below.
                    map.put(orientation, new Layout(orientation, axis, widgets));
                }

                // An empty "layout" array leaves the map empty, so layoutMap stays null and the
                // check below throws.
                if (!map.isEmpty()) {
                    layoutMap = map;
                }
            }
            catch (final Exception ex) {
                // The exception is only logged here. It turns into the IllegalArgumentException
                // below, because layoutMap is still null at that point.
                Logger2.error("Plugin " + getId() + " could not parse parameters: " + params,
                        ex);
            }
        }

        if (layoutMap == null) {
            throw new IllegalArgumentException("No layout configured in parameters!");
        }
    }

    /**
     * Returns the layout for the specified orientation (or any if none is configured for the specified).
     *
     * @param orientation The requested orientation.
     *
     * @return The layout or null if none is configured.
     */
    public Layout getLayout(Layout.Orientation orientation)
    {
        Layout l = null;

        if (layoutMap != null) {
            // Example: if only Landscape and Any are configured, a Portrait request misses here
            // and gets the Any layout. If neither matches, the method returns null.
            l = (Layout) layoutMap.get(orientation);
            if (l == null) {
                // use alternate, if no layout exists for the specified orientation.
                l = (Layout) layoutMap.get(Layout.Orientation.Any);
            }
        }

        return l;
    }

    @Override
    public WidgetLayoutFragment createFragment()
    {
        return new WidgetLayoutFragment();
    }

    public static class Layout
    {
        public enum Axis
        {
            Horizontal,
            Vertical;

            /**
             * Matches the names regardless of case, so "VERTICAL" gives Vertical. Null, empty or
             * unknown text gives defaultAxis.
             */
            public static Axis parse(String axis, Axis defaultAxis)
            {
                if (Horizontal.name().equalsIgnoreCase(axis)) {
                    return Horizontal;
                }
                else if (Vertical.name().equalsIgnoreCase(axis)) {
                    return Vertical;
                }
                return defaultAxis;
            }
        }

        public enum Orientation
        {
            Any,
            Landscape,
            Portrait;

            /**
             * Any text other than "landscape" or "portrait" (in any case), including null or
             * empty, maps to Any. So an entry without an orientation becomes the fallback layout.
             */
            public static Orientation parse(String axis)
            {
                if (Landscape.name().equalsIgnoreCase(axis)) {
                    return Landscape;
                }
                else if (Portrait.name().equalsIgnoreCase(axis)) {
                    return Portrait;
                }
                return Any;
            }

            /**
             * Returns the default axis of the orientation.
             */
            public Axis getAxis()
            {
                // Only Landscape defaults to a horizontal row; Portrait and Any default to a
                // vertical stack.
                return this == Landscape ? Axis.Horizontal : Axis.Vertical;
            }
        }

        private final Axis axis;
        private final Orientation orientation;
        private final ArrayList widgets;

        public Axis getAxis()
        {
            return axis;
        }

        public Orientation getOrientation()
        {
            return orientation;
        }

        public ArrayList<WidgetConfig> getWidgets()
        {
            return widgets;
        }

        private Layout(Orientation orientation, Axis axis, ArrayList widgets)
        {
            super();

            // Every Layout holds at least one widget, so users of getWidgets can rely on a
            // non-empty list.
            if (widgets.isEmpty()) {
                throw new IllegalArgumentException("No widget in layout");
            }

            this.orientation = orientation;
            this.axis = axis;
            this.widgets = widgets;
        }
    }
}
