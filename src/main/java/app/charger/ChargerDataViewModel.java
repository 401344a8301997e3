/*
 * Loads the charger list off the main thread, picks the charger whose id matches the request, and
 * publishes it through one LiveData. select queues a RefreshTask, which hands a successful result
 * to ResultTask, which calls applySelection on the main-thread executor, where LiveData allows
 * setValue. applySelection sets the matched charger, then moves the forever-observer from any
 * earlier meter source to the new one, so later updates reach the same results. onCleared detaches
 * that observer.
 */
package app.charger;

import app.charging.EnodeFacade;
import app.media.AppExecutors;
import enode.charger.Charger;
import enode.charger.PaginationModel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import se.evrivik.lib.ev_charger.EvChargerPlugin;

public class ChargerDataViewModel extends ChargerPluginModel {
    private final MutableLiveData<Charger> results;
    private Observer<Charger> observer;
    private LiveData<Charger> source;
    final EnodeFacade dataService;

    public ChargerDataViewModel(Application application, EvChargerPlugin plugin) {
        super(application, plugin);
        results = new MutableLiveData<>();
        dataService = plugin.getEnodeAccount();
    }

    /**
     * Only the first charger whose id equals chargeId is used, and chargeId must be non-null. A
     * null page, an empty list or no match leaves results and the observed source unchanged.
     */
    void applySelection(PaginationModel results, String chargeId) {
        if (results != null) {
            List<Charger> chargers = results.getData();
            if (chargers != null && !chargers.isEmpty()) {
                for (Charger charger : chargers) {
                    if (chargeId.equals(charger.getId())) {
                        this.results.setValue(charger);
                        this.observeCharger(chargeId);
                        break;
                    }
                }
            }
        }
    }

    private Observer<Charger> getObserver() {
        if (observer == null) {
            observer = new Observer<Charger>() {
                @Override
                public void onChanged(Charger value) {
                    ChargerDataViewModel.this.results.setValue(value);
                }
            };
        }

        return observer;
    }

    /**
     * The same observer instance is reused so that removeObserver drops exactly what
     * observeForever added. If the old source were not removed first, two chargers would both
     * write into results.
     */
    private void observeCharger(String chargeId) {
        final LiveData<Charger> source = meter.observeFlag(chargeId, false);
        if (this.source != null) {
            this.source.removeObserver(this.getObserver());
        }
        source.observeForever(this.getObserver());
        this.source = source;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        LiveData<Charger> source = this.source;
        if (source != null) {
            source.removeObserver(this.getObserver());
        }
    }

    public LiveData<Charger> getResults() {
        return this.results;
    }

    public void select(String chargeId) {
        AppExecutors.backgroundExecutor.execute(new RefreshTask(this, chargeId));
    }
}
