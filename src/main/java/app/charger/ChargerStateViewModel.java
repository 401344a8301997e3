/*
 * Mirrors a LinkController's status into two LiveData values and forwards stop, pause and resume
 * to it. The constructor registers the callback and onCleared removes it, using the same lazily
 * created instance. State starts as UNKNOWN, while detail stays unset until the first update.
 */
package app.charger;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callback.Callback;


import controllers.LinkController;

import se.evrivik.lib.ev_charger.EvChargerPlugin;

public class ChargerStateViewModel extends ChargerPluginModel {
    protected final LinkController service;
    private final MutableLiveData stateData;
    private final MutableLiveData detailData;
    private Callback observer;

    public ChargerStateViewModel(Application application, EvChargerPlugin plugin) {
        super(application, plugin);
        this.stateData = new MutableLiveData();
        this.detailData = new MutableLiveData();
        this.service = plugin.getChargingManager();
        this.service.addObserver(this.getObserver());
        this.stateData.setValue(LinkController.LinkState.UNKNOWN);
    }

    private Callback getObserver() {
        if (this.observer == null) {
            this.observer = update -> ChargerStateViewModel.this.onStatusChanged((LinkController.StatusUpdate) update);
        }

        return this.observer;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.service.removeObserver(this.getObserver());
    }

    public void stop() {
        this.service.stop();
    }

    public LiveData<LinkController.LinkState> getState() {
        return this.stateData;
    }

    public LiveData<Boolean> getDetail() {
        return this.detailData;
    }

    public void pause() {
        this.service.pause();
    }

    protected void onStatusChanged(LinkController.StatusUpdate update) {
        // postValue rather than setValue accepts updates from any thread. The values are applied
        // later on the main thread, and if several arrive before then, only the last pair is kept.
        this.stateData.postValue(update.state);
        this.detailData.postValue(update.detail);
    }

    public void resume() {
        this.service.resume();
    }
}
