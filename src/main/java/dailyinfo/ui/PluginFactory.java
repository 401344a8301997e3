package dailyinfo.ui;

import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mfr.plugin.PluginRegistry;

public class PluginFactory implements PluginRegistry.InternalPluginResolver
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
        if("DailyInformation".equals(id))
        {
            return DailyInformationPlugin.class;
        }

        return null;
    }
}
