package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;

import se.evrivik.lib.power_usage.PowerUsagePlugin;

public abstract class AbstractPluginViewModel extends BasePowerUsageViewModel {
    protected AbstractPluginViewModel(Application application, PowerUsagePlugin plugin) {
            super(application, plugin);
    }
}
