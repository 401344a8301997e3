package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PluginBgListFragment;

import logging.Logger2;

/**
 * Plugin list shown with a background.
 *
 * Parameters:
 * <ul>
 *     <li>"aspect": (optional) Aspect ratio of list items. Default is 2.</li>
 * </ul>
 */
public class PluginBgListPlugin extends PluginListPlugin {

    // VARIABLES

    private double aspect;

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PluginBgListPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        aspect = 2d;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "aspect" ) )
                    aspect = p.getDouble( "aspect" );
            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }
    }

    public double getAspect() {
        return aspect;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public PluginBgListFragment getPage() {
        return new PluginBgListFragment();
    }
}
