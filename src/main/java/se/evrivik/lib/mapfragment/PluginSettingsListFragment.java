/*
 * Plugin list fragment for settings. Its filter extends the base filters with a check that each
 * item is shown in settings. Clicking an item launches that plugin with view type 1 and the
 * plugin's id in the arguments.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.View;

import app.launch.PluginInfo;
import util.FilterChain;
import util.Predicate;
import se.evrivik.lib.mfr.plugin.PluginSettingsListPlugin;

public class PluginSettingsListFragment<T extends PluginSettingsListPlugin>
        extends PluginListFragment<T> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Predicate createFilter() {

        FilterChain filterChain = new FilterChain();
        addBaseFilters(filterChain);
        addHiddenFilter(filterChain);
        return filterChain;
    }

    @Override
    protected void onItemClick(View view, PluginInfo pluginInfo) {

        Bundle args = new Bundle();
        args.putInt("view_type", 1);
        args.putString("se.evrivik.lib.mfr.PluginId", pluginInfo.getPluginId());
        app.getDataStore().launch(pluginInfo, args);
    }

    /**
     * Keeps only items whose isShownInSettings is true.
     */
    protected void addHiddenFilter(FilterChain filterChain) {
        filterChain.add(new Predicate() {

            @Override
            public boolean accept(Object object) {
                return matches((PluginInfo) object);
            }

            public boolean matches(PluginInfo item) {
                return item.isShownInSettings();
            }
        });
    }
}
