package app.extra;

import se.evrivik.lib.energy_saving_tips.EnergySavingTipsPlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Maps the "EnergySavingTips" type id of internal plugins to EnergySavingTipsPlugin.
 */
public class ExtraPluginResolver implements PluginFactory.InternalPluginResolver {
    private static ExtraPluginResolver instance;

    public static ExtraPluginResolver getInstance() {
        if (instance == null) {
            instance = new ExtraPluginResolver();
        }
        return instance;
    }

    @Override
    public Class resolveInternal(String name) {
        if ("EnergySavingTips".equals(name))
            return EnergySavingTipsPlugin.class;
        return null;
    }
}
