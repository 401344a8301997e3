package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preferences storage handler. The k-v storage use a prefixing table to support multiple
 * name spaces. Using the prefix table it is possible to have different company-data in the same store.
 */
public class PrefsStore {

    private static final String mfrPrefixKey = "mfr.currentPrefix";
    private static final String prefixMapKey = "mfr.prefixMap";

    private final Context context;
    private String prefix;

    public PrefsStore(Context ctx) {
        context = ctx;
        prefix = getSharedPrefs().getString(mfrPrefixKey, "");
    }

    private Map decodePrefixMap(String encoded) {
        HashMap map = new HashMap();
        if (TextUtils.isEmpty(encoded) == false) {
            try {
                JSONObject json = new JSONObject(encoded);
                for (Iterator it = json.keys(); it.hasNext(); ) {
                    String key = String.valueOf(it.next());
                    map.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                Logger2.errorWithCause("Error decoding preference prefixes", e);
            }
        }
        return map;
    }

    private String encodePrefixMap(Map map) {
        String r;
        JSONObject json;

        try {
            json = new JSONObject();
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                json.put((String) e.getKey(), e.getValue());
            }
            r = json.toString();
        } catch (JSONException e) {
            Logger2.errorWithCause("Error encoding preference prefixes", e);
            r = null;
        }
        return r;
    }

    private String getPrefixFor(String serverBaseUrl, String companyName) {
        String serverKey = makeServerKey(serverBaseUrl, companyName);
        String encoded = getSharedPrefs().getString(prefixMapKey, "");
        Map prefixes = decodePrefixMap(encoded);
        String prefix = (String) prefixes.get(serverKey);
        // Assign and store a new prefix when the server-company pair has none.
        if (prefix == null) {
            prefix = makePrefix(prefixes.size());
            prefixes.put(serverKey, prefix);
            getSharedPrefs().edit().putString(prefixMapKey, encodePrefixMap(prefixes)).commit();
        }
        return prefix;
    }

    private SharedPreferences getSharedPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static String makeServerKey(String serverBaseUrl, String companyName) {
        return String.format(Locale.US, "server:%s,company:%s", serverBaseUrl, companyName);
    }

    private static String makePrefix(int index) {
        return index == 0 ? "" : String.format(Locale.US, "mfr.%d.", index);
    }

    /**
     * Decorates the incoming key with the preference prefix. A key which already starts with the
     * prefix is returned unchanged.
     */
    private String withPrefix(String key) {
        if (key.startsWith(prefix)) {
            return key;
        }
        return prefix + key;
    }

    /**
     * Tests if the key exists in this storage.
     *
     * @param key   The preference key.
     */
    public boolean contains2(String key) {
        return getSharedPrefs().contains(withPrefix(key));
    }

    /**
     * Returns all keys which starts with the provided key. The returned map is a copy of the matching
     * entries and no clean-up or write back will be performed. The returned map may be modified by
     * the caller as it's a new ref.
     *
     * @param keyPrefix Key prefix to search for.
     * @return  Map with keys and deserialized values ready for unpacking.
     */
    public Map getAllWithPrefix(String keyPrefix) {
        String searchPrefix = withPrefix(keyPrefix);
        HashMap map = new HashMap();
        for (Map.Entry entry : getSharedPrefs().getAll().entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(searchPrefix)) {
                // Get raw 'detached' key.
                key = key.substring(prefix.length());
                map.put(key, entry.getValue());
            }
        }
        return map;
    }

    /**
     * Gets the boolean for a key or default if no mapping exists.
     *
     * @param key   The preference key.
     * @param def   Default value.
     */
    public boolean getBoolean2(String key, boolean def) {
        return getSharedPrefs().getBoolean(withPrefix(key), def);
    }

    /**
     * Gets the float for a key or default if no mapping exists.
     *
     * @param key   The preference key.
     * @param def   Default value.
     */
    public float getFloat2(String key, float def) {
        return getSharedPrefs().getFloat(withPrefix(key), def);
    }

    /**
     * Gets the int for a key or default if no mapping exists.
     *
     * @param key   The preference key.
     * @param def   Default value.
     */
    public int getInt2(String key, int def) {
        return getSharedPrefs().getInt(withPrefix(key), def);
    }

    /**
     * Gets the long for a key or default if no mapping exists.
     *
     * @param key   The preference key.
     * @param def   Default value.
     */
    public long getLong2(String key, long def) {
        return getSharedPrefs().getLong(withPrefix(key), def);
    }

    /**
     * Gets the string for a key or default if no mapping exists.
     *
     * @param key   The preference key.
     * @param def   Default value.
     */
    public String getString2(String key, String def) {
        return getSharedPrefs().getString(withPrefix(key), def);
    }

    /**
     * Updates a boolean for a key and writes changes synchronously.
     *
     * @param key   The preference key.
     * @param value Preference value.
     */
    public void putBoolean2(String key, boolean value) {
        getSharedPrefs().edit().putBoolean(withPrefix(key), value).commit();
    }

    /**
     * Updates a float for a key and writes changes synchronously.
     *
     * @param key   The preference key.
     * @param value Preference value.
     */
    public void putFloat2(String key, float value) {
        getSharedPrefs().edit().putFloat(withPrefix(key), value).commit();
    }

    /**
     * Updates a int for a key and writes changes synchronously.
     *
     * @param key   The preference key.
     * @param value Preference value.
     */
    public void putInt2(String key, int value) {
        getSharedPrefs().edit().putInt(withPrefix(key), value).commit();
    }

    /**
     * Updates a long for a key and writes changes synchronously.
     *
     * @param key   The preference key.
     * @param value Preference value.
     */
    public void putLong2(String key, long value) {
        getSharedPrefs().edit().putLong(withPrefix(key), value).commit();
    }

    /**
     * Updates a string for a key and writes changes synchronously.
     *
     * @param key   The preference key.
     * @param value Preference value.
     */
    public void putString2(String key, String value) {
        getSharedPrefs().edit().putString(withPrefix(key), value).commit();
    }

    /**
     * Removes a key from shared prefs store.
     *
     * @param key   The preference key.
     */
    public void removeKey(String key) {
        getSharedPrefs().edit().remove(withPrefix(key)).commit();
    }

    /**
     * Makes sure the provided server and client have a preference prefix. If called with unknown
     * company and server the prefix will map to the server-company tuple and allow storing
     * company-namespace preferences.
     *
     * @return  True if a prefix was added while other prefixes already existed.
     */
    public boolean addPrefixIfAbsent(String srvBaseUrl, String compName) {
        String serverKey = makeServerKey(srvBaseUrl, compName);
        String encoded = getSharedPrefs().getString(prefixMapKey, "");
        Map prefixes = decodePrefixMap(encoded);
        boolean r;
        if (prefixes.containsKey(serverKey) == false) {
            r = !prefixes.isEmpty();
            prefixes.put(serverKey, makePrefix(prefixes.size()));
            getSharedPrefs().edit().putString(prefixMapKey, encodePrefixMap(prefixes)).commit();
        } else {
            r = false;
        }
        return r;
    }

    /**
     * Reconfigure preference key path for name spaced preferences. The method stores the prefix of
     * the company namespace and updates the preferences key prefix scope.
     */
    public void selectPrefix(String serverBaseUrl, String companyName) {
        prefix = getPrefixFor(serverBaseUrl, companyName);
        getSharedPrefs().edit().putString(mfrPrefixKey, prefix).commit();
    }
}
