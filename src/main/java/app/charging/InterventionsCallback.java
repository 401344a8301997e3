/*
 * Receives fetched interventions; EnodeInterventions calls it through the main-thread executor.
 */
package app.charging;

import androidx.annotation.NonNull;

import java.util.List;

import enode.charger.InterventionModel;

public interface InterventionsCallback {
    void onInterventions(@NonNull List<InterventionModel> interventions);
}
