/*
 * Extends the base facility view model with a second facility LiveData, fed by the plugin's usage
 * provider. FacilityListLiveData subscribes its listener only while it has active observers and
 * stores each reported value with setValue.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import se.evrivik.lib.power_usage.PowerUsageMonitor;
import se.evrivik.lib.power_usage.PowerUsagePlugin;

/**
 * Basic view model for controllers that list facilities.
 */
public class FacilityListViewModel extends BasePowerUsageViewModel {
  private final FacilityListLiveData facilityLiveData;

  public FacilityListViewModel(Application application, PowerUsagePlugin monitor) {
    super(application, monitor);

    facilityLiveData = new FacilityListLiveData(monitor.getUsageProvider());

  }

  /**
   * Live data that listens to the power usage monitor while it is active.
   */
  private static class FacilityListLiveData extends MutableLiveData {
    private final PowerUsageMonitor facilityService;
    private final PowerUsageMonitor.InfoListener listener;

    FacilityListLiveData(PowerUsageMonitor service) {
      facilityService = service;
      // Built once so that the same listener instance can be added in onActive and removed in
      // onInactive.
      listener = this::setValue;
    }

    @Override
    protected void onActive() {
      super.onActive();
      facilityService.addInfoListener(listener);
    }

    @Override
    protected void onInactive() {
      super.onInactive();
      facilityService.removeInfoListener(listener);
    }
  }

  public LiveData getFacilityList() {
    return facilityLiveData;
  }

}
