/*
 * Pairs the given AppConfig with the Preferences instance that PreferencesFactory returns for the
 * key "common"; both are fixed at construction.
 */
package settings2;

import config.AppConfig;

import prefs.Preferences;
import prefs.PreferencesFactory;

public final class SettingsHolder
{

    private final AppConfig         config;

    private final Preferences   preferences;

    public SettingsHolder(final AppConfig config)
    {
        this.preferences = PreferencesFactory.get("common");
        this.config = config;
    }

}
