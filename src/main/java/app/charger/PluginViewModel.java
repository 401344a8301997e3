/*
 * Base of the charger view models that work on the selected charger: gives the application
 * context and whether the app is in the foreground (true while one of its activities is started;
 * a model is created for a shown screen, so it starts as true). Subclasses react to changes in
 * onForegroundChanged.
 */
package app.charger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import se.evrivik.lib.ev_charger.EvChargerPlugin;

public class PluginViewModel extends ChargerPluginModel {
    private final MutableLiveData<Boolean> foreground = new MutableLiveData<>();
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int started = 1;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (++started == 1) {
                setForeground(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                setForeground(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private boolean settingsShown;
    private boolean updated;

    public PluginViewModel(Application application, EvChargerPlugin plugin) {
        super(application, plugin);
        foreground.setValue(true);
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private void setForeground(boolean value) {
        if (!Boolean.valueOf(value).equals(foreground.getValue())) {
            foreground.setValue(value);
            onForegroundChanged(value);
        }
    }

    protected void onForegroundChanged(Boolean foreground) {
    }

    public LiveData<Boolean> getForeground() {
        return foreground;
    }

    public Context getContext() {
        return getApplication();
    }

    public void setSettingsShown(boolean shown) {
        settingsShown = shown;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.<Application>getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
    }
}
