/*
 * Creates view models through a ViewModelProvider whose factory passes the plugin into the model's
 * constructor, scoped either to a fragment's view model store or to an activity.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsagePlugin;

/**
 * Creates view models whose constructors take the power usage plugin.
 */
public abstract class PowerUsageViewModels {

    public static <T extends ViewModel> T createForFragment(Fragment fragment,
        Class<T> modelClass, PowerUsagePlugin plugin) {
        // The provider returns an instance of modelClass already in the store, so the plugin
        // passed here reaches only newly created models.
        return new ViewModelProvider(fragment.getViewModelStore(),
                new PluginViewModelFactory(plugin)).get(modelClass);
    }

    public static <T extends ViewModel> T createForActivity(FragmentActivity activity,
            Class<T> modelClass, PowerUsagePlugin plugin) {
        return new ViewModelProvider(activity,
                new PluginViewModelFactory(plugin)).get(modelClass);
    }

    private static class PluginViewModelFactory implements ViewModelProvider.Factory {
        private final PowerUsagePlugin plugin;

        public PluginViewModelFactory(PowerUsagePlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public ViewModel create(Class modelClass) {
            // AndroidViewModel subclasses get the application singleton as first constructor
            // argument; other models get the plugin alone.
            if (AndroidViewModel.class.isAssignableFrom(modelClass))
                try {
                    // getConstructor needs a public constructor whose parameter types match
                    // exactly, here the plugin's runtime class rather than a supertype.
                    return (ViewModel) modelClass
                        .getConstructor(Application.class, plugin.getClass())
                        .newInstance(MfrApplication.getInstance(), plugin);
                } catch (Exception e) {
                    // Any lookup, access or constructor failure surfaces as a RuntimeException
                    // naming the class.
                    throw new RuntimeException(String.format(Locale.US,
                        "Could not create instance of: %s", modelClass), e);
                }
            else
                try {
                    return (ViewModel) modelClass.getConstructor(plugin.getClass())
                        .newInstance(plugin);
                } catch (Exception e) {
                    throw new RuntimeException(String.format(Locale.US,
                            "Could not create instance of: %s", modelClass), e);
                }
        }
    }
}
