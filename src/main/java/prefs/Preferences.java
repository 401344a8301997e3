package prefs;

/**
 * A named set of preferences.
 */
public final class Preferences {
    private final String name;

    Preferences(String name) {
        this.name = name;
    }
}
