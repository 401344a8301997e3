package se.evrivik.lib.cgi.pfu;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.login.LoginFragment;
import app.auth.login.LoginOptionsFragment;
import app.auth.login.LogoutFragment;
import app.auth.login.PfuLostPasswordFragment;
import app.auth.login.PfuRefreshFragment;
import se.evrivik.lib.cgi.bankid.BankIdAuthPlugin;
import se.evrivik.lib.mapfragment.BasePluginFragment;

/**
 * Auth plugin of the second provider: login with customer id and password or with e-ID.
 * <p>
 * Pages by view_type: 2 login, 3 logout, 4 silent re-login, 5 lost password; with the
 * "se.evrivik.lib.mfr.auth.Popup" argument the login options popup.
 * <p>
 * Parameters (besides those of {@link BankIdAuthPlugin}): "login_uri", "logout_uri",
 * "lost_password_uri" (default: "login", "logout" and "lostpassword" under the plugin's URL),
 * "bankid_enabled", "userpwd_enabled".
 */
public class PfuAuthPlugin extends BankIdAuthPlugin {
    private String loginUri;
    private String logoutUri;
    private String lostPasswordUri;
    private boolean bankIdEnabled;
    private boolean userPwdEnabled;

    public PfuAuthPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        JSONObject p = parseParams(params);
        loginUri = p.optString("login_uri", null);
        logoutUri = p.optString("logout_uri", null);
        lostPasswordUri = p.optString("lost_password_uri", null);
        bankIdEnabled = p.optBoolean("bankid_enabled", true);
        userPwdEnabled = p.optBoolean("userpwd_enabled", true);
    }

    @Override
    public BasePluginFragment createFragment(Bundle args) {
        if (args != null && args.getBoolean("se.evrivik.lib.mfr.auth.Popup", false)) {
            return new LoginOptionsFragment();
        }
        return super.createFragment(args);
    }

    @Override
    protected BasePluginFragment getLoggedOutPage() {
        return new LoginFragment();
    }

    @Override
    protected BasePluginFragment getLoggedInPage() {
        return new LogoutFragment();
    }

    @Override
    protected BasePluginFragment getRefreshPage() {
        return new PfuRefreshFragment();
    }

    @Override
    protected BasePluginFragment getLostPasswordPage() {
        return new PfuLostPasswordFragment();
    }

    /**
     * @return The URI of the parameter, else the path under the plugin's URL.
     */
    private String resolve(String uri, String path) {
        if (uri != null || getUrl() == null) {
            return uri;
        }
        return Uri.withAppendedPath(Uri.parse(getUrl()), path).toString();
    }

    public String getLoginUri() {
        return resolve(loginUri, "login");
    }

    public String getLogoutUri() {
        return resolve(logoutUri, "logout");
    }

    public String getLostPasswordUri() {
        return resolve(lostPasswordUri, "lostpassword");
    }

    public boolean isBankIdEnabled() {
        return bankIdEnabled;
    }

    public boolean isUserPwdEnabled() {
        return userPwdEnabled;
    }
}
