package app.auth;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpClient;
import app.launch.PluginInfo;
import auth.CompletionHandler;
import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;

/**
 * Keeps the login state of the auth plugins.
 * <p>
 * The auth data of a logged in plugin is stored in the preferences of the current server, so the
 * login lasts across restarts until logout or until the data's expiry time has passed.
 * Plugins with launch conditions ({@link PluginInfo#getLaunchConditions()}) are authorized when
 * each referenced auth plugin is logged in (with the required external identifier, if any).
 */
public class AuthManager {
    private static final String KEY_AUTH_DATA = "se.evrivik.lib.mfr.auth.AuthData.";

    private final MfrApplication app;
    private final List<PendingHandler> handlers = new ArrayList<>();

    public AuthManager(MfrApplication app) {
        this.app = app;
    }

    /**
     * @return Launch arguments that open the login page of an auth plugin.
     */
    public static Bundle loginArgs() {
        Bundle args = new Bundle();
        args.putInt("view_type", 2);
        return args;
    }

    /**
     * @return True if all the auth plugins the plugin requires are logged in.
     */
    public static boolean isAuthorized(PluginInfo plugin) {
        return MfrApplication.getInstance().getPluginLoader().getPendingAuthPlugins(plugin).isEmpty();
    }

    /**
     * @return True if the plugin still requires a login before it is launched.
     */
    public static boolean hasPendingAuth(PluginInfo plugin) {
        return !isAuthorized(plugin);
    }

    /**
     * Returns the auth data of a logged in auth plugin.
     *
     * @param pluginId ID of the auth plugin.
     * @return The auth data, or null if the plugin is not logged in or the login has expired.
     */
    public synchronized AuthData getAuthData(String pluginId) {
        AuthData data = getStoredAuthData(pluginId);
        if (data == null) {
            return null;
        }
        Date expires = data.getExpires();
        if (expires != null && expires.getTime() <= System.currentTimeMillis()) {
            Logger2.info("Login expired for auth plugin: " + pluginId);
            return null;
        }
        return data;
    }

    /**
     * Returns the auth data stored for an auth plugin, expired or not; the auth pages start from
     * it, so a refresh or a new login knows the previous login.
     *
     * @return The stored auth data, or null if the plugin has not logged in or has logged out.
     */
    public synchronized AuthData getStoredAuthData(String pluginId) {
        if (pluginId == null) {
            return null;
        }
        String json = app.getPrefs().getString2(KEY_AUTH_DATA + pluginId, null);
        if (json == null) {
            return null;
        }
        AuthData data = new AuthData(pluginId);
        data.parseJson(json);
        return data;
    }

    /**
     * @return True if the auth plugin with the given ID is logged in.
     */
    public boolean isActive(String pluginId) {
        return getAuthData(pluginId) != null;
    }

    /**
     * @return True if the referenced auth plugin is logged in with the required external identifier.
     */
    public boolean isAuthorized(AuthPluginInfo info) {
        AuthData data = getAuthData(info.getPluginId());
        if (data == null) {
            return false;
        }
        String extId = info.getExternalIdentifier();
        return extId == null || extId.length() == 0 || data.getExternalIdentifiers().contains(extId);
    }

    /**
     * @return The launch conditions of the plugin that are not satisfied yet; empty if none.
     */
    public List<AuthPluginInfo> getPendingAuthPlugins(PluginInfo plugin) {
        List<AuthPluginInfo> pending = new ArrayList<>();
        List<AuthPluginInfo> conditions = plugin.getLaunchConditions();
        if (conditions != null) {
            for (AuthPluginInfo info : conditions) {
                if (!isAuthorized(info)) {
                    pending.add(info);
                }
            }
        }
        return pending;
    }

    /**
     * Stores the result of a login or logout of an auth plugin.
     */
    public synchronized void setAuthResult(AuthResult result, AuthData data) {
        String key = KEY_AUTH_DATA + data.getPluginId();
        if (result == AuthResult.LOGGED_IN) {
            app.getPrefs().putString2(key, data.toReportJson());
        } else if (result == AuthResult.LOGGED_OUT) {
            app.getPrefs().removeKey(key);
        }
    }

    /**
     * Registers a handler to call when one of the auth plugins has finished or cancelled its login.
     */
    public synchronized void registerCompletionHandler(CompletionHandler handler, Collection<String> pluginIds) {
        handlers.add(new PendingHandler(handler, pluginIds));
    }

    public void registerCompletionHandler(final ResultCallback callback, Collection<String> pluginIds) {
        registerCompletionHandler(new CompletionHandler() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onFailure();
            }
        }, pluginIds);
    }

    /**
     * Calls and drops the handlers registered for the auth plugin.
     *
     * @param success True if the login succeeded, false if it was cancelled.
     */
    public void notifyCompletion(String pluginId, boolean success) {
        List<CompletionHandler> matching = new ArrayList<>();
        synchronized (this) {
            for (Iterator<PendingHandler> it = handlers.iterator(); it.hasNext(); ) {
                PendingHandler pending = it.next();
                if (pending.pluginIds.contains(pluginId)) {
                    it.remove();
                    matching.add(pending.handler);
                }
            }
        }
        for (CompletionHandler handler : matching) {
            if (success) {
                handler.onSuccess();
            } else {
                handler.onCancel();
            }
        }
    }

    /**
     * @return The IDs of the auth plugins with stored auth data on the current server.
     */
    public synchronized List<String> getAuthPluginIds() {
        List<String> ids = new ArrayList<>();
        Map stored = app.getPrefs().getAllWithPrefix(KEY_AUTH_DATA);
        for (Object key : stored.keySet()) {
            String name = (String) key;
            int pos = name.indexOf(KEY_AUTH_DATA);
            if (pos >= 0) {
                ids.add(name.substring(pos + KEY_AUTH_DATA.length()));
            }
        }
        return ids;
    }

    /**
     * Reports an auth result and its data to the MFR server. Blocks; call it off the main thread.
     *
     * @return The HTTP status of the answer, or -1 if the server was not reached.
     */
    public int sendAuthReport(AuthResult result, AuthData data) {
        try {
            JSONObject report = new JSONObject(data != null ? data.toReportJson() : "{}");
            report.put("result", String.valueOf(result));

            Uri uri = Uri.parse(app.getString(ResourceIds.authReportUrl, app.getRegistrationId(), app.getRegistrationName()));
            HttpClient.PostRequest request = new HttpClient(app.getIdentity()).newJsonPost(uri, report.toString());
            request.execute3();
            return request.getStatusCode();
        } catch (JSONException e) {
            Logger2.error("Error encoding auth report", e);
        } catch (Exception e) {
            Logger2.warn("Auth report failed", e);
        }
        return -1;
    }

    private static class PendingHandler {
        final CompletionHandler handler;
        final HashSet<String> pluginIds;

        PendingHandler(CompletionHandler handler, Collection<String> pluginIds) {
            this.handler = handler;
            this.pluginIds = new HashSet<>(pluginIds);
        }
    }
}
