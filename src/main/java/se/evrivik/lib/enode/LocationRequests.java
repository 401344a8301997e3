/*
 * Builds the location endpoints on ApiClient: each method assembles a URI from
 * client.newUriBuilder() and delegates, returning an ApiClient.ApiResult instead of throwing.
 * Create and update serialise the LocationModel first. A JSONException there is returned at once
 * as an ApiResult holding an UNKNOWN ApiException, and no request goes out.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import enode.charger.LocationModel;
import enode.charger.PaginationModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequests {
    private final ApiClient client;

    LocationRequests(ApiClient client) {
        this.client = client;
    }

    public ApiClient.ApiResult createUserLocation(LocationModel location) {
        final JSONObject data;
        try {
            data = location.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null, new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        // users/{userId}/locations, with the id read from the client at call time, serves both
        // create and list.
        final Uri uri = client
                .newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("locations")
                .build();

        return client.postForResult(uri, data, LocationModel::fromJson, null);
    }

    public ApiClient.ApiResult listUserLocations() {
        final Uri uri = client
                .newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("locations")
                .build();

        return client.getSynced(uri, new HttpHelper.ResponseParser() {
            @Override
            public PaginationModel parse(String responseBody) {
                // The list comes back paged, so each entry is built through PaginationModel with
                // the LocationModel constructor.
                return PaginationModel.parse(responseBody, LocationModel::new);
            }
        }, null);
    }

    public ApiClient.ApiResult updateLocation(LocationModel location) {
        final JSONObject data;
        try {
            data = location.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null, new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        // Update addresses locations/{id} directly, so location.getId() must already be set.
        final Uri uri = client
                .newUriBuilder()
                .appendPath("locations")
                .appendPath(location.getId())
                .build();

        return client.putForResult(uri, data, LocationModel::fromJson, null);
    }
}
