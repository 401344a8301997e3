package viewmodel;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Creates the energy usage view models, whose constructors take the application and the plugin.
 */
public abstract class ViewModels {

    public static <T extends ViewModel> T get(Fragment fragment, Class<T> modelClass, EnergyUsagePlugin plugin) {
        return new ViewModelProvider(fragment.getViewModelStore(), new PluginViewModelFactory(plugin)).get(modelClass);
    }

    private static class PluginViewModelFactory implements ViewModelProvider.Factory {
        private final EnergyUsagePlugin plugin;

        PluginViewModelFactory(EnergyUsagePlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getConstructor(Application.class, EnergyUsagePlugin.class)
                        .newInstance(MfrApplication.getInstance(), plugin);
            } catch (Exception e) {
                throw new RuntimeException(String.format(Locale.US, "Could not create instance of: %s", modelClass), e);
            }
        }
    }
}
