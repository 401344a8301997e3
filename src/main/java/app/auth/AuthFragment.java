package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.http.HttpClient;
import app.media.FragmentIds;
import app.media.ConnectivityMonitor;
import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.TaskHelperFragment;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Base of the login, logout and refresh pages of an auth plugin.
 * <p>
 * Keeps the result of the authentication, stores it in the {@link AuthManager}, reports it to the
 * MFR server and reloads the plugin list when it is done.
 */
public abstract class AuthFragment<T extends AuthPlugin> extends BasePluginFragment<T> {
    private static final int REPORT_REQUEST_CODE = FragmentIds.requestCodeFor("se.evrivik.lib.mfr.auth.AuthFragment.AuthReport");
    private static final int RELOAD_REQUEST_CODE = FragmentIds.requestCodeFor("se.evrivik.lib.mfr.auth.AuthFragment.Reload");

    protected String pluginId;
    protected AuthData authData;
    protected AuthResult authResult;
    protected TaskHelperFragment.TaskClientId callback;
    protected View loginButtonPanel;

    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;

    protected abstract String getTitleText();

    protected CharSequence getSecondaryTitleText() {
        return null;
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * @return The IDs of the views enabled and disabled with the fields.
     */
    protected int[] getExtraViewIds() {
        return new int[0];
    }

    protected int getEnabledTextColorRes() {
        return 0;
    }

    protected int getDisabledTextColorRes() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T getPlugin() {
        return (T) super.getPlugin();
    }

    protected boolean isPluginEnabled2() {
        return isPluginEnabled();
    }

    /**
     * Opens the customer lookup; nothing by default.
     */
    protected void lookupCustomer() {
    }

    protected String getLogoutErrorMessage() {
        return getString(ResourceIds.logoutError);
    }

    //
    // Fragment methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginId = getArguments().getString("se.evrivik.lib.mfr.PluginId");
        callback = getNavigator().createClientId(savedInstanceState);
        authData = MfrApplication.getInstance().getPluginLoader().getStoredAuthData(pluginId);
        if (savedInstanceState != null) {
            String result = savedInstanceState.getString("se.evrivik.lib.mfr.auth.AuthFragment.AuthResult");
            if (result != null) {
                authResult = AuthResult.valueOf(result);
            }
            AuthData saved = AuthData.fromBundle(savedInstanceState);
            if (saved != null) {
                authData = saved;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        titleView = (TextView) view.findViewById(ResIdP.authTitle);
        subtitleView = (TextView) view.findViewById(ResIdP.authSubtitle);
        messageView = (TextView) view.findViewById(ResIdP.authMessage);
        loginButtonPanel = view.findViewById(ResIdP.loginButton);

        if (titleView != null) {
            titleView.setText(getTitleText());
        }
        if (subtitleView != null) {
            CharSequence subtitle = getSecondaryTitleText();
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
        if (messageView != null) {
            messageView.setFreezesText(true);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigator().attachFragment(this, callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        getNavigator().detachFragment(this, callback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getNavigator().saveClientId(outState, callback);
        if (authResult != null) {
            outState.putString("se.evrivik.lib.mfr.auth.AuthFragment.AuthResult", authResult.name());
        }
        if (authData != null) {
            authData.toBundle(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REPORT_REQUEST_CODE) {
            handleAuthResult(authResult, authData, HttpClient.isSuccess(resultCode), resultCode);
        } else if (requestCode == RELOAD_REQUEST_CODE) {
            onPluginsReloaded(resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //
    // Authentication
    //

    /**
     * Checks the connectivity needed to reach a server and calls back with the result.
     */
    protected void authenticate(AuthConfig.ServerType serverType, AuthConfig.ConnectivityCallback connectivityCallback) {
        ConnectivityMonitor connection = MfrApplication.getInstance().getConnection();
        boolean connected = connection == null || connection.canConnect();

        if (AuthConfig.enabled) {
            AuthConfig.onConnectivity(serverType, connected, this, connectivityCallback);
        } else {
            connectivityCallback.onConnectivity(connected);
        }
    }

    /**
     * Checks the connectivity to the MFR server.
     */
    protected void authenticateWithServer(AuthConfig.ConnectivityCallback connectivityCallback) {
        authenticate(AuthConfig.ServerType.MFR_SERVER, connectivityCallback);
    }

    /**
     * Sets the result of the authentication.
     *
     * @param store True to store the result in the auth manager, false to only keep it for the
     *              auth report.
     */
    protected void setAuthResult(AuthResult result, AuthData data, boolean store) {
        this.authResult = result;
        this.authData = data;
        if (store && data != null) {
            MfrApplication.getInstance().getPluginLoader().setAuthResult(result, data);
        }
    }

    /**
     * Reports the current auth result and data to the MFR server; the answer is handed to
     * {@link #handleAuthResult(AuthResult, AuthData, boolean, int)}.
     */
    protected void sendAuthReport() {
        new AuthReportTask(getNavigator(), callback, authResult, authData).execute();
    }

    /**
     * Handles the MFR server's answer to the auth report.
     *
     * @param successful True if the server accepted the report.
     * @param errorCode  The HTTP status, or -1 if the server was not reached.
     */
    protected void handleAuthResult(AuthResult result, AuthData data, boolean successful, int errorCode) {
        if (!successful) {
            if (result == AuthResult.LOGGED_OUT) {
                showFailure(getLogoutErrorMessage());
            } else {
                showFailure(getString(ResourceIds.authReportFailed, String.valueOf(errorCode)));
            }
        }
    }

    /**
     * Ends a refresh: calls the handlers waiting for this login and closes the page.
     */
    protected void finishAuth() {
        MfrApplication.getInstance().getPluginLoader().notifyCompletion(pluginId, authResult == AuthResult.LOGGED_IN);
        popToBackStackTag();
    }

    /**
     * Reloads the plugin list, which depends on the login state; the page closes when it is done.
     */
    protected void reloadPlugins() {
        new PluginReloadTask(RELOAD_REQUEST_CODE, getNavigator(), callback).execute();
    }

    protected void onPluginsReloaded(boolean successful) {
        if (!successful) {
            Logger2.warn("Plugin reload after auth failed, plugin: " + pluginId);
        }
        finishAuth();
    }

    /**
     * Cancels the authentication: the waiting handlers are told and the page closes.
     */
    protected void cancelAuthorization() {
        MfrApplication.getInstance().getPluginLoader().notifyCompletion(pluginId, false);
        popToBackStackTag();
    }

    protected void onCancelClicked() {
        hideKeyboard();
        cancelAuthorization();
    }

    /**
     * Opens another page of this plugin.
     */
    protected void openView(Bundle args) {
        showWidget(args);
    }

    //
    // Fields and messages
    //

    protected void setFieldsEnabled(boolean enabled) {
        View view = getView();
        if (view == null) {
            return;
        }
        for (int id : getExtraViewIds()) {
            View extra = view.findViewById(id);
            if (extra != null) {
                extra.setEnabled(enabled);
            }
        }
        int colorRes = enabled ? getEnabledTextColorRes() : getDisabledTextColorRes();
        if (colorRes != 0 && titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
        }
    }

    private void showMessage(String message, int colorRes) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
        }
    }

    /**
     * Shows a progress message; the fields are disabled meanwhile.
     */
    protected void showInfoMessage(String message) {
        showMessage(message, ColorRes.authInfoText);
        setFieldsEnabled(false);
    }

    protected void showErrorMessage(String message) {
        showMessage(message, ColorRes.authErrorText);
    }

    protected void showStatusMessage(String message) {
        showMessage(message, ColorRes.authStatusText);
    }

    /**
     * Shows an error and enables the fields again.
     */
    protected void showFailure(String message) {
        showErrorMessage(message);
        setFieldsEnabled(true);
    }

    protected void showError(String message) {
        showFailure(message);
    }

    protected void showStatus(String message) {
        showStatusMessage(message);
    }

    private static class AuthReportTask extends AsyncTask<Void, Void, Integer> {
        private final TaskHelperFragment host;
        private final TaskHelperFragment.TaskClientId target;
        private final AuthResult result;
        private final AuthData data;

        AuthReportTask(TaskHelperFragment host, TaskHelperFragment.TaskClientId target, AuthResult result, AuthData data) {
            this.host = host;
            this.target = target;
            this.result = result;
            this.data = data;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return MfrApplication.getInstance().getPluginLoader().sendAuthReport(result, data);
        }

        @Override
        protected void onPostExecute(Integer status) {
            host.deliverResult(target, REPORT_REQUEST_CODE, status, null);
        }
    }
}
