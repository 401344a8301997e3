/*
 * Charging locations of the linked user: lists, creates and updates them through the charging
 * API on a background thread and delivers the result (null on failure) on the main thread.
 */
package controllers;

import java.util.concurrent.Callable;

import app.charging.ChargingClientSource;
import app.media.AppExecutors;

import callback.DataListener;

import enode.charger.LocationModel;
import enode.charger.PaginationModel;

import se.evrivik.lib.enode.ApiClient;

public class ScheduleManager {
    private final ChargingClientSource client;

    private ScheduleManager(ChargingClientSource client) {
        this.client = client;
    }

    public static ScheduleManager create(ChargingClientSource client) {
        return new ScheduleManager(client);
    }

    private <T> void request(final Callable<ApiClient.ApiResult> call, final DataListener<T> callback) {
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiResult result = null;
                try {
                    result = call.call();
                } catch (Exception ignored) {
                    // the client reports its own errors
                }
                @SuppressWarnings("unchecked")
                final T value = result == null || result.error != null ? null : (T) result.value;
                AppExecutors.mainThreadExecutor.execute(() -> callback.complete(value));
            }
        });
    }

    public void createLocation(final LocationModel location, final DataListener<LocationModel> callback) {
        request(() -> client.readStatus(location), callback);
    }

    public void updateLocation(final LocationModel location, final DataListener<LocationModel> callback) {
        request(() -> client.writeStatus(location), callback);
    }

    public void fetchLocations(final DataListener<PaginationModel<LocationModel>> callback) {
        request(client::readSummary, callback);
    }

    public void loadLocations(final DataListener<PaginationModel<LocationModel>> callback) {
        fetchLocations(callback);
    }
}
