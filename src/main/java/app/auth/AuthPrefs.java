package app.auth;

import android.content.Context;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;

/**
 * Per auth plugin preferences: the user's choice to remember the login and the saved credentials.
 * Stored in the application's preferences of the current server and company.
 */
public final class AuthPrefs {
    private static final String KEY_SAVE = "se.evrivik.lib.mfr.auth.SaveCredentials.";
    private static final String KEY_CREDENTIALS = "se.evrivik.lib.mfr.auth.Credentials.";

    private static PrefsStore prefs(Context context) {
        return MfrApplication.getInstance().getPrefs();
    }

    /**
     * Fills the credential store with the credentials saved for the plugin, if any.
     *
     * @return True if saved credentials were found.
     */
    public static boolean loadCredentials(Context context, String pluginId, CredentialStore credentials) {
        String data = prefs(context).getString2(KEY_CREDENTIALS + pluginId, null);
        if (data == null) {
            return false;
        }
        credentials.deserialize(data);
        return true;
    }

    public static void storeCredentials(Context context, String pluginId, CredentialStore credentials, boolean remember) {
        String data = credentials.serialize(remember);
        if (data == null) {
            prefs(context).removeKey(KEY_CREDENTIALS + pluginId);
        } else {
            prefs(context).putString2(KEY_CREDENTIALS + pluginId, data);
        }
    }

    public static void setSaveCredentials(Context context, String pluginId, boolean save) {
        prefs(context).putBoolean2(KEY_SAVE + pluginId, save);
    }

    public static boolean isSaveCredentials(Context context, String pluginId) {
        return prefs(context).getBoolean2(KEY_SAVE + pluginId, false);
    }

    /**
     * @return True if the user chose to remember the login and credentials are saved.
     */
    public static boolean isCredentialsSaved(Context context, String pluginId) {
        return isSaveCredentials(context, pluginId) && prefs(context).contains2(KEY_CREDENTIALS + pluginId);
    }

    /**
     * Sets whether the credentials are kept after logout.
     */
    public static void setClearCredentials(Context context, String pluginId, boolean keep) {
        setSaveCredentials(context, pluginId, keep);
    }

    /**
     * Removes the saved credentials unless they are to be kept.
     */
    public static void clearCredentials(Context context, String pluginId, boolean keep) {
        if (!keep) {
            prefs(context).removeKey(KEY_CREDENTIALS + pluginId);
        }
    }
}
