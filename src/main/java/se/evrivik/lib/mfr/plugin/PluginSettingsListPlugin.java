package se.evrivik.lib.mfr.plugin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PluginSettingsListFragment;

/**
 * Plugin list shown as a settings list.
 */
public class PluginSettingsListPlugin extends PluginListPlugin {

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PluginSettingsListPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public PluginSettingsListFragment getPage() {
        return new PluginSettingsListFragment();
    }

}
