package app.launch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import http.Keyed;

/**
 * Request key for plugins.
 * <p>
 * Plugins are compared by their plugin ids such that
 * multiple keys representing the same plugin by id
 * interpreted as identical keys.
 */
public abstract class PluginKey implements Keyed.Key {
    protected final PluginInfo plugin;

    public PluginKey(@NonNull PluginInfo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o != null && o.getClass().equals(getClass()) && plugin.getPluginId().equals(((PluginKey) o).plugin.getPluginId());
    }

    @Override
    public int hashCode() {
        return plugin.getPluginId().hashCode();
    }
}
