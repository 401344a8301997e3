/*
 * Wraps the schedule endpoints of ApiClient; each method builds its URI from
 * client.newUriBuilder() and returns an ApiClient.ApiResult. Create and list use
 * users/{userId}/schedules with the user id read at call time, while fetch, delete and update
 * address schedules/{id}. Create and update serialise the ScheduleModel first; if that throws,
 * they return an UNKNOWN ApiException result without sending a request. Single schedules parse
 * with ScheduleModel.parse, while the list goes through PaginationModel with the ScheduleModel
 * constructor.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import enode.charger.PaginationModel;
import enode.charger.ScheduleModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRequests {
    private final ApiClient client;

    ScheduleRequests(ApiClient client) {
        this.client = client;
    }

    public ApiClient.ApiResult createUserSchedule(ScheduleModel schedule) {
        final JSONObject data;
        try {
            data = schedule.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null, new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        final Uri uri = client
                .newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("schedules")
                .build();

        // The result is parsed from the response body, not taken from the model that was sent.
        return client.postForResult(uri, data, ScheduleModel::parse, null);
    }

    public ApiClient.ApiResult getSchedule(String id) {
        final Uri uri = client
                .newUriBuilder()
                .appendPath("schedules")
                .appendPath(id)
                .build();

        // Same schedules/{id} path as delete; only the HTTP method differs.
        return client.getSynced(uri, ScheduleModel::parse, null);
    }

    public ApiClient.ApiResult deleteSchedule(String id) {
        final Uri uri = client
                .newUriBuilder()
                .appendPath("schedules")
                .appendPath(id)
                .build();

        // Only the URI is passed: no body and no parser.
        return client.deleteEmpty(uri, null);
    }

    public ApiClient.ApiResult listUserSchedules() {
        final Uri uri = client
                .newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("schedules")
                .build();

        return client.getSynced(uri, new HttpHelper.ResponseParser() {
            @Override
            public PaginationModel parse(String responseBody) {
                return PaginationModel.parse(responseBody, ScheduleModel::new);
            }
        }, null);
    }

    public ApiClient.ApiResult updateSchedule(ScheduleModel schedule) {
        final JSONObject data;
        try {
            data = schedule.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null, new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        final Uri uri = client
                .newUriBuilder()
                .appendPath("schedules")
                .appendPath(schedule.getId())
                .build();

        // The id comes from schedule.getId(), so it must be set before updating.
        return client.putForResult(uri, data, ScheduleModel::parse, null);
    }
}
