package prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the one preferences set of each name.
 */
public final class PreferencesFactory {
    private static final Map<String, Preferences> instances = new HashMap<>();

    public static synchronized Preferences get(String name) {
        Preferences p = instances.get(name);
        if (p == null) {
            p = new Preferences(name);
            instances.put(name, p);
        }
        return p;
    }
}
