package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;
import java.util.Objects;

import app.media.FragmentIds;
import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.WebAppPlugin;

public class WebAppFragment
        extends  WebViewFragment<WebAppPlugin>
{
    /**
     * Request code when asking for the call phone permission.
     */
    private final static int permissionCallPhoneCode = FragmentIds.idFor(
            "se.evrivik.lib.mfr.WebAppFragment.PermissionCallPhone" );

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Fields">

    /**
     * The page loaded into the web view when this fragment is initially created or restored.
     * <p>
     * HTML given in the arguments or by the plugin is loaded as a data URL, otherwise the given or the plugin's URL
     * is used.
     */
    private String initialUrl;

    /**
     * Zoom controls mode given by the plugin.
     */
    private ZoomControlsMode webViewSettings;

    /**
     * Target for external links.
     */
    private String linkTarget;

    // -----------------------------------------------------------------------------------------------------------</editor-fold>

    // -----------------------------------------------------------------------------------------------------------<editor-fold desc="Implementation">

    /**
     * Activate the permission retain fragment and request permission to call phone numbers. An intent for the phone
     * call will be generated. If permission is denied, the action type will be modified to ACTION_DIAL.
     *
     * @param phonePermissions The requested permissions, may be null.
     * @param intent        The base intent. The action type may be modified.
     */
    private void requestPhonePermissionAndStart(
            final String[] phonePermissions,
            final Intent intent )
    {
        PermissionRetainFragment prf = PermissionRetainFragment.attach( getNavigator().getParentFragmentManager() );

        prf.requestAll( phonePermissions, false, false, permissionCallPhoneCode,
                new PermissionRetainFragment.PermissionCallbackAdapter()
                {
                    @Override
                    public void deliverResults( Map<String,Boolean> grantResults, int callCode )
                    {
                        if ( callCode != permissionCallPhoneCode )
                        {
                            super.deliverResults( grantResults, callCode );
                            return;
                        }

                        if ( !Objects.equals( intent.getAction(), Intent.ACTION_CALL ) )
                        {
                            intent.setAction( Intent.ACTION_DIAL );
                            prf.startActivity( intent );
                            return;
                        }

                        Boolean granted = grantResults.get( Manifest.permission.CALL_PHONE );
                        if ( ( granted == null ) || ( !granted ) )
                            intent.setAction( Intent.ACTION_DIAL   );

                        prf.startActivity( intent );
                    }
                } );// requestPermissions
    }
    // -----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Web view setup">

    private void initWebView(
            final ViewGroup wvHolder,
            final Bundle savedInstanceState  )
    {
        super.setupWebView(
            wvHolder,
            savedInstanceState,
            new WebClient( this )
            {
                private boolean pageLoaded ;

                @Override
                public void onPageFinished( WebView view, String url )
                {
                    super.onPageFinished( view, url );
                    pageLoaded = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String url )
                {
                    Intent intent ;
                    Uri uri ;
                    String[] perms ;
                    String query ;

                    if ( url.startsWith( "http" )  )
                    {
                        if ( !pageLoaded )
                            return super.shouldOverrideUrlLoading( view, url );

                        // Web links opens in webview or external browser.
                        if ( !TextUtils.isEmpty( getLinkTarget() ) )
                        {
                            if ( "EXTERN".equalsIgnoreCase( getLinkTarget() ) )
                            {
                                if ( handleIntentUrl( url ) )
                                    return true;
                            }
                            else
                            {
                                MfrApplication ma = (MfrApplication)getActivity().getApplication();
                                PluginInfo targetPlugin ;

                                if ( "TOP".equalsIgnoreCase( getLinkTarget() ) )
                                     targetPlugin = null;
                                else
                                     targetPlugin = ma.getServerManager().findByUriOrId( getLinkTarget() );

                                if ( ( isWidget() ) || ( targetPlugin != null ) )
                                {
                                    // Show link in page target.
                                    if ( targetPlugin == null )
                                        targetPlugin = getPlugin();

                                    Bundle b = new Bundle();
                                    b.putString( "se.evrivik.lib.mfr.WebAppInitialUrl", url );
                                    ma.getDataStore().launch( targetPlugin, b );
                                    return true;
                                }
                            }// In page
                        }
                    }

                    else if ( url.startsWith( "tel:" ) )
                    {
                        // Module supports call.
                        intent = null;
                        perms = null;
                        uri = Uri.parse( url );
                        query = uri.getEncodedQuery();
                        if ( query != null )
                        {
                            // Phone dialing handle.
                            uri = Uri.parse( "tel:" + uri.getEncodedSchemeSpecificPart().substring( 0, uri.getEncodedSchemeSpecificPart().indexOf( '?' ) ) );

                            if ( query.equalsIgnoreCase( "DIAL" ) )
                            {
                                // Dial, no permission.
                                intent = new Intent( Intent.ACTION_DIAL, uri );
                            }
                            else if ( query.equalsIgnoreCase( "DIRECT" ) )
                            {
                                // Call, require permission.
                                intent = new Intent( Intent.ACTION_CALL, uri );
                                perms = new String[
                                    ] { Manifest.permission.CALL_PHONE
                                };
                            }
                            else if ( query.equalsIgnoreCase( "CONFIRM" ) )
                            {
                                // Dialer with confirm.
                                intent = new Intent( Intent.ACTION_DIAL, uri );
                            }
                        }

                        intent = intent != null ? intent : new Intent( Intent.ACTION_VIEW, uri );
                        requestPhonePermissionAndStart( perms, intent );
                        return true;

                    }// Phone number.

                    return super.shouldOverrideUrlLoading( view, url );

                }// shouldOverrideUrlLoading

            },
            new ChromeClient( this ),
            new FileDownloadListener( getNavigator(), viewState ) );

    }// initWebView

    // -----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Component event overrides">

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        final WebAppPlugin plugin = getPlugin();
        if ( plugin == null )
        {
            popToBackStackTag();
            return;
        }
        
        String html = getArguments().getString( "se.evrivik.lib.mfr.WebAppInitialHtml" );
        if ( TextUtils.isEmpty( html ) )
             html = plugin.getHtml();

        if ( !TextUtils.isEmpty( html ) )
        {
            // Inline HTML start page.
            initialUrl = "data:text/html;charset=utf-8," + Uri.encode( html, "UTF-8" );

        }
        else
        {
            // Remote URL, falling back to the plugin's base URL.
            initialUrl = getArguments().getString( "se.evrivik.lib.mfr.WebAppInitialUrl" );
            if ( TextUtils.isEmpty( initialUrl ) )
                 initialUrl = String.valueOf( plugin.getBaseUrl() );

        }

        webViewSettings = plugin.getVisibility();

        linkTarget = plugin.getTarget();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate(
                ResourceIdsTertiary.webAppLayout, container, false );

        ViewGroup wvHolder = (ViewGroup) rootView.findViewById(
                ResourceIdsPrimary.webViewHolder );

        initWebView( wvHolder, savedInstanceState );

        return rootView;
    }

    // -----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Getters & setters">

    @Override
    protected String getStartUrl()
    {
        return initialUrl;
    }

    @Override
    protected ZoomControlsMode getZoomControlsMode()
    {
        return webViewSettings;
    }

    /**
     * Target for links.
     * <p>
     * Handled values are:
     * <ul>
     *     <li>null or blank - let the web view handle the link.</li>
     *     <li>EXTERN - open the link externally.</li>
     *     <li>TOP or a plugin ID - show the link in a plugin.</li>
     * </ul>
     *
     * @return The link target, may be null or an empty string.
     */
    protected String getLinkTarget()
    {
        return linkTarget;
    }

    // -----------------------------------------------------------------------------------------------------------</editor-fold>

}// class WebAppFragment
