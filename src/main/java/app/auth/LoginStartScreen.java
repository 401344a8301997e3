/*
 * Entry screen that sends the user either to a configured login plugin or to a configured register
 * plugin, with both looked up by id through MfrApplication. onCreate copies the plugin ids and the
 * popup setting from this screen's plugin. onViewCreated then wires the login button, close link
 * and register link, and builds the popup only when the popup setting is on. If the popup cannot
 * be built, showLoginPopup is cleared, so the login button launches the plugin as a normal screen
 * instead. Popup visibility is carried across recreation through the saved instance state.
 */
package app.auth;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mapfragment.ImmersivePluginFragment;
import se.evrivik.lib.mapfragment.LayoutIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mfr.plugin.LoginStartScreenPlugin;

/**
 * Start screen offering login and registration, optionally showing the login
 * plugin in a popup.
 */

public class LoginStartScreen extends ImmersivePluginFragment<LoginStartScreenPlugin>
{
    private String loginPluginId;
    private String registerPluginId;
    /**
     * Starts from the plugin's setting. setupPopup sets it to false on any failure, so the login
     * button then falls back to startPlugin.
     */
    private boolean showLoginPopup;
    /**
     * Holds the popup state that is requested or restored. setPopupVisible changes it only once
     * loginPopupView exists.
     */
    private boolean loginPopupVisible;
    private View loginPopupView;


    private void startPlugin( PluginInfo plugin  )
    {
        // Shared launch path for the login and register targets after they have been resolved by
        // id.
        MfrApplication.getInstance().getDataStore().launch( plugin, null );
    }


    //
    //	Private methods
    //


    private void setupCloseLink( View view )
    {
        TextView closeTextView = (TextView) view.findViewById( ResIdP.cancelButton );

        if( closeTextView != null )
        {
            // OR-ing the flag keeps the existing paint flags and adds underlining.
            closeTextView.setPaintFlags( closeTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
            closeTextView.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            popToBackStackTag();
                        }
                    } );
        }
    }


    private void setupLoginButton( View view )
    {
        // This view is not null-checked, so the layout must contain a login button.
        Button button = (Button) view.findViewById( ResIdP.loginButton );

        button.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // The target is resolved on every tap, so a missing plugin is reported
                        // when the user taps rather than when the view is built.
                        PluginInfo target =
                                MfrApplication.getInstance().getResourceByName( loginPluginId );

                        if( target == null )
                        {
                            Logger2.error( "The configured login plugin could not be found: " + loginPluginId );
                            Toast.makeText( getContext(), ResourceIds.loginPluginMissing, Toast.LENGTH_LONG ).show();
                            return;
                        }
                        if( showLoginPopup )
                        {
                            setPopupVisible( true );
                        }
                        else
                        {
                            startPlugin( target );
                        }
                    }
                } );
    }


    private void setupPopup( View view )
    {
        // Stores the popup view in the field and tests it in the same step. setPopupVisible relies
        // on this field being set.
        if( (this.loginPopupView = view.findViewById( ResIdP.loginPopup )) == null )
        {
            Logger2.warn( "Missing view for login popup!" );
            this.showLoginPopup = false;
            return;
        }

        PluginInfo plugin =
                MfrApplication.getInstance().getResourceByName( this.loginPluginId );

        if( plugin == null )
        {
            Logger2.error( "The configured login plugin could not be found: " + this.loginPluginId );
            this.showLoginPopup = false;
            return;
        }

        FragmentManager manager = getChildFragmentManager();

        // After recreation the child fragment manager restores its fragments on its own. Adding
        // only when the container is empty prevents a second popup fragment from being stacked on
        // top.
        if( manager.findFragmentById( ResIdP.loginPopupContainer ) == null )
        {
            Bundle args = new Bundle();

            // The popup fragment gets the login plugin id, a view type and a popup flag. The same
            // bundle is also set as its arguments below.
            args.putString( "se.evrivik.lib.mfr.PluginId", this.loginPluginId );
            args.putInt( "view_type", 0 );
            args.putBoolean( "se.evrivik.lib.mfr.auth.Popup", true );

            Fragment fragment = plugin.createFragment( args );

            if( fragment == null )
            {
                Logger2.warn( "No popup fragment for plugin: " + this.loginPluginId );
                this.showLoginPopup = false;
                return;
            }
            fragment.setArguments( args );

            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add( ResIdP.loginPopupContainer, fragment, null );
            transaction.commit();
        }

        View popupBackground = view.findViewById( ResIdP.loginPopupBackground );

        if( popupBackground != null )
        {
            // Tapping the background hides the popup without touching the hosted fragment.
            popupBackground.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    setPopupVisible( false );
                }
            } );
        }
        // Reapplies the restored state. For example, a screen rotated while the popup was open
        // comes back with loginPopupVisible true and shows it again.
        setPopupVisible( this.loginPopupVisible );
    }


    private void setupRegisterLink( View view )
    {
        TextView registerTextView = (TextView) view.findViewById( ResIdP.registerText );

        // With no register plugin configured, the link is made INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        if( this.registerPluginId == null )
        {
            if( registerTextView != null )
            {
                registerTextView.setVisibility( View.INVISIBLE );
            }
            return;
        }

        if( registerTextView != null )
        {
            registerTextView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    PluginInfo target =
                            MfrApplication.getInstance().getResourceByName( registerPluginId );

                    if( target == null )
                    {
                        Logger2.error( "The configured register plugin could not be found: " + registerPluginId );
                        Toast.makeText( getContext(), ResourceIds.registerPluginMissing, Toast.LENGTH_LONG ).show();
                        return;
                    }

                    startPlugin( target );
                }
            } );

            String text = getString( ResourceIds.registerPrompt );
            String subText = getString( ResourceIds.registerPromptLink );

            SpannableString ss = new SpannableString( text );
            // Only the link phrase is underlined. If the phrase starts at index 11 and has length
            // 8, the span covers 11 to 19. If the phrase does not occur in the prompt, the text is
            // shown without underline.
            int subStart = text.indexOf( subText );

            if( subStart != -1 )
            {
                int subEnd = subStart + subText.length();

                ss.setSpan( new UnderlineSpan(), subStart, subEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
            }
            registerTextView.setText( ss );
        }
    }


    /**
     * Before setupPopup has found the view this does nothing, which leaves the restored flag
     * intact.
     */
    private void setPopupVisible( boolean visible )
    {
        if( this.loginPopupView != null )
        {
            this.loginPopupVisible = visible;
            this.loginPopupView.setVisibility( visible ? View.VISIBLE : View.GONE );
        }
    }


    //
    //	Fragment methods
    //


    @Override
    public boolean isRetainedState()
    {
        return true;
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        LoginStartScreenPlugin plugin = getPlugin();

        // Without a plugin the screen pops itself and the ids stay null.
        if( plugin == null )
        {
            popToBackStackTag();
            return;
        }

        this.loginPluginId = plugin.getLoginPlugin();
        this.registerPluginId = plugin.getRegisterPlugin();
        this.showLoginPopup = plugin.getLoginPopup();
        this.loginPopupVisible = false;

        // The key matches the one written in onSaveInstanceState. On a fresh start the popup
        // begins hidden.
        if( savedInstanceState != null )
        {
            this.loginPopupVisible = savedInstanceState.getBoolean(
                    "se.evrivik.lib.mfr.auth.LoginStartScreen.LoginPopupVisible", false );
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        return inflater.inflate( LayoutIds.loginStartScreen, container, false );
    }


    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Saves what the view actually shows. If the popup was never set up, nothing is saved and
        // the restored value defaults to false.
        if( this.loginPopupView != null )
        {
            outState.putBoolean( "se.evrivik.lib.mfr.auth.LoginStartScreen.LoginPopupVisible",
                    (this.loginPopupView.getVisibility() == View.VISIBLE) );
        }
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        setupLoginButton( view );
        setupCloseLink( view );
        setupRegisterLink( view );

        if( this.showLoginPopup )
        {
            setupPopup( view );
        }
    }
}
