package se.evrivik.lib.mfr.plugin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PluginGridFragment;

/**
 * Plugin menu shown as a grid.
 */
public class PluginGridPlugin extends PluginMenuPlugin {

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PluginGridPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public PluginGridFragment getPage() {
        return new PluginGridFragment();
    }
}
