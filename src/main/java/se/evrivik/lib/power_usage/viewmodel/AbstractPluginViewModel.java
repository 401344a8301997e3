/*
 * Base for view models built from the application and the power usage plugin; getStore returns the
 * preference store held by the application singleton, for subclasses to read and write settings.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.power_usage.PowerUsagePlugin;

public abstract class AbstractPluginViewModel extends BasePowerUsageViewModel {
    protected AbstractPluginViewModel(Application application, PowerUsagePlugin plugin) {
            super(application, plugin);
    }

    protected PrefsStore getStore() {
        return MfrApplication.getInstance().getPrefs();
    }
}
