/*
 * Fetches one intervention by id, with a language query parameter set to the current language tag.
 * The body is parsed into an InterventionModel, and HTTP failures come back as UNKNOWN-kind
 * errors.
 */
package se.evrivik.lib.enode;

import android.net.Uri;

import enode.charger.InterventionModel;

public final class InterventionsApi {

    private final ApiClient client;

    public InterventionsApi(ApiClient apiHandler) {
        this.client = apiHandler;
    }

    public final ApiClient.ApiResult getIntervention(String id) {

        // Produces base/interventions/{id}?language={tag}.
        Uri uri = client.newUriBuilder().appendPath("interventions").appendPath(id)
                .appendQueryParameter("language", EnodeDates.getLanguageTag()).build();

        ApiClient.ApiResult result =
                client.getSynced(uri, s -> {
                   return parseIntervention(s);
                }, null);

        return result;
    }

    private static final InterventionModel parseIntervention(String s) {
        return InterventionModel.Companion.fromJson(s);
    }
}
