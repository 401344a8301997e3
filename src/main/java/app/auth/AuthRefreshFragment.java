package app.auth;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Login fragment without a view that silently tries to refresh the authentication.
 *
 * If the refresh fails the user is switched to the normal login page.
 */

public class AuthRefreshFragment<T extends AuthPlugin> extends AuthFragment<T> {

    /**
     * Hook called when a refresh starts; does nothing by default.
     */
    protected void onRefreshStart() {}

    /**
     * Refresh succeeded, report a login with new auth data for this plugin.
     */
    protected void onRefreshSucceeded() {
        AuthData authData = new AuthData(pluginId);

        onRefreshDone(AuthResult.LOGGED_IN, authData, null);
    }

    /**
     * Callback triggered when the refresh operation has ended, with its result, the auth data and
     * the error code.
     *
     * On a successful log in the authentication data is reported; on cancel, invalid credentials
     * or a server error the user is switched to the normal log in form.
     */
    protected void onRefreshDone(AuthResult authResult, AuthData authData, String errorCode) {
        if (AuthConfig.enabled) Logger2.debug("Refresh done - " + authResult + ", data: " + authData + ", errorCode: " + errorCode);

        switch (authResult) {

            case LOGGED_IN :
                authData.setMfrVerified(false);
                setAuthResult(authResult, authData, true);
                sendAuthReport();
                break;

            case CANCELLED :
            case INVALID_CREDENTIALS :
            case SERVER_ERROR :
                switchToLogin();
                break;

            case LOGGED_OUT :
                Logger2.warn("Unexpected refresh result: " + authResult);
                break;

            default :
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void handleAuthResult(AuthResult authResult, AuthData authData, boolean success, int errorCode) {
        if (AuthConfig.enabled) Logger2.debug("Auth report done (refresh) - " + authResult + ", data: " + authData + ", successful: " + success + ", errorCode: " + errorCode);

        if (success) {
            // Inform the caller about the session data refresh success
            authData.setMfrVerified(true);
            setAuthResult(authResult, authData, true);
            finishAuth();
        } else {
            switchToLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    @Override
    protected void setFieldsEnabled(boolean enabled) {
        // NOP
    }

    private void switchToLogin() {
        if (AuthConfig.enabled) Logger2.debug("Refresh switching to login");

        // Mark the data as auto logged out, inform the caller and start the normal login
        authData.setAutoLoggedOut(true);
        setAuthResult(AuthResult.LOGGED_IN, authData, true);
        popToBackStackTag();
        ((MfrApplication) getActivity().getApplication()).getDataStore().launch(getPlugin(), AuthManager.loginArgs());
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    protected final void startRefresh() {
        if (AuthConfig.enabled) Logger2.debug("Refresh start");
        onRefreshStart();
        authenticate(AuthConfig.ServerType.AUTH_PROVIDER, new AuthConfig.ConnectivityCallback() {

            @Override
            public void onConnectivity(boolean hasConnectivity) {

                if (hasConnectivity) {
                    onRefreshSucceeded();
                } else {
                    popToBackStackTag();
                }
            }
        });
    }
}
