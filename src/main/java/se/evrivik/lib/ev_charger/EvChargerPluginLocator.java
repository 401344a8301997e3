package se.evrivik.lib.ev_charger;

import androidx.annotation.NonNull;

import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Resolves internal class names to plugin classes.
 */
public class EvChargerPluginLocator implements PluginFactory.InternalPluginResolver {

    /**
     * @return The singleton instance of {@link EvChargerPluginLocator}.
     */
    public static EvChargerPluginLocator getInstance() {

        if (instance == null) {
            instance = new EvChargerPluginLocator();
        }
        return instance;
    }

    /**
     * Singleton holding the class resolver instance.
     */
    private static EvChargerPluginLocator instance;

    /**
     * @param name  Name of the plugin to locate.
     *
     * @return The plugin class if found, null otherwise.
     */
    @Override
    public Class resolveInternal(@NonNull String name) {

        if ("EVCharger".equals(name)) {

            return EvChargerPlugin.class;
        }

        return null;
    }
}
