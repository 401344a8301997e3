/*
 * A lazily created singleton that maps the internal class name "EnergyUsage" to EnergyUsagePlugin.
 * Any other name, including null, resolves to null.
 */
package app.energy.ui;

import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Factory used to resolve the internal app energy usage plugin.
 */
public class EnergyUsagePluginFactory implements PluginFactory.InternalPluginResolver {

    private static EnergyUsagePluginFactory instance;

    public static EnergyUsagePluginFactory getInstance() {

        if (instance == null) {
            instance = new EnergyUsagePluginFactory();
        }
        return instance;
    }

    @Override
    public Class resolveInternal(String className) {

        // Calling equals on the literal means a null className returns false instead of throwing.
        if ("EnergyUsage".equals(className)) {
            return EnergyUsagePlugin.class;
        }
        return null;
    }
}
