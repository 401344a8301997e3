package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthListFragment2;
import app.auth.AuthPopupFragment;
import app.auth.MfrLoginScreen;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ResourceIds;

import logging.Logger2;

/**
 * Displays a separate view depending on logged in status.
 *
 * Parameters:
 * <ul>
 *     <li>"external_id_separators": (optional) A list of separators allowed in the external id.</li>
 * </ul>
 */
@SuppressWarnings("all")
public class MfrAuthPlugin extends AuthPlugin {

    // VARIABLES

    private ArrayList externalIdSeparators;


    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param json (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public MfrAuthPlugin( JSONObject json, Uri iBase ) throws JSONException {
        super( json, iBase );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        externalIdSeparators = null;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "external_id_separators" ) ) {

                    JSONArray a = p.getJSONArray( "external_id_separators" );
                    ArrayList<String> s = new ArrayList<String>();

                    for ( int i = 0; i < a.length(); i++ )
                        s.add( a.getString( i ) );

                    externalIdSeparators = s;
                }

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }
    }

    public ArrayList getExternalIdSeparators() {
        return externalIdSeparators;
    }

    // OVERRIDABLE PUBLIC METHODS

    @Override
    protected int getLoggedOutTitleRes() {
        return ResourceIds.authLoggedOutTitle;
    }

    @Override
    protected int getLoggedInTitleRes() {
        return ResourceIds.authLoggedInTitle;
    }

    @Override
    public MfrLoginScreen getLoggedOutPage() {
        return new MfrLoginScreen();
    }

    @Override
    public AuthListFragment2 getLoggedInPage() {
        return new AuthListFragment2();
    }

    @Override
    public BasePluginFragment createFragment( Bundle iArgs ) {

        if ( iArgs != null && iArgs.getBoolean( "se.evrivik.lib.mfr.auth.Popup", false ) )
            return new AuthPopupFragment();

        return super.createFragment( iArgs );
    }

}
