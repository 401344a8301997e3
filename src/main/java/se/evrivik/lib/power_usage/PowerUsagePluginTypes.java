/*
 * Maps the plugin type name "PowerUsage" to PowerUsagePlugin for the PluginFactory, through one
 * lazily created shared resolver.
 */
package se.evrivik.lib.power_usage;

import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Resolves the power usage plugin type name to its class.
 */
public class PowerUsagePluginTypes implements PluginFactory.InternalPluginResolver {
    private static PowerUsagePluginTypes instance;

    public static PowerUsagePluginTypes getInstance() {
        if (instance == null) {
            instance = new PowerUsagePluginTypes();
        }
        return instance;
    }

    @Override
    public Class resolveInternal(String className) {
        // The match is exact and case-sensitive, so any other name, including null, yields null.
        if ("PowerUsage".equals(className)) {
            return PowerUsagePlugin.class;
        }
        return null;
    }
}
