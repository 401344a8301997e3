/*
 * Interface for fetching interventions by id with a callback; Companion is a single Factory whose
 * create builds a new EnodeInterventions on each call.
 */
package app.charging;

import androidx.annotation.NonNull;

import java.util.List;

import se.evrivik.lib.enode.InterventionsApi;

public interface InterventionsSource {
    Factory Companion = Factory.factory;

    void fetchInterventions(@NonNull List<String> interventionIds,
                            @NonNull InterventionsCallback callback);

    final class Factory {
        @NonNull
        static final Factory factory = new Factory();

        private Factory() {

        }

        public final InterventionsSource create(@NonNull final InterventionsApi interventionHandler, @NonNull final ErrorReporter errorHandler) {
            return new EnodeInterventions(interventionHandler, errorHandler);
        }
    }
}
