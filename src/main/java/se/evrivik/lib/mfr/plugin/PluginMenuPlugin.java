package se.evrivik.lib.mfr.plugin;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.MenuHelper;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mapfragment.PluginMenuFragment;

import logging.Logger2;

/**
 * Base plugin for displaying a plugin menu as a list or grid.
 *
 * Parameters:
 * <ul>
 *   <li>"icon_enabled": (optional) Set to 0 to disable icons.</li>
 *   <li>"icon_bg_enabled": (optional) Set to 0 to disable icon backgrounds.</li>
 *   <li>"settings_enabled": (optional) Set to non-zero to enable the menu without a category.</li>
 * </ul>
 *
 */
public abstract class PluginMenuPlugin extends CategoryActionPlugin {

    // VARIABLES

    private boolean iconEnabled;
    private boolean iconBgEnabled;
    private boolean menuEnabled;
    private MenuHelper menuHelper;

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param iJson (required) The plugin configuration.
     * @param iBase   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public PluginMenuPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    public PluginMenuPlugin() {}

    // PUBLIC METHODS

    @Override
    public void setParams( String iParams ) {
        super.setParams( iParams );

        iconEnabled = true;
        iconBgEnabled = true;

        boolean settingsEnabled = false;

        if ( !TextUtils.isEmpty( iParams ) )
            try {
                JSONObject p = new JSONObject( iParams );

                if ( p.has( "icon_enabled" ) )
                    iconEnabled = 0 != p.getInt( "icon_enabled" );

                if ( p.has( "icon_bg_enabled" ) )
                    iconBgEnabled = 0 != p.getInt( "icon_bg_enabled" );

                if ( p.has( "settings_enabled" ) )
                    settingsEnabled = 0 != p.getInt( "settings_enabled" );

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse parameters: " + iParams, e );
            }

        menuEnabled = hasCategory() || settingsEnabled;
    }

    public MenuHelper getMenuHelper() {

        if ( menuEnabled && menuHelper == null )
            menuHelper = new MenuHelper( this );

        return menuHelper;
    }

    public boolean getIconBgEnabled() {
        return iconBgEnabled;
    }

    public boolean getIconEnabled() {
        return iconEnabled;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public boolean isEnabled() {
        return menuEnabled;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    /**
     * (Re-)build the category menu if needed.
     */
    @Override
    public void register() {

        if ( menuEnabled && hasCategory() )
            getMenuHelper().refresh();

        super.register();
    }

    /**
     * (Re-)build the category menu if needed.
     *
     * @param iDest   The plugin info.
     * @return Returns the result of the super class.
     */
    @Override
    public boolean mergeFrom( PluginInfo iDest ) {

        if ( menuEnabled && hasCategory() )
            getMenuHelper().refresh();

        return super.mergeFrom( iDest );
    }

    /**
     * Get the settings fragment for this plugin.
     *
     * @return Returns the settings fragment.
     */
    @Override
    public PermissionFragmentBase getSettingsFragment() {
        return new PluginMenuFragment();
    }
}
