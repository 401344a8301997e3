package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PluginListFragment;

import logging.Logger2;

/**
 * Plugin menu shown as a list.
 *
 * Parameters:
 * <ul>
 *     <li>"info_enabled": (optional) Set to 0 to disable info. Default is 1.</li>
 * </ul>
 */
public class PluginListPlugin extends PluginMenuPlugin {

    // VARIABLES

    private boolean infoEnabled;

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PluginListPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    public PluginListPlugin() { }

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        infoEnabled = true;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "info_enabled" ) )
                    infoEnabled = 0 != p.getInt( "info_enabled" );

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }
    }

    public boolean getInfoEnabled() {
        return infoEnabled;
    }

    /**
     * @return True if the list holds the helper plugins of another plugin.
     */
    public boolean isHelperList() {
        return false;
    }

    /**
     * @return True if the list is created by another plugin, not served in the plugin list.
     */
    public boolean isChildPlugin() {
        return false;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public PluginListFragment getPage() {
        return new PluginListFragment();
    }
}
