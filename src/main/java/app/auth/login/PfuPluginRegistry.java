/*
 * Resolves plugin names to classes: for the name Pfu2 it gives PfuAuthPlugin as the auth plugin
 * and PfuPlugin as the internal plugin, and null for any other name, including null.
 */
package app.auth.login;

import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;
import se.evrivik.lib.cgi.pfu.PfuPlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * The {@code PfuPluginRegistry} implements the plugin type resolver for this module.
 */

public class PfuPluginRegistry implements PluginFactory.InternalPluginResolver, PluginFactory.AuthPluginResolver
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PfuPluginRegistry instance;

    public static PfuPluginRegistry getInstance()
    {
        if (instance == null)
            instance = new PfuPluginRegistry();
        return instance;
    }

    @Override
    public Class resolveAuth(final String name)
    {
        Class type;
        type = null;
        if ("Pfu2".equals(name))
            type = PfuAuthPlugin.class;
        return type;
    }

    @Override
    public Class resolveInternal(final String name)
    {
        Class type;
        type = null;
        if ("Pfu2".equals(name))
            type = PfuPlugin.class;
        return type;
    }
}
