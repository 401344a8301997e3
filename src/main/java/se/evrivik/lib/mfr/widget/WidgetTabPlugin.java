/*
 * A plugin holding the widgets a WidgetTabFragment shows, plus two flags. setParams parses a JSON
 * parameter string into the widget list, a scenes flag and an accessibility flag, and rejects
 * parameters that yield no widgets. createFragment returns a new WidgetTabFragment on each call.
 */
package se.evrivik.lib.mfr.widget;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mfr.plugin.InternalPlugin;

import logging.Logger2;

public class WidgetTabPlugin
    extends InternalPlugin
{
    /**
     * Null until setParams succeeds.
     */
    private ArrayList widgets;
    private boolean   scenesEnabled;
    private boolean   accessibilityMode;

    public WidgetTabPlugin(
        @NonNull
        JSONObject json,
        @NonNull
        Uri pluginsFolder)
        throws
        JSONException
    {
        super(
            json,
            pluginsFolder);
    }

    public boolean isAccessibilityMode()
    {
        return accessibilityMode;
    }

    @NonNull
    @Override
    public WidgetTabFragment createFragment()
    {
        return new WidgetTabFragment();
    }

    public boolean isScenesEnabled()
    {
        return scenesEnabled;
    }

    public ArrayList getWidgets()
    {
        return widgets;
    }

    @Override
    public void setParams(@Nullable String value)
    {
        super.setParams(value);
        // All three are reset first, so values from an earlier call never survive a later one.
        widgets = null;
        scenesEnabled = false;
        accessibilityMode = false;
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                JSONObject json = new JSONObject(value);
                widgets = WidgetConfig.listFromJson(json.getJSONArray("widgets"));
                // An empty array is treated like a missing one.
                if (widgets.isEmpty())
                {
                    widgets = null;
                }
                // Flags are integers where any non-zero value means on; "scenes": 1 enables
                // scenes, and a missing key leaves it false.
                scenesEnabled = json.optInt(
                    "scenes",
                    scenesEnabled ? 1 : 0) != 0;
                accessibilityMode = json.optInt(
                    "accessibility_mode",
                    accessibilityMode ? 1 : 0) != 0;
            }
            catch (Exception error)
            {
                Logger2.error("Plugin " + getId() + " could not parse parameters: " + value,
                              error);
            }
        }
        // A parse failure has been logged and left widgets null, so empty, malformed and
        // widget-less parameters all end in this exception.
        if (widgets == null)
        {
            throw new IllegalArgumentException("No widgets configured in parameters!");
        }
    }
}
