package app.auth;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import app.launch.PluginInfo;
import app.statistics.StatsEvents;
import se.evrivik.lib.mapfragment.PluginListFragment;
import se.evrivik.lib.mfr.plugin.AuthListPlugin;
import se.evrivik.lib.mfr.plugin.AuthPlugin;
import util.FilterChain;
import util.Predicate;

/**
 * Lists the auth plugins. In chooser mode (launched to pick one of the auth plugins a plugin
 * requires) only the given auth plugins are listed and the chosen one opens its login page.
 */
public class AuthListFragment extends PluginListFragment<AuthListPlugin> {
    public static final String FragmentArgChooserMode = "se.evrivik.lib.mfr.auth.FragmentArgChooserMode";
    public static final String FragmentArgFilterIds = "se.evrivik.lib.mfr.auth.FragmentArgFilterIds";

    private boolean chooserMode;
    private ArrayList<String> filterIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            chooserMode = args.getBoolean(FragmentArgChooserMode, false);
            filterIds = args.getStringArrayList(FragmentArgFilterIds);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addBaseFilters(FilterChain chain) {
        super.addBaseFilters(chain);
        chain.add(new Predicate() {
            @Override
            public boolean accept(Object object) {
                PluginInfo item = (PluginInfo) object;
                return item instanceof AuthPlugin
                        && (!chooserMode || filterIds == null || filterIds.contains(item.getPluginId()));
            }
        });
    }

    @Override
    protected void onItemClick(View view, PluginInfo item) {
        if (!chooserMode) {
            super.onItemClick(view, item);
            return;
        }
        StatsEvents.sendStartPlugin(item.getId(), "auth_list");
        host.getPluginLauncher().launch(item, AuthManager.loginArgs());
    }
}
