/*
 * Logs a stored account in again when a refresh is requested. onRefreshSucceeded loads the saved
 * credentials for pluginId and, for user/password logins, starts a LoginTask against the plugin's
 * login URI under REQUEST_CODE; e-ID login types end at once as invalid credentials.
 * onActivityResult maps the task's result code to an AuthResult, fills user data from the reply
 * JSON on success, and reports through onRefreshDone with the raw code as text.
 */
package app.auth.login;

import static logging.Logger2.warning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import app.auth.AuthData;
import app.auth.AuthRefreshFragment;
import app.auth.AuthPrefs;
import app.auth.AuthResult;
import app.media.FragmentIds;

import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;

/**
 * The {@code PfuRefreshFragment} authenticates and refreshes the
 * authentication data for a PFU user account.
 */
public class PfuRefreshFragment extends AuthRefreshFragment<PfuAuthPlugin>
{
    private static final int REQUEST_CODE = FragmentIds.forName("se.evrivik.lib.cgi.pfu.PfuRefreshFragment.PfuRefresh");
    /**
     * Parsed in onCreate; stays null when there is no plugin.
     */
    private Uri loginUri;

    private Credentials buildCallback()
    {
        Credentials result;
        result = new Credentials();
        AuthPrefs.loadCredentials(getContext(), pluginId, result);
        return result;
    }

    @Override
    public void onActivityResult(final int request, final int result, final Intent data)
    {
        if (request == REQUEST_CODE)
        {
            AuthData userData;
            AuthResult status;
            userData = new AuthData(pluginId);
            // Starts as CANCELLED, so any code the switch doesn't list, and an Ok whose JSON fails
            // to parse, is reported as cancelled.
            status = AuthResult.CANCELLED;

            switch (ResultCode.fromStatusCode(result))
            {
            case Ok:
            {
                final String json;
                json = data.getStringExtra("LoginTaskExtraLoginResultJson");
                try
                {
                    LoginFragment.applyUserData(userData, new JSONObject(json));
                    status = AuthResult.LOGGED_IN;
                }
                catch (final Exception error)
                {
                    warning("Error parsing login result", error);
                }
                break;
            }
            case AuthFailed:
            case AccountLocked:
                status = AuthResult.INVALID_CREDENTIALS;
                break;
            case AmbiguousUser:
            case NoService:
            case ParseFailed:
                status = AuthResult.SERVER_ERROR;
                break;
            }
            // Outside Ok, userData stays empty; the raw code goes along as text, so 3 becomes "3".
            onRefreshDone(status, userData, Integer.toString(result));
        }
        else
            super.onActivityResult(request, result, data);
    }

    @Override
    public void onCreate(final Bundle state)
    {
        super.onCreate(state);

        final PfuAuthPlugin plugin;

        plugin = getPlugin();
        if (plugin != null)
            loginUri = Uri.parse(plugin.getLoginUri());
    }

    @Override
    protected void onRefreshSucceeded()
    {
        final Credentials callback;

        callback = buildCallback();
        switch (callback.getLoginType())
        {
        case UserPassword:
            final LoginTask task;
            // super.callback is the base class's callback field; the local callback is the loaded
            // Credentials, passed as the login input.
            task = new LoginTask(getNavigator(), super.callback, false, REQUEST_CODE, loginUri, callback);
            task.execute();
            break;
        // e-ID logins are not retried here; they report INVALID_CREDENTIALS with empty AuthData
        // and no code.
        case BankId:
        case BankIdTest:
            onRefreshDone(AuthResult.INVALID_CREDENTIALS, new AuthData(pluginId), null);
            break;
        }
    }
}
