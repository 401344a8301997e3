/*
 * Shows a service page in a WebView, opened by POSTing a form field request= holding Base64 of a
 * JSON object with embedded, the stored token and the service name. The token comes from the
 * AuthData of the auth plugin paired with this page. onCreate finds that plugin's id and reads the
 * URI, service and zoom mode; without an auth plugin the fragment pops at once. When the page
 * answers 401 or asks for HTTP auth, refreshLogin launches that plugin's login and registers a
 * callback: success pops this fragment, failure posts the start URL again.
 */
package app.auth.login;

import static logging.Logger2.info;
import static logging.Logger2.severe;
import static logging.Logger2.warning;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.auth.ResultCallback;
import app.auth.AuthData;
import app.auth.AuthManager;
import app.launch.PluginInfo;

import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;
import se.evrivik.lib.cgi.pfu.PfuPlugin;
import se.evrivik.lib.mapfragment.Marker;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.WebViewFragment;

public class PfuWebFragment extends WebViewFragment<PfuPlugin> implements Marker
{
    private String postUrl;
    private String service;
    /**
     * Id of the paired auth plugin; if it's still null after onCreate, the fragment pops.
     */
    private String accountId;
    private ZoomControlsMode navigation;

    private byte[] buildRequestData()
    {
        final AuthData user;
        // Looked up on every load, so a token renewed by refreshLogin is used on the next
        // loadStartUrl.
        user = MfrApplication.getInstance().getPluginLoader().getAuthData(accountId);
        byte[] data;

        data = null;
        if (user != null)
        {
            try
            {
                final String json, string;
                // Example: for token t and service s the JSON carries embedded true, token "t" and
                // service "s"; it's Base64-encoded without line breaks and sent as request=<that
                // text>.
                json = new JSONObject()
                        .put("embedded", true)
                        .put("token", user.getToken())
                        .put("service", service)
                        .toString();
                string = "request=" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
                data = string.getBytes("UTF-8");
            }
            catch (final Exception error)
            {
                warning("Error building request data", error);
            }
        }
        return data;
    }

    private PfuAuthPlugin findAuthPlugin(final PfuPlugin plugin)
    {
        return (PfuAuthPlugin)MfrApplication.getInstance().getServerManager().findAuthPlugin(PfuAuthPlugin.class, plugin);
    }

    private void refreshLogin()
    {
        final ResultCallback callback;

        callback = new ResultCallback()
        {
            @Override
            public void onSuccess()
            {
                // isAdded stops a pop when the fragment is no longer attached by the time the
                // login finishes.
                if (isAdded())
                    popToBackStackTag();
            }

            @Override
            public void onFailure()
            {
                // On failure the page is posted again, with a body rebuilt from whatever AuthData
                // is now stored.
                loadStartUrl();
            }
        };

        final MfrApplication app = MfrApplication.getInstance();
        final AuthManager authenticator;
        authenticator = app.getPluginLoader();
        final PluginInfo auth = app.getResourceByName(accountId);

        final ArrayList<String> accounts = new ArrayList<>();
        accounts.add(accountId);
        // The callback is registered for just this account before the launch, so it's in place
        // when that login completes.
        authenticator.registerCompletionHandler(callback, accounts);

        final Bundle launch = new Bundle();
        launch.putInt("view_type", 4);
        app.getDataStore().launch(auth, launch);
    }

    private void initWebView(final ViewGroup container, final Bundle state)
    {
        ChromeClient chromeClient;
        FileDownloadListener downloadListener;
        WebClient webClient;

        webClient = new WebClient(this)
        {
            @Override
            public void onReceivedError(final WebView view, final int code, final String description, final String url)
            {
                if (code == 401)
                {
                    info("Got 401 Unauthorized from server, refreshing login");
                    refreshLogin();
                }
                else
                {
                    info("Error for URL: " + url + "; " + code + " - " + description);
                    super.onReceivedError(view, code, description, url);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
                                                  final String realm)
            {
                info("Got HTTP auth request, refreshing login");
                // No credentials are given to the handler; a login refresh runs instead.
                refreshLogin();
            }

            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse response)
            {
                // onReceivedHttpError also fires for subresources, so a 401 on any of them, not
                // just the main page, starts a refresh.
                if (response.getStatusCode() == 401)
                {
                    info("Got 401 Unauthorized from server, refreshing login");
                    refreshLogin();
                }
                else
                {
                    info("Error for URL: " + request.getUrl() + "; " + response.getStatusCode() + " - " + response.getReasonPhrase());
                    super.onReceivedHttpError(view, request, response);
                }
            }
        };
        chromeClient = new ChromeClient(this);

        downloadListener = new FileDownloadListener(getNavigator(), viewState);

        super.setupWebView(container, state, webClient, chromeClient, downloadListener);
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);

        final PfuPlugin plugin;
        plugin = getPlugin();

        if (plugin != null)
        {
            final PluginInfo found = findAuthPlugin(plugin);
            if (found != null)
                accountId = found.getId();
            postUrl = plugin.getUri();
            service = plugin.getService();
            navigation = plugin.getZoomControls();
        }

        // Also reached when there is no plugin at all, in which case the log line shows null.
        if (accountId == null)
        {
            severe("Unable to extract PFU auth plugin for " + plugin);
            popToBackStackTag();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state)
    {
        final View root;
        final ViewGroup webContainer;

        root = inflater.inflate(LayoutRes.layoutWeb, container, false);
        webContainer = root.findViewById(IdRes.webView);
        initWebView(webContainer, state);

        return root;
    }

    @Override
    protected ZoomControlsMode getZoomControlsMode()
    {
        // Null until onCreate finds a plugin.
        return navigation;
    }

    @Override
    protected void loadStartUrl()
    {
        final byte[] data = buildRequestData();
        // The data is sent as the POST body, so the start page is requested with the token rather
        // than as a plain GET.
        webView.postUrl(postUrl, data);
    }
}
