/*
 * Builds fragment-scoped ViewModels by reflection, passing a PluginInfo into their constructors.
 * AndroidViewModel subclasses need a public constructor taking (Application, the argument's
 * runtime class), and all other classes need one taking the argument alone. Lookup uses
 * argument.getClass() exactly, so a constructor declared with a supertype parameter is not found.
 * Any reflection failure is rethrown as a RuntimeException that names the class.
 */
package app.charger;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.launch.PluginInfo;

import java.util.Locale;

import se.evrivik.lib.mapfragment.MfrApplication;

public abstract class PluginModelFactory
{
    private static class ReflectiveViewModelFactory
        implements ViewModelProvider.Factory
    {
        private final PluginInfo argument;
        
        public ReflectiveViewModelFactory(
            PluginInfo pi)
        {
            super();
            this.argument = pi;
        }

        @Override
        public ViewModel create(
            Class cls)
        {
            if(AndroidViewModel.class.isAssignableFrom(cls))
            {
                try
                {
                    // The Application passed is MfrApplication.getInstance(), not one taken from
                    // the fragment.
                    return (ViewModel)cls.getConstructor(
                        Application.class,
                        this.argument.getClass()).newInstance(MfrApplication.getInstance(),
                                                              this.argument);
                }
                catch(Exception e)
                {
                    throw new RuntimeException(String.format(Locale.US,
                            "Could not create instance of: %s",
                            cls),
                    e);
                }
            }
            try
            {
                return (ViewModel)cls.getConstructor(
                    this.argument.getClass()).newInstance(this.argument);
            }
            catch(Exception e)
            {
                throw new RuntimeException(String.format(Locale.US,
                                                         "Could not create instance of: %s",
                                                         cls),
                                           e);
            }
        }
    }

    public static ViewModel create(
        Fragment  f,
        Class     mc,
        PluginInfo pi)
    {
        // ViewModelProvider only calls the factory when the store has no instance of mc yet; a
        // later call with a different PluginInfo returns the instance built earlier.
        return new ViewModelProvider(f.getViewModelStore(),
                                     new ReflectiveViewModelFactory(pi)).get(mc);
    }
}
