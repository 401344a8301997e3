/*
 * Logs out of the plugin by posting the current token to the plugin's logout URI through an
 * off-screen WebView. The AuthData is captured in showLogoutProgress, and onLogoutDone relies on
 * that call having come first to build the request body. The WebView callbacks report the outcome
 * through onLogoutResult, and with no AuthData success is reported at once. Results under
 * logoutRequestCode are also mapped to onLogoutResult.
 */
package app.auth.login;

import app.media.FragmentIds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.auth.AuthData;
import logging.Logger2;
import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Fragment handling PFU logout.
 */
public class LogoutFragment extends app.auth.LogoutFragment<PfuAuthPlugin> {
    /**
     * Request code derived from a fixed string so onActivityResult can recognise logout results.
     */
    private static final int logoutRequestCode =   FragmentIds.requestCode("se.evrivik.lib.cgi.pfu.PfuLogoutFragment.Logout");
    private Uri logoutUri;
    /**
     * Set in showLogoutProgress; null means onLogoutDone skips the server call.
     */
    private AuthData logoutData;
    //=============================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PfuAuthPlugin plugin = getPlugin();
        if (plugin != null)
            logoutUri = Uri.parse(plugin.getLogoutUri());
    }
    //=============================================================================================

    @Override
    protected String getTitleText() {
        return getString(StringRes.logout_title);
    }
    //=============================================================================================

    @Override
    protected void showLogoutProgress() {
        super.showLogoutProgress();
        // Captures the current auth data from the plugin loader so the token is still available
        // when onLogoutDone runs.
        logoutData = MfrApplication.getInstance().getPluginLoader().getAuthData(pluginId);
    }

    /**
     * Builds the request body required for PFU logout.
     *
     * @param authData the authorization data.
     * @return the request body, or null if it could not be built.
     */
    @Nullable
    private byte[] buildLogoutBody(AuthData authData) {
        // The JSON with embedded, token and logout flags is Base64 encoded from UTF-8 and sent as
        // the form field request=..., itself as UTF-8 bytes. Any exception is logged and gives
        // null.
        try {
            JSONObject result = new JSONObject();
            result.put("embedded", true);
            result.put("token", authData.getToken());
            result.put("logout", true);

            return ("request="
                    + Base64.encodeToString(result.toString().getBytes("UTF-8"), Base64.NO_WRAP))
                    .getBytes("UTF-8");
        } catch (Exception e) {
            Logger2.error("Error generating logout data", e);
        }
        return null;
    }

    //=========================================================================

    @Override
    protected String getLogoutMessage() {
        return getString(StringRes.logout_message);
    }

    @Override
    protected CharSequence getLogoutLabel() {
        return getString(StringRes.logout_label);
    }

    @Override
    protected String getLogoutErrorMessage() {
        return getString(StringRes.logout_error);
    }

    //=========================================================================

    @Override
    protected void onLogoutDone() {
        if (logoutData != null) {
            final byte[] buf = buildLogoutBody(logoutData);
            WebView webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // A finished page and an HTTP auth request both count as success; only a load
                    // error counts as failure.
                    onLogoutResult(true);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    onLogoutResult(true);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    onLogoutResult(false);
                }

            });
            // POSTs the form body to the logout URI; the result arrives through the client
            // callbacks above.
            webView.postUrl(logoutUri.toString(), buf);

        } else {
            // Without auth data there is no token to send, so logout is reported as successful.
            onLogoutResult(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK counts as success; other request codes go to the superclass.
        if (requestCode == logoutRequestCode) {
            onLogoutResult(resultCode == Activity.RESULT_OK);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
    //=============================================================================================
}
