/*
 * Picks its page and title by whether the plugin loader reports this plugin as active, and parses
 * four string options (app id, auth method, URL, params) from the plugin's option array.
 * createPage and getTitle ask MfrApplication's plugin loader at each call, so their results follow
 * the current activity state. In this class the page hooks return null and the title hooks return
 * 0; subclasses override them. getPageForStep maps step ids 2 to 5 onto those hooks and passes
 * every other id to PluginInfo. mergeFrom copies the four options from another AuthPlugin and
 * reports whether any of them differed.
 */
package se.evrivik.lib.mfr.plugin;

import util.CollectionUtils;

import app.media.JsonUtil;

import android.net.Uri;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.PluginHolder;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;

import logging.Logger2;

/**
 * Plugin whose page and title depend on whether the plugin is currently active.
 */
public class AuthPlugin extends PluginInfo {

    public AuthPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    /**
     * These are set only through parseOptions, the setters or mergeFrom. params here is separate
     * from InternalPlugin's, because this class extends PluginInfo directly.
     */
    private String appId, authMethod, url, params;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Returns the page shown while the plugin is not active.
     */
    protected BasePluginFragment getLoggedOutPage() {
        // Returns null here; subclasses supply the real page.
        return null;
    }

    /**
     * 0 means "no title format", so getTitle falls back to the plain title.
     */
    protected int getLoggedOutTitleRes() {
        return 0;
    }

    /**
     * Returns the page shown while the plugin is active.
     */
    protected BasePluginFragment getLoggedInPage() {
        return null;
    }

    public boolean hasCustomAuth() {
        return false;
    }

    /**
     * Returns true if the login page offers a link to register; plugins that can
     * register a user override it.
     */
    public boolean isRegisterEnabled() {
        return false;
    }

    protected int getLoggedInTitleRes() {
        return 0;
    }

    @Override
    public BasePluginFragment createPage() {
        MfrApplication app = MfrApplication.getInstance();
        // An active plugin is treated as logged in; an inactive one gets the logged-out page.
        if (!app.getPluginLoader().isActive(getPluginId())) {
            return getLoggedOutPage();
        } else {
            return getLoggedInPage();
        }
    }

    protected BasePluginFragment getLostPasswordPage() {
        return null;
    }

    @Override
    public BasePluginFragment getPageForStep(int stepId) {
        // Step 2 is the logged-out page, 3 the logged-in page, 4 the refresh page and 5 the
        // lost-password page.
        switch (stepId) {
            case 2:
                return getLoggedOutPage();
            case 3:
                return getLoggedInPage();
            case 4:
                return getRefreshPage();
            case 5:
                return getLostPasswordPage();
        }
        // Every other step id, including 0, 1 and 6 and above, goes to PluginInfo.
        return super.getPageForStep(stepId);
    }

    protected BasePluginFragment getRefreshPage() {
        return null;
    }

    @Override
    public String getTitle() {
        int resId = 0;
        MfrApplication app = MfrApplication.getInstance();

        if (!app.getPluginLoader().isActive(getPluginId())) {
            resId = getLoggedOutTitleRes();
        } else {
            resId = getLoggedInTitleRes();
        }
        // A positive id is used as a format string with the base title as its argument. A resource
        // "Log in to %1$s" with the title "Shop" gives "Log in to Shop".
        if (resId > 0) {
            return app.getString(resId, super.getTitle());
        } else {
            return super.getTitle();
        }
    }

    /**
     * Option names are matched by upper-casing them with Locale.US, so "app_id" and "App_Id" both
     * select APP_ID.
     */
    enum AuthOption {
        APP_ID,
        AUTH_METHOD,
        PARAMS,
        URL
    }

    @Override
    protected void parseOptions(JSONArray options) throws JSONException {
        // Locals start as null, so an option missing from this array clears the matching field
        // when the values are assigned below.
        String appId = null, url = null, params = null, authMethod = null;

        // When a name appears more than once, the later entry overwrites the earlier one.
        for (int ii = 0; ii < options.length(); ii += 1) {
            JSONObject donor = options.getJSONObject(ii);
            // The name sits in a nested "Pluginoption" object, while the value is read from the
            // outer entry.
            String name = JsonUtil.getStringOrNull(donor.getJSONObject("Pluginoption"), "name");
            try {
                // valueOf throws IllegalArgumentException for an unknown name; the catch below
                // logs it and moves to the next entry.
                AuthOption option = AuthOption.valueOf(name.toUpperCase(Locale.US));
                switch (option) {
                    case APP_ID:
                        appId = JsonUtil.getStringOrNull(donor, "value");
                        break;
                    case URL:
                        url = JsonUtil.getStringOrNull(donor, "value");
                        break;
                    case PARAMS:
                        params = JsonUtil.getStringOrNull(donor, "value");
                        break;
                    case AUTH_METHOD:
                        authMethod = JsonUtil.getStringOrNull(donor, "value");
                        break;
                }
            } catch (IllegalArgumentException e) {
                Logger2.warn("Unknown auth plugin option name: " + name, e);
            }
        }

        // All four fields are assigned, including those that were not present in the options.
        this.setAppId(appId);
        this.setAuthMethod(authMethod);
        this.setParams(params);
        this.setUrl(url);
    }

    @Override
    public boolean mergeFrom(PluginInfo donor) {
        // Starts from the parent's result, so a change at any level is reported.
        boolean changed = super.mergeFrom(donor);

        if (donor instanceof AuthPlugin) {
            AuthPlugin ap = (AuthPlugin) donor;

            // Only a value that differs under CollectionUtils.isEqual is copied, and only then is
            // changed set.
            if (!CollectionUtils.isEqual(this.getAppId(), ap.getAppId())) {
                setAppId(ap.getAppId());
                changed = true;
            }
            if (!CollectionUtils.isEqual(this.getParams(), ap.getParams())) {
                setParams(ap.getParams());
                changed = true;
            }
            if (!CollectionUtils.isEqual(this.getUrl(), ap.getUrl())) {
                setUrl(ap.getUrl());
                changed = true;
            }
            if (!CollectionUtils.isEqual(this.getAuthMethod(), ap.getAuthMethod())) {
                setAuthMethod(ap.getAuthMethod());
                changed = true;
            }
        }

        return changed;
    }
}
