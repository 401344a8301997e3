/*
 * Interface for location calls that return ApiResult; create supplies an EnodeChargingClient,
 * which wraps each call in the given ErrorReporter's runSafely.
 */
package app.charging;

import androidx.annotation.NonNull;

import enode.charger.LocationModel;

import se.evrivik.lib.enode.ApiClient;

public interface ChargingClientSource {

    @NonNull
    static ChargingClientSource create(@NonNull ApiClient enodeClient, @NonNull ErrorReporter errorHandler) {
        return new EnodeChargingClient(enodeClient, errorHandler);
    }

    ApiClient.ApiResult readStatus(@NonNull LocationModel location);

    ApiClient.ApiResult writeStatus(@NonNull LocationModel location);

    ApiClient.ApiResult readSummary();
}
