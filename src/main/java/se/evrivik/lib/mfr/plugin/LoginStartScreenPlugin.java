package se.evrivik.lib.mfr.plugin;

import app.media.JsonUtil;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.LoginStartScreen;

import se.evrivik.lib.mapfragment.BasePluginFragment;

import logging.Logger2;

/**
 * Plugin for the login start screen.
 *
 * Parameters:
 * <ul>
 *     <li>"login_plugin": (required) ID of the plugin containing the login page.</li>
 *     <li>"login_popup": (optional) Set to 0 to turn off the login popup.
 *      Default is 1.</li>
 *     <li>"register_plugin": (optional) ID of the plugin containing the register page.</li>
 * </ul>
 */
public class LoginStartScreenPlugin extends InternalPlugin {

    // VARIABLES

    private String loginPlugin;
    private String registerPlugin;
    private boolean loginPopup;

    // CONSTRUCTORS

    public LoginStartScreenPlugin(JSONObject json, Uri baseUri) throws JSONException {
        super( json, baseUri );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String params ) {
        super.setParams( params );

        loginPlugin = null;
        registerPlugin = null;
        loginPopup = true;

        if ( !TextUtils.isEmpty( params ) )
            try {
                JSONObject p = new JSONObject( params );
                loginPlugin = JsonUtil.getStringOrNull( p, "login_plugin" );
                registerPlugin = JsonUtil.getStringOrNull( p, "register_plugin");
                loginPopup = 0 != p.optInt( "login_popup", 1 );
            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + params, e );
            }

        if ( null == loginPlugin )
            throw new IllegalArgumentException( "Required parameter login_plugin not found!" );
    }

    public String getLoginPlugin() {
        return loginPlugin;
    }

    public String getRegisterPlugin() { return registerPlugin; }

    // OVERRIDABLE PUBLIC METHODS

    @Override
    public BasePluginFragment getPage() {
        return new LoginStartScreen();
    }

    public boolean getLoginPopup() { return loginPopup; }

}
