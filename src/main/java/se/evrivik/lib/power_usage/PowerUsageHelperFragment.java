/*
 * Lists the helper plugins that belong to one PowerUsagePlugin. The fragment arguments carry a
 * plugin id. getPlugin resolves that id through the lazily fetched PluginManager and wraps the
 * result in a PowerUsageHelperPlugin. onCreate copies the helper's URIs into pluginIds, and
 * loadPlugins later resolves each URI back to a PluginInfo and hands the ones it finds to the list
 * base. If the id cannot be resolved, the fragment pops itself off the back stack.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;

import java.util.ArrayList;

import util.Predicate;
import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginListFragment;
import se.evrivik.lib.mapfragment.PluginManager;

/**
 * Shows the helper plugins connected to a PowerUsagePlugin.
 */
public class PowerUsageHelperFragment extends PluginListFragment<PowerUsageHelperPlugin> {
    /**
     * Holds the helper URIs taken from the wrapped plugin and is refilled on each onCreate.
     * Clearing it first keeps a re-created fragment from holding duplicates.
     */
    private final ArrayList pluginIds = new ArrayList();
    private PowerUsageHelperPlugin helperPlugin;
    private PluginManager pluginManager;

    private PluginManager getPluginManager() {
        if (pluginManager == null) {
            pluginManager = MfrApplication.getInstance().getServerManager();
        }
        return pluginManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerUsageHelperPlugin helper = getPlugin();
        if (helper == null) {
            // Without a resolved plugin there is nothing to list, so the fragment leaves and
            // pluginIds stays empty.
            popToBackStackTag();
            return;
        }
        pluginIds.clear();
        pluginIds.addAll(helper.getHelpers());
    }

    @Override
    protected Predicate createFilter() {
        // Accepts every entry, so the list shows all helpers that loadPlugins found.
        return new Predicate() {
            @Override
            public boolean accept(Object plugin) {
                return matches((PluginInfo) plugin);
            }

            public boolean matches(PluginInfo plugin) {
                return true;
            }
        };
    }

    @Override
    protected int getLayoutRes() {
        return PowerUsageLayouts.helperList;
    }

    @Override
    protected void loadPlugins() {
        ArrayList list = new ArrayList();
        // URIs that no longer resolve are logged and skipped. The loaded list may therefore be
        // shorter than pluginIds, but it keeps their order.
        for (String uri : (ArrayList<String>) pluginIds) {
            PluginInfo plugin = getPluginManager().findByUri(uri);
            if (plugin != null) {
                list.add(plugin);
                continue;
            }
            Logger2.warn("Helper plugin with GUID=" + uri + " not found");
        }
        onDataLoaded(list);
    }

    @Override
    public boolean onEvent(Object event) {
        return false;
    }

    @Override
    protected PowerUsageHelperPlugin getPlugin() {
        // The wrapper is cached after the first success. A failed lookup is not cached, so every
        // later call looks up and logs again. Without arguments the method returns null.
        if (helperPlugin == null && getArguments() != null) {
            String pluginId = getArguments().getString("se.evrivik.lib.mfr.PluginId");
            PluginInfo plugin = getPluginManager().findByUriOrId(pluginId);
            if (plugin instanceof PowerUsagePlugin) {
                helperPlugin = new PowerUsageHelperPlugin((PowerUsagePlugin) plugin);
            } else {
                // The new Throwable only records the caller's stack in the log; nothing is thrown.
                Logger2.error("PowerUsagePlugin with ID=" + pluginId + " not found", new Throwable());
            }
        }
        return helperPlugin;
    }
}
