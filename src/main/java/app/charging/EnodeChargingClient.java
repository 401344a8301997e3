/*
 * Implements ChargingClientSource on the ApiClient's users location requests, taken once in the
 * constructor. Each method makes one call wrapped in errorHandler.runSafely: readStatus creates a
 * user location, writeStatus updates one, and readSummary lists them.
 */
package app.charging;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import enode.charger.LocationModel;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.LocationRequests;

class EnodeChargingClient implements ChargingClientSource {
    @NonNull
    private final LocationRequests enodeClient;
    @NonNull
    private final ErrorReporter errorHandler;

    EnodeChargingClient(ApiClient enodeClient, @NonNull ErrorReporter errorHandler) {
        this.enodeClient = enodeClient.users();
        this.errorHandler = errorHandler;
    }

    @Override
    public ApiClient.ApiResult readStatus(@NonNull final LocationModel location) {
        return errorHandler.runSafely(() -> enodeClient.createUserLocation(location));
    }

    @Override
    public ApiClient.ApiResult writeStatus(@NonNull final LocationModel location) {
        // The anonymous Callable here does the same as the lambdas in the other two methods.
        return errorHandler.runSafely(new Callable() {
            @Override
            public ApiClient.ApiResult call() {
                return enodeClient.updateLocation(location);
            }
        });
    }

    @Override
    public ApiClient.ApiResult readSummary() {
        return errorHandler.runSafely(enodeClient::listUserLocations);
    }
}
