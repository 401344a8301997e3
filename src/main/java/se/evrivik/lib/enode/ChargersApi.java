/*
 * Builds charger endpoint URIs on the client's base address and runs each request synchronously
 * through ApiClient, returning an ApiResult instead of throwing. Reads go through getSynced, and
 * writes go through postForResult, putForResult or postNoResult. A parser turns each response body
 * into the matching charger model. When a request body is built from a model, serialization
 * happens first. A JSONException there returns an UNKNOWN error without any network call. Only
 * startCharging supplies its own error mapping; the other calls get UNKNOWN for every HTTP
 * failure.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import enode.charger.Charger;
import enode.charger.ChargerActionResponse;
import enode.charger.PaginationModel;
import enode.charger.SmartChargingPolicyModel;
import enode.charger.SmartChargingStatusModel;

import app.enode.ActionKind;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargersApi {

    /**
     * Shared client that supplies the base URI builder, the user id and the request helpers.
     */
    private final ApiClient client;

    ChargersApi(ApiClient client) {
        this.client = client;
    }

    /**
     * For example, actionId "a1" posts with no body to base/chargers/actions/a1/cancel. The
     * response is parsed as a ChargerActionResponse.
     */
    public ApiClient.ApiResult cancelAction(String actionId) {

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath("actions")
                .appendPath(actionId)
                .appendPath("cancel")
                .build();

        return client.postForResult(uri,
                null,
                ChargerActionResponse::parse,
                null);
    }

    /**
     * The request body is {"action": kind value}. A JSONException while building it returns an
     * error immediately and sends nothing.
     */
    public ApiClient.ApiResult startCharging(String chargerId, ActionKind kind) {
        final JSONObject json = new JSONObject();
        try {
            json.put("action", kind.getValue());
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null,
                    new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(chargerId)
                .appendPath("charging")
                .build();

        // Posts to base/chargers/{chargerId}/charging. The mapper below separates schedule
        // refusals from all other failures.
        return client.postForResult(uri,
                json,
                ChargerActionResponse::parse,
                new ApiClient.ErrorMapper() {
                    @Override
                    public ApiException toApiError(HttpHelper.HttpException error) {

                        // 422 = the charger is controlled by its schedule.
                        if (error.resultCode == 422) {
                            // Going through fromHttpError keeps the status code and any JSON error
                            // body (type, title, detail) while tagging the schedule kind.
                            return ApiException.fromHttpError(error,
                                    ApiException.ErrorKind.CONTROLLED_BY_SCHEDULE);
                        }

                        // Default handling.
                        return ApiException.fromHttpError(error, ApiException.ErrorKind.UNKNOWN);
                    }
                });
    }

    public ApiClient.ApiResult getAction(String actionId) {

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath("actions")
                .appendPath(actionId)
                .build();

        // Fetches one action by id, for example to follow up on the action returned by
        // startCharging or cancelAction.
        return client.getSynced(uri,
                ChargerActionResponse::parse,
                null);
    }

    public ApiClient.ApiResult getCharger(String id) {

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(id)
                .build();

        return client.getSynced(uri,
                Charger::parse,
                null);
    }

    public ApiClient.ApiResult listChargers() {

        // The charger list is scoped to the current user, so the path is
        // base/users/{userId}/chargers.
        final Uri uri = client.newUriBuilder()
                .appendPath("users")
                .appendPath(client.getUserId())
                .appendPath("chargers")
                .build();

        // An explicit parser is needed because PaginationModel.parse also takes a factory for each
        // item; Charger::new builds each entry of the page.
        return client.getSynced(uri,
                new HttpHelper.ResponseParser<PaginationModel<Charger>>() {
                    @Override
                    public PaginationModel<Charger> parse(String raw) {
                        return PaginationModel.parse(raw, Charger::new);
                    }
                },
                null);
    }

    public ApiClient.ApiResult getSmartChargingPolicy(String chargerId) {

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(chargerId)
                .appendPath("smart-charging-policy")
                .build();

        return client.getSynced(uri,
                SmartChargingPolicyModel::parse,
                null);
    }

    public ApiClient.ApiResult getSmartChargingStatus(String id) {

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(id)
                .appendPath("smart-charging-status")
                .build();

        return client.getSynced(uri,
                SmartChargingStatusModel::parse,
                null);
    }

    /**
     * Posts with no body and no parsing. The value is true on success and null on failure.
     */
    public ApiClient.ApiResult refreshHint(String chargerId) {

        Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(chargerId)
                .appendPath("refresh-hint")
                .build();

        return client.postNoResult(uri, null, null);
    }

    /**
     * The path id is read from the same Charger that is serialized, so the body and the path
     * always name the same charger. The server's reply is parsed back into a Charger.
     */
    public ApiClient.ApiResult updateCharger(Charger charger) {
        final JSONObject json;

        try {
            json = charger.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null,
                    new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(charger.getId())
                .build();

        return client.putForResult(uri,
                json,
                Charger::parse,
                null);
    }

    /**
     * Serializes the policy model, PUTs it to base/chargers/{id}/smart-charging-policy, and parses
     * the returned policy.
     */
    public ApiClient.ApiResult updateSmartChargingPolicy(String id, SmartChargingPolicyModel model) {
        final JSONObject json;

        try {
            json = model.toJson();
        } catch (JSONException e) {
            return new ApiClient.ApiResult(null,
                    new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        final Uri uri = client.newUriBuilder()
                .appendPath("chargers")
                .appendPath(id)
                .appendPath("smart-charging-policy")
                .build();

        return client.putForResult(uri,
                json,
                SmartChargingPolicyModel::parse,
                null);
    }
}
