/*
 * Runs four kinds of background fetch (energy data, site list, current weather and a weather
 * range), each through a task from the injected DataTaskFactory, and passes the results to a
 * separate listener set for each kind. The task fields, guarded by lock, hold at most one pending
 * task per kind. Weather requests replace a running task, an energy request replaces it unless its
 * facility and dates match, and a site-list request defers to any pending one. Each task's
 * whenDone callback clears its field and notifies listeners on the thread that finished it.
 * Cancelled tasks end with a null result, so listeners hear nothing.
 */
package app.datafeed;

import app.energy.ui.EnergyUsageSettings;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataManager {

    /**
     * Each set is guarded by its own monitor rather than lock, so listener changes never wait on
     * task bookkeeping; adding the same listener twice keeps one entry.
     */
    private final HashSet energyListeners = new HashSet();
    private final HashSet siteListListeners = new HashSet();
    private final HashSet weatherRangeListeners = new HashSet();
    private final HashSet weatherListeners = new HashSet();
    /**
     * A cached pool starts or reuses a thread for each executed task, so one kind of fetch never
     * queues behind another.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    /**
     * Guards the four task fields; cancelling inside it runs the task's callback, which takes lock
     * again on the same thread, and Java monitors are reentrant.
     */
    private final Object lock = new Object();
    private final SessionManager sessionManager;
    private final DataTaskFactory factory;
    private EnergyTask energyTask;
    private SiteListTask siteListTask;
    private WeatherRangeTask weatherRangeTask;
    private WeatherTask weatherTask;

    public DataManager(DataTaskFactory factory, EnergyUsageSettings session) {
        this.factory = factory;
        this.sessionManager = new SessionManager(session);
    }

    /**
     * A null result comes from a cancelled task and is dropped. Listeners are called on a copy
     * made under the set's monitor, so onData may add or remove listeners without a
     * ConcurrentModificationException.
     */
    private void notifyEnergyListeners(final DataResult result) {
        if (result != null) {
            final List<DataListener> listeners;
            synchronized (energyListeners) {
                listeners = new ArrayList<>(energyListeners);
            }
            notifyListeners(result, listeners);
        }
    }

    private void notifySiteListListeners(final DataResult result) {
        if (result != null) {
            final List<DataListener> listeners;
            synchronized (siteListListeners) {
                listeners = new ArrayList<>(siteListListeners);
            }
            notifyListeners(result, listeners);
        }
    }

    /**
     * Each listener's exception is logged and swallowed, so one failing listener does not stop the
     * rest from getting the result.
     */
    private static void notifyListeners(final DataResult res, final Collection<DataListener> listeners) {
        for (final DataListener listener : listeners) {
            try {
                listener.onData(res);
            } catch (final Exception e) {
                Logger2.d("Uncaught exception in listener!", e);
            }
        }
    }

    private void notifyWeatherListeners(final DataResult result) {
        if (result != null) {
            final List<DataListener> listeners;
            synchronized (weatherListeners) {
                listeners = new ArrayList<>(weatherListeners);
            }
            notifyListeners(result, listeners);
        }
    }

    private void notifyWeatherRangeListeners(final DataResult result) {
        if (result != null) {
            final List<DataListener> listeners;
            synchronized (weatherRangeListeners) {
                listeners = new ArrayList<>(weatherRangeListeners);
            }
            notifyListeners(result, listeners);
        }
    }

    /**
     * Cancelling the old task runs its callback at once, which clears weatherTask before the new
     * task is stored.
     */
    public void requestWeather(final String weatherApiKey, double latitude, double longitude) {
        final WeatherTask task;
        synchronized (lock) {
            if (weatherTask != null) {
                weatherTask.cancel();
            }
            task = factory.createWeatherTask(weatherApiKey, latitude, longitude);
            weatherTask = task;
        }
        // Registered before execute, so the task cannot have finished and the callback is kept for
        // notifyComplete. The identity check keeps a task that finishes while being replaced from
        // clearing the field that now holds its successor.
        task.whenDone(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (weatherTask == task) {
                        weatherTask = null;
                    }
                }
                notifyWeatherListeners(task.getResult());
            }
        });
        executor.execute(task);
    }

    public void removeEnergyListener(DataListener listener) {
        synchronized (energyListeners) {
            energyListeners.remove(listener);
        }
    }

    public void removeSiteListListener(DataListener listener) {
        synchronized (siteListListeners) {
            siteListListeners.remove(listener);
        }
    }

    public void removeWeatherListener(DataListener listener) {
        synchronized (weatherListeners) {
            weatherListeners.remove(listener);
        }
    }

    public void removeWeatherRangeListener(DataListener listener) {
        synchronized (weatherRangeListeners) {
            weatherRangeListeners.remove(listener);
        }
    }

    public void addEnergyListener(DataListener listener) {
        synchronized (energyListeners) {
            energyListeners.add(listener);
        }
    }

    public void addSiteListListener(DataListener listener) {
        synchronized (siteListListeners) {
            siteListListeners.add(listener);
        }
    }

    public void addWeatherListener(DataListener listener) {
        synchronized (weatherListeners) {
            weatherListeners.add(listener);
        }
    }

    public void addWeatherRangeListener(DataListener listener) {
        synchronized (weatherRangeListeners) {
            weatherRangeListeners.add(listener);
        }
    }

    /**
     * cancel already runs the callback that nulls the field, and listeners get nothing because the
     * result is null.
     */
    public void cancelEnergy() {
        synchronized (lock) {
            if (energyTask != null) {
                energyTask.cancel();
                energyTask = null;
            }
        }
    }

    public void cancelSiteList() {
        synchronized (lock) {
            if (siteListTask != null) {
                siteListTask.cancel();
                siteListTask = null;
            }
        }
    }

    public void cancelWeather() {
        synchronized (lock) {
            if (weatherTask != null) {
                weatherTask.cancel();
                weatherTask = null;
            }
        }
    }

    public void cancelWeatherRange() {
        synchronized (lock) {
            if (weatherRangeTask != null) {
                weatherRangeTask.cancel();
                weatherRangeTask = null;
            }
        }
    }

    /**
     * Example: with a pending task for "F1" over d1..d2, a call with "F1", d1, d2 returns at once
     * and listeners get that task's result; "F1", d1, d3 cancels it and starts another.
     * Objects.equals matches two nulls, and Date equality compares milliseconds.
     */
    public void requestEnergy(String facilityId, java.util.Date fromDate, java.util.Date toDate) {
        final EnergyTask task;
        synchronized (lock) {
            if (energyTask != null) {
                // A running request for the same facility and range is reused
                if (!Objects.equals(energyTask.getFacilityId(), facilityId) || !Objects.equals(energyTask.getFromDate(), fromDate) || !Objects.equals(energyTask.getToDate(), toDate)) {
                    energyTask.cancel();
                }
                else {
                    return;
                }
            }
            task = factory.createEnergyTask(facilityId, fromDate, toDate);
            energyTask = task;
        }
        task.whenDone(new Runnable() {
            @Override
            public void run() {
                // Clearing before notifying lets a listener that calls requestEnergy from onData
                // start a fresh task instead of being turned away as a duplicate.
                synchronized (lock) {
                    energyTask = null;
                }
                notifyEnergyListeners(task.getResult());
            }
        });
        executor.execute(task);
    }

    /**
     * The request takes no parameters, so a pending site-list task serves every caller until it
     * finishes.
     */
    public void requestSiteList() {
        final SiteListTask task;
        synchronized (lock) {
            if (siteListTask != null) {
                return;
            }
            task = factory.createSiteListTask();
            siteListTask = task;
        }
        task.whenDone(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    siteListTask = null;
                }
                notifySiteListListeners(task.getResult());
            }
        });
        executor.execute(task);
    }

    /**
     * Always replaces a running range task, even when the arguments match.
     */
    public void requestWeatherRange(final String apiKey, final Date fromDate, final Date toDate, double latitude, double longitude) {
        final WeatherRangeTask task;
        synchronized (lock) {
            if (weatherRangeTask != null) {
                weatherRangeTask.cancel();
            }
            task = factory.createWeatherRangeTask(apiKey, fromDate, toDate, latitude, longitude);
            weatherRangeTask = task;
        }
        task.whenDone(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (weatherRangeTask == task) {
                        weatherRangeTask = null;
                    }
                }
                notifyWeatherRangeListeners(task.getResult());
            }
        });
        executor.execute(task);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
