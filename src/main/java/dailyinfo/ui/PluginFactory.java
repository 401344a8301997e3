/*
 * Resolver that maps one plugin id string to the DailyInformationPlugin class and returns null for
 * any other id. One lazily created instance is shared through getInstance.
 */
package dailyinfo.ui;

import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory.InternalPluginResolver;

public class PluginFactory implements InternalPluginResolver
{
    private static PluginFactory instance;

    public static PluginFactory getInstance()
    {
        if(instance == null)
        {
            instance = new PluginFactory();
        }

        return instance;
    }

    @Override
    public Class resolveInternal(String id)
    {
        // Calling equals on the literal makes a null id return null rather than throw.
        if("DailyInformation".equals(id))
        {
            return DailyInformationPlugin.class;
        }

        return null;
    }
}
