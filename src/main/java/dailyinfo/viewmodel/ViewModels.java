package dailyinfo.viewmodel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import se.evrivik.lib.daily_information.DailyInformationPlugin;

/**
 * Creates the view models of the daily information screens, bound to their plugin.
 */
public final class ViewModels
{
    public static <T extends ViewModel> T create(Fragment owner, Class<T> modelClass, final DailyInformationPlugin plugin)
    {
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory()
        {
            @NonNull
            @Override
            public <V extends ViewModel> V create(@NonNull Class<V> cls)
            {
                try
                {
                    return cls.getConstructor(DailyInformationPlugin.class).newInstance(plugin);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalArgumentException("Cannot create view model " + cls, e);
                }
            }
        };
        return new ViewModelProvider(owner, factory).get(plugin.getId(), modelClass);
    }
}
