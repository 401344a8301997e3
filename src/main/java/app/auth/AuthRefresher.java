package app.auth;

import android.content.Context;

import app.http.HttpClient;
import app.media.AppExecutors;
import logging.Logger2;
import se.evrivik.lib.mapfragment.AuthState;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.StartupState;
import tasks.Precondition;
import tasks.Task;

/**
 * Registration task: once the device is registered with the (new) MFR server, reports the logins
 * stored for that server again, so the server knows the logged in users. Fails if a report is not
 * accepted.
 */
public class AuthRefresher extends Task {
    private final Context context;

    public AuthRefresher(Context context) {
        this.context = context;
        setPreconditions(new Precondition[] {StartupState.getInstance()});
        setPostcondition(AuthState.getInstance());
    }

    @Override
    protected void execute() {
        final AuthManager manager = ((MfrApplication) context.getApplicationContext()).getPluginLoader();

        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (String pluginId : manager.getAuthPluginIds()) {
                    AuthData data = manager.getAuthData(pluginId);
                    if (data == null) {
                        continue;
                    }
                    int status = manager.sendAuthReport(AuthResult.LOGGED_IN, data);
                    if (HttpClient.isSuccess(status)) {
                        data.setMfrVerified(true);
                        manager.setAuthResult(AuthResult.LOGGED_IN, data);
                    } else {
                        Logger2.warn("Auth report of " + pluginId + " failed, status: " + status);
                        success = false;
                    }
                }
                final boolean done = success;
                AppExecutors.mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            succeed();
                        } else {
                            fail();
                        }
                    }
                });
            }
        });
    }
}
