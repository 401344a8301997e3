package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import logging.Logger2;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.LayoutIds;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Fragment that performs a logout.
 * <p>When the logout is done it reloads the application's plugins.
 * </p>
 */
public class LogoutFragment<T extends AuthPlugin> extends AuthFragment<T>
{
    private View logoutButton;
    private View cancelButton;
    private CheckBox rememberCheckBox;


    private void setupClickListeners()
    {
        this.logoutButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startLogout();
            }
        } );
        this.cancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onCancelClicked();
            }
        } );
    }


    //
    //	 Fragment methods
    //


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        View view = super.onCreateView( inflater, container, savedInstanceState );

        this.logoutButton = view.findViewById( ResIdP.logoutButton );
        this.cancelButton = view.findViewById( ResIdP.cancelButton );
        this.rememberCheckBox = (CheckBox) view.findViewById( ResIdP.logoutCheckBox );

        if( this.rememberCheckBox != null )
        {
            this.rememberCheckBox.setText( getLogoutLabel() );
            this.rememberCheckBox.setChecked( AuthPrefs.isCredentialsSaved( getActivity(), pluginId ) );
        }

        setupClickListeners();
        showStatusMessage( getSavedCredentials() );

        return view;
    }


    /**
     * Get the identifiers of the fragment's action views.
     *
     * @return The IDs of the action views.
     */
    @Override
    protected int[] getExtraViewIds()
    {
        return new int[]{ResIdP.logoutButton, ResIdP.cancelButton};
    }


    /**
     * Get the color resource identifier which should apply to the text when
     * the fragment is in an enabled (normal) state.
     *
     * @return The color resource ID.
     */
    @Override
    protected int getEnabledTextColorRes()
    {
        return ColorRes.logoutTextEnabled;
    }


    @Override
    protected String getTitleText()
    {
        return getString( ResourceIds.logoutTitle );
    }


    /**
     * Get the text color resource identifier used when the fragment is in a
     * disabled state.
     *
     * @return A resource identifier.
     */
    @Override
    protected int getDisabledTextColorRes()
    {
        return ColorRes.logoutTextDisabled;
    }


    /**
     * Get the ID of the layout to use for the logout screen.
     *
     * @return The resource layout identifier.
     */
    @Override
    protected int getLayoutId()
    {
        return LayoutIds.logoutFragment;
    }


    @Override
    protected void handleAuthResult(
            AuthResult result, AuthData authData, boolean successful, int errorCode )
    {
        if( AuthConfig.enabled )
        {
            Logger2.debug( "Auth report done (logout) - " + result + ", data: " + authData
                    + ", successful: " + successful + ", errorCode: " + errorCode );
        }

        super.handleAuthResult( result, authData, successful, errorCode );

        if( successful )
        {
            saveRememberedState();
            setAuthResult( result, authData, true );
            onLogoutDone();
        }
    }


    @Override
    protected void setFieldsEnabled( boolean enabled )
    {
        super.setFieldsEnabled( enabled );
        this.logoutButton.setEnabled( enabled );
        this.cancelButton.setEnabled( enabled );
        this.rememberCheckBox.setEnabled( enabled );
    }


    //
    //	 Protected methods
    //


    protected void saveRememberedState()
    {
        boolean remember = isRememberChecked();

        AuthPrefs.setClearCredentials( getActivity(), pluginId, remember );
        AuthPrefs.clearCredentials( getActivity(), pluginId, remember );
    }


    /**
     * Get the check box text.
     *
     * @return The text for the check box.
     */
    protected CharSequence getLogoutLabel()
    {
        return getString( ResourceIds.logoutCheckBoxLabel );
    }


    /**
     * Get the message shown during logout.
     *
     * @return The progress message to show.
     */
    protected String getLogoutMessage()
    {
        return getString( ResourceIds.logoutProgress );
    }


    /**
     * Get the status message shown when the view is created.
     *
     * @return The message, or null.
     */
    protected String getSavedCredentials()
    {
        return null;
    }


    protected void onLogoutDone()
    {
        onLogoutResult( true );
    }


    protected void onLogoutResult( boolean successful )
    {
        if( AuthConfig.enabled )
        {
            Logger2.debug( "Logout done, successful: " + successful );
        }
        reloadPlugins();
    }


    protected void showLogoutProgress()
    {
        showInfoMessage( getLogoutMessage() );
    }


    protected boolean isRememberChecked()
    {
        return (this.rememberCheckBox != null && this.rememberCheckBox.isChecked());
    }


    /**
     * Initiate the logout flow.
     */
    protected final void startLogout()
    {
        if( AuthConfig.enabled )
        {
            Logger2.debug( "Logout start" );
        }
        showLogoutProgress();
        setAuthResult( AuthResult.LOGGED_OUT, new AuthData( pluginId ), false );
        sendAuthReport();
    }
}
