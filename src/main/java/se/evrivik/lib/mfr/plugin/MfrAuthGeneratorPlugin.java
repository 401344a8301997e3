package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthGeneratorScreen;

import logging.Logger2;

/**
 * Plugin for the auth generator screen.
 *
 * Parameters:
 * <ul>
 *     <li>"default_text": (optional) Default text.</li>
 * </ul>
 */
public class MfrAuthGeneratorPlugin extends InternalPlugin {

    // VARIABLES

    private String defaultText;

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public MfrAuthGeneratorPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        defaultText = null;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "default_text" ) )
                    defaultText = p.optString( "default_text" );

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }
    }

    public String getDefaultText() {
        return defaultText;
    }

    // OVERRIDDEN PUBLIC METHODS

    /**
     * Get the auth generator page.
     * @return Returns an instance of {@link AuthGeneratorScreen}.
     */
    @Override
    public AuthGeneratorScreen getPage() {
        return new AuthGeneratorScreen();
    }

}
