/*
 * Holds a plugin's session data (tokens, expiry, user fields, flags and external identifiers) and
 * moves it between an Android Bundle, incoming JSON and outgoing JSON. Bundle keys and JSON fields
 * share names, with the bundle ones prefixed by bundleKey, and expiry travels as whole seconds in
 * both. parseJson merges into existing state. toJson builds the base object, which toReportJson
 * extends with the refresh token and both flags.
 */
package app.auth;

import android.os.Bundle;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public class AuthData {
    /**
     * fromBundle uses the presence of this value to decide whether a bundle holds auth data at
     * all.
     */
    private final String pluginId;
    /**
     * A set, so repeated identifiers collapse, and iteration order, and thus the order written to
     * JSON and bundles, is unspecified.
     */
    private final HashSet<String> externalIdentifiers = new HashSet<>();
    private String tokenType;
    private String token;
    private String refreshToken;
    private Date expires;
    private String userId;
    private String userName;
    private boolean mfrVerified;
    private boolean autoLoggedOut;

    public AuthData(String pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Every bundle key passes through here, so toBundle and fromBundle agree as long as both use
     * the same suffix.
     */
    private static String bundleKey(String arg) {
        return "se.evrivik.lib.mfr.auth." + arg;
    }

    /**
     * Returns null when the plugin id key is absent. Missing strings come back as null and missing
     * flags as false, matching what toBundle leaves out.
     */
    public static AuthData fromBundle(Bundle bundle) {
        if (!bundle.containsKey(bundleKey("auth_plugin_id"))) {
            return null;
        }

        AuthData data = new AuthData(bundle.getString(bundleKey("auth_plugin_id")));
        data.setUserId(bundle.getString(bundleKey("user_id")));
        data.setUserName(bundle.getString(bundleKey("user_name")));
        data.setTokenType(bundle.getString(bundleKey("token_type")));
        data.setToken(bundle.getString(bundleKey("token")));
        data.setRefreshToken(bundle.getString(bundleKey("refresh_token")));
        if (bundle.containsKey(bundleKey("expires"))) {
            // Stored as seconds; multiplying by 1000 restores milliseconds, so 90 becomes 90000.
            data.setExpires(new Date(bundle.getLong(bundleKey("expires")) * 1000));
        }
        data.setMfrVerified(bundle.getBoolean(bundleKey("mfr_verified"), false));
        data.setAutoLoggedOut(bundle.getBoolean(bundleKey("auto_logged_out"), false));

        String extIds[] = bundle.getStringArray(bundleKey("external_identifiers"));
        if (extIds != null) {
            for (String id : extIds) {
                data.addExternalIdentifier(id);
            }
        }
        return data;
    }

    /**
     * Null fields are left out, and the refresh token and flags are omitted here. Expiry is
     * truncated to whole seconds, so 1999 ms becomes 1. Returns null if building fails.
     */
    private JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("auth_plugin_id", pluginId);
            if (userId != null) json.put("user_id", userId);
            if (userName != null) json.put("user_name", userName);
            if (tokenType != null) json.put("token_type", tokenType);
            if (token != null) json.put("token", token);
            if (expires != null) json.put("expires", expires.getTime() / 1000);
            if (!externalIdentifiers.isEmpty()) {
                JSONArray array = new JSONArray();
                for (String extid : externalIdentifiers) {
                    array.put(extid);
                }
                json.put("external_identifiers", array);
            }
            return json;
        } catch (JSONException e) {
            Logger2.error("Error generating auth report JSON", e);
            return null;
        }
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public void addExternalIdentifier(String extid) {
        externalIdentifiers.add(extid);
    }

    /**
     * Each absent key keeps the current value. Every value is read into a local before any setter
     * runs, so a JSONException partway through, such as a key of the wrong type, leaves the object
     * unchanged and is only logged.
     */
    public void parseJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String newUserId = json.has("user_id") ? json.getString("user_id") : userId;
            String newUserName = json.has("user_name") ? json.getString("user_name") : userName;
            String newTokenType = json.has("token_type") ? json.getString("token_type") : tokenType;
            String newToken = json.has("token") ? json.getString("token") : token;
            String newRefreshToken = json.has("refresh_token") ? json.getString("refresh_token") : refreshToken;
            Date newExpires = json.has("expires") ? new Date(json.getLong("expires") * 1000) : expires;
            boolean newMfrVerified = json.has("mfr_verified") ? json.getBoolean("mfr_verified") : mfrVerified;
            boolean newAutoLoggedOut = json.has("auto_logged_out") ? json.getBoolean("auto_logged_out") : autoLoggedOut;
            // An absent list reads as empty, and the ids read are added to the existing set rather
            // than replacing it, so earlier identifiers stay unless clearExternalIdentifiers is
            // called first.
            JSONArray array = json.has("external_identifiers") ? json.getJSONArray("external_identifiers") : new JSONArray();
            String[] newIds = new String[array.length()];
            for (int index = 0; index < array.length(); ++index) {
                newIds[index] = array.getString(index);
            }
            setUserId(newUserId);
            setUserName(newUserName);
            setTokenType(newTokenType);
            setToken(newToken);
            setRefreshToken(newRefreshToken);
            setExpires(newExpires);
            setMfrVerified(newMfrVerified);
            setAutoLoggedOut(newAutoLoggedOut);
            for (String id : newIds) {
                addExternalIdentifier(id);
            }
        } catch (JSONException e) {
            Logger2.error("Error decoding data as JSON", e);
        }
    }

    /**
     * Adds both flags, always written, and the refresh token when set; returns null if toJson
     * failed or encoding fails here.
     */
    public String toReportJson() {
        JSONObject json = toJson();
        if (json != null) {
            try {
                json.put("mfr_verified", mfrVerified);
                json.put("auto_logged_out", autoLoggedOut);
                if (refreshToken != null) json.put("refresh_token", refreshToken);
                return json.toString();
            } catch (JSONException e) {
                Logger2.error("Error encoding auth report data", e);
            }
        }
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getPluginId() {
        return pluginId;
    }

    public Date getExpires() {
        return expires;
    }

    /**
     * Returns the live set, not a copy, so changes made by callers alter this object.
     */
    public Set<String> getExternalIdentifiers() {
        return externalIdentifiers;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAutoLoggedOut() {
        return autoLoggedOut;
    }

    public boolean isMfrVerified() {
        return mfrVerified;
    }

    public void clearExternalIdentifiers() {
        externalIdentifiers.clear();
    }

    /**
     * Null strings and an empty identifier set are left out, so fromBundle restores them as null
     * and empty, while both flags are always written. Millisecond precision of expiry is lost in
     * the seconds conversion.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString(bundleKey("auth_plugin_id"), pluginId);
        if (userId != null) bundle.putString(bundleKey("user_id"), userId);
        if (userName != null) bundle.putString(bundleKey("user_name"), userName);
        if (tokenType != null) bundle.putString(bundleKey("token_type"), tokenType);
        if (token != null) bundle.putString(bundleKey("token"), token);
        if (refreshToken != null) bundle.putString(bundleKey("refresh_token"), refreshToken);
        if (expires != null) bundle.putLong(bundleKey("expires"), expires.getTime() / 1000);
        bundle.putBoolean(bundleKey("mfr_verified"), mfrVerified);
        bundle.putBoolean(bundleKey("auto_logged_out"), autoLoggedOut);
        if (!externalIdentifiers.isEmpty()) {
            String[] array = externalIdentifiers.toArray(new String[externalIdentifiers.size()]);
            bundle.putStringArray(bundleKey("external_identifiers"), array);
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAutoLoggedOut(boolean autoLoggedOut) {
        this.autoLoggedOut = autoLoggedOut;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    /**
     * Same text as toReportJson, so it can be null.
     */
    @Override
    public String toString() {
        return toReportJson();
    }

    public void setMfrVerified(boolean mfrVerified) {
        this.mfrVerified = mfrVerified;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
