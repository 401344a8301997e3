/*
 * Loads intervention models by id off the main thread and hands the list to a callback on the
 * main-thread executor. fetchInterventions wraps the ids in an InterventionsGetter, whose produce
 * runs on the background executor. produce calls back into fetchIntervention once per id, one
 * request at a time.
 */
package app.charging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.functions.ValueGetter;

import app.media.AppExecutors;

import enode.charger.InterventionModel;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.InterventionsApi;

/**
 * Interventions data
 *
 */
public final class EnodeInterventions implements InterventionsSource {
    @NonNull
    private final InterventionsApi interventionHandler;
    @NonNull
    private final ErrorReporter errorHandler;

    public EnodeInterventions(@NonNull InterventionsApi interventionHandler, @NonNull ErrorReporter errorHandler) {
        this.interventionHandler = interventionHandler;
        this.errorHandler = errorHandler;
    }

    private final void loadAsync(final ValueGetter getter, @NonNull final InterventionsCallback callback) {

        AppExecutors.backgroundExecutor.execute(() -> EnodeInterventions.loadInBackground(getter, callback));
    }

    /**
     * Builds the list on the current background thread, then posts its delivery to the main-thread
     * executor.
     */
    private static final void loadInBackground(final ValueGetter $interventionsGetter, final InterventionsCallback $callback) {
        final List<InterventionModel> interventionsFromEnode = (List<InterventionModel>) $interventionsGetter.produce();
        AppExecutors.mainThreadExecutor.execute(() -> deliverInterventions($callback, interventionsFromEnode));
    }

    private static final void deliverInterventions(final InterventionsCallback $callback, final List $interventionsFromEnode) {
        $callback.onInterventions($interventionsFromEnode);
    }

    /**
     * Static entry point that InterventionsGetter uses to reach the private loader.
     */
    public static final InterventionModel fetchIntervention(final EnodeInterventions owner, final String intervention) {
        return owner.loadIntervention(intervention);
    }

    @Nullable
    private final InterventionModel loadIntervention(final String intervention) {

        final ApiClient.ApiResult result = this.errorHandler.runSafely(() -> EnodeInterventions.requestIntervention(EnodeInterventions.this, intervention));
        // A null result from runSafely, or one carrying an error, yields null, which the getter
        // skips.
        if (result == null || result.error != null) {
            return null;
        }
        return (InterventionModel) result.value;
    }

    private static final ApiClient.ApiResult requestIntervention(final EnodeInterventions this$0, final String $intervention) {
        return this$0.interventionHandler.getIntervention($intervention);
    }

    @Override
    public void fetchInterventions(@NonNull List<String> interventionIds, @NonNull InterventionsCallback callback) {
        loadAsync(new InterventionsGetter(interventionIds, this), callback);
    }
}
