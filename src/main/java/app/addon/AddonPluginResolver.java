package app.addon;

import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Maps the type ids of the add-on plugins: the daily information plugin ("DailyInformation")
 * through its own resolver.
 */
public class AddonPluginResolver implements PluginFactory.InternalPluginResolver {
    private static AddonPluginResolver instance;

    public static AddonPluginResolver getInstance() {
        if (instance == null) {
            instance = new AddonPluginResolver();
        }
        return instance;
    }

    @Override
    public Class resolveInternal(String name) {
        return dailyinfo.ui.PluginFactory.getInstance().resolveInternal(name);
    }
}
