package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PickFavoritesFragment;

import logging.Logger2;

/**
 * Lets the user pick favorites.
 *
 * Parameters:
 * <ul>
 *   <li>"icon_enabled": (optional) Set to 0 to disable icons.</li>
 *   <li>"icon_bg_enabled": (optional) Set to 0 to disable icon backgrounds.</li>
 * </ul>
 *
 */
public class PickFavoritesPlugin extends CategoryActionPlugin {

    // VARIABLES

    private boolean iconEnabled;
    private boolean iconBgEnabled;


    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PickFavoritesPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        iconEnabled = true;
        iconBgEnabled = true;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "icon_enabled" ) )
                    iconEnabled = 0 != p.getInt( "icon_enabled" );

                if ( p.has( "icon_bg_enabled" ) )
                    iconBgEnabled = 0 != p.getInt( "icon_bg_enabled" );

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }
    }

    public boolean getIconBgEnabled() {
        return iconBgEnabled;
    }

    public boolean getIconEnabled() {
        return iconEnabled;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public PickFavoritesFragment getPage() {
        return new PickFavoritesFragment();
    }

}
