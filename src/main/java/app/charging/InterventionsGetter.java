/*
 * Turns a list of intervention ids into models by fetching each through
 * EnodeInterventions.fetchIntervention in list order and dropping ids whose fetch yields null. For
 * example, ids a, b, c with b failing give models for a and c. An empty id list yields an empty
 * list.
 */
package app.charging;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.functions.ValueGetter;

import enode.charger.InterventionModel;

final class InterventionsGetter implements ValueGetter {
    final EnodeInterventions var$owner;
    final java.util.List var$interventionIds;

    InterventionsGetter(java.util.List list, EnodeInterventions enodeInterventions) {
        this.var$interventionIds = list;
        this.var$owner = enodeInterventions;
    }

    @NonNull
    @Override
    public final List produce() {
        Iterable iterable = var$interventionIds;
        EnodeInterventions enodeInterventions = var$owner;
        List collection = new ArrayList();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            InterventionModel interventionModel = EnodeInterventions.fetchIntervention(enodeInterventions, (String) iterator.next());
            if (interventionModel != null) {
                collection.add(interventionModel);
            }
        }
        return collection;
    }
}
