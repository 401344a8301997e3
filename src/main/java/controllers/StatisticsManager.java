/*
 * Smart charging state of the selected charger. Keeps the "smart charging active" and "has ever
 * been active" flags of ChargingSettings and tells its charging and enabled listeners when the
 * active flag changes, and reads and writes the charger's smart charging policy and status through
 * the charging API; turning the flag off disables the policy there. Requests run on a background
 * thread; callbacks get the parsed result (null on failure) on the main thread.
 */
package controllers;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.charging.ChargingSettings;
import app.charging.EnodeFacade;
import app.media.AppExecutors;

import callback.DataListener;

import enode.charger.Charger;
import enode.charger.LocationModel;
import enode.charger.SmartChargingPolicyModel;
import enode.charger.SmartChargingStatusModel;

import se.evrivik.lib.enode.ApiClient;

public class StatisticsManager {
    private final EnodeFacade enodeFacade;
    private final ChargingSettings settings;
    private final LinkedHashSet<DataListener> chargingListeners = new LinkedHashSet<>();
    private final LinkedHashSet<DataListener> enabledListeners = new LinkedHashSet<>();

    private StatisticsManager(EnodeFacade enodeFacade, ChargingSettings settings) {
        this.enodeFacade = enodeFacade;
        this.settings = settings;
    }

    public static StatisticsManager create(EnodeFacade enodeFacade, ChargingSettings settings) {
        return new StatisticsManager(enodeFacade, settings);
    }

    public void addChargingListener(DataListener listener) {
        synchronized (chargingListeners) {
            chargingListeners.add(listener);
        }
    }

    public void removeChargingListener(DataListener listener) {
        synchronized (chargingListeners) {
            chargingListeners.remove(listener);
        }
    }

    public void addEnabledListener(DataListener listener) {
        synchronized (enabledListeners) {
            enabledListeners.add(listener);
        }
    }

    public void removeEnabledListener(DataListener listener) {
        synchronized (enabledListeners) {
            enabledListeners.remove(listener);
        }
    }

    public boolean isCharging() {
        return settings.isSmartChargingActive();
    }

    public boolean hasChargingEvent() {
        return settings.isSmartChargingEverActive();
    }

    public boolean isEnabled() {
        return settings.isSmartChargingActive();
    }

    public void setEnabled(boolean enabled) {
        setChargingEnabled(enabled);
    }

    public void setChargingEnabled(boolean enabled) {
        if (enabled) {
            settings.setSmartChargingEverActive(true);
        }
        if (settings.setSmartChargingActive(enabled)) {
            if (!enabled) {
                disablePolicy(settings.settingItem.getValue());
            }
            notifyListeners(chargingListeners, enabled);
            notifyListeners(enabledListeners, enabled);
        }
    }

    public void setScheduleEnabled(boolean enabled) {
        settings.setSmartChargingEverActive(enabled);
    }

    public void setPolicyEnabled(boolean enabled) {
        settings.setOnboardingCompleted(enabled);
    }

    private static void notifyListeners(LinkedHashSet<DataListener> listeners, final Boolean value) {
        final ArrayList<DataListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : copy) {
                    listener.complete(value);
                }
            }
        });
    }

    private static <T> void deliver(final DataListener<T> callback, final T value) {
        AppExecutors.mainThreadExecutor.execute(() -> callback.complete(value));
    }

    private static Object valueOf(ApiClient.ApiResult result) {
        return result == null || result.error != null ? null : result.value;
    }

    public void fetchPolicy(final String chargerId, final DataListener<SmartChargingPolicyModel> callback) {
        AppExecutors.backgroundExecutor.execute(() ->
                deliver(callback, (SmartChargingPolicyModel) valueOf(enodeFacade.loadItem(chargerId))));
    }

    public void fetchStatus(final String chargerId, final DataListener<SmartChargingStatusModel> callback) {
        AppExecutors.backgroundExecutor.execute(() ->
                deliver(callback, (SmartChargingStatusModel) valueOf(enodeFacade.loadRecord(chargerId))));
    }

    /**
     * Turns the selected charger's policy off at the charging API, the PUT that
     * SmartChargingViewModel.disableCharging makes.
     */
    private void disablePolicy(final String chargerId) {
        AppExecutors.backgroundExecutor.execute(() -> {
            final SmartChargingPolicyModel policy = (SmartChargingPolicyModel) valueOf(enodeFacade.loadItem(chargerId));
            if (policy != null) {
                policy.setEnabled(false);
                enodeFacade.loadWith(chargerId, policy);
            }
        });
    }

    /**
     * Moves the charger to the given location (when one is given) and then writes the policy.
     */
    private SmartChargingPolicyModel writePolicy(String chargerId, SmartChargingPolicyModel policy, LocationModel location) {
        if (location != null) {
            final Charger charger = (Charger) valueOf(enodeFacade.loadFolder(chargerId));
            if (charger == null) {
                return null;
            }
            if (!location.getId().equals(charger.getLocationId())) {
                charger.setLocationId(location.getId());
                if (valueOf(enodeFacade.loadQuery(charger)) == null) {
                    return null;
                }
            }
        }
        return (SmartChargingPolicyModel) valueOf(enodeFacade.loadWith(chargerId, policy));
    }

    public void updatePolicy(final String chargerId, final SmartChargingPolicyModel policy, final LocationModel location,
                             final DataListener<SmartChargingPolicyModel> callback) {
        AppExecutors.backgroundExecutor.execute(() -> deliver(callback, writePolicy(chargerId, policy, location)));
    }

    /**
     * Writes the policy set up in the smart charging wizard; once saved, smart charging is active.
     */
    public void savePolicy(final String chargerId, final SmartChargingPolicyModel policy, final LocationModel location,
                           final DataListener<SmartChargingPolicyModel> callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final SmartChargingPolicyModel saved = writePolicy(chargerId, policy, location);
                AppExecutors.mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (saved != null) {
                            setPolicyEnabled(true);
                            setChargingEnabled(saved.isEnabled());
                        }
                        callback.complete(saved);
                    }
                });
            }
        });
    }
}
