package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import dongle.DongleManager;
import se.evrivik.lib.power_usage.PowerUsagePlugin;

/**
 * Common base class for power usage view models.
 * Includes fetching the list of facilities.
 */
public abstract class BasePowerUsageViewModel extends AndroidViewModel {
  private final MutableLiveData loading = new MutableLiveData();
  private final MutableLiveData facilities = new MutableLiveData();
  private final PowerUsagePlugin plugin;
  private final DongleManager dataSource;
  private Runnable refreshTask;

  private Runnable getRefreshTask() {
    if (refreshTask == null) {
      refreshTask = new Runnable() {
        @Override
        public void run() {
          refresh();
        }
      };
    }
    return refreshTask;
  }

  private void registerRefresh(DongleManager usageProvider) {
    usageProvider.addListener(getRefreshTask());
  }

  /**
   * Creates a new view model for the given plugin.
   * @param application the application context.
   * @param monitor the power usage plugin.
   */
  protected BasePowerUsageViewModel(Application application, PowerUsagePlugin monitor) {
    super(application);
    plugin = monitor;
    dataSource = monitor.getChangeListener();

    registerRefresh(dataSource);
    refresh();
  }

  @Override
  protected void onCleared() {
    super.onCleared();

    dataSource.removeListener(getRefreshTask());
  }

  public LiveData getFacilities() {
    return facilities;
  }

  public PowerUsagePlugin getPlugin() {
    return plugin;
  }

  public LiveData getLoading() {
    return loading;
  }

  public void refresh() {
    loading.postValue(true);
    dataSource.fetchEnergy(new DongleManager.EnergyCallback() {
      @Override
      public void onEnergyData(List energyInfos, boolean stale) {
        onFacilitiesLoaded(energyInfos, stale);
      }
    });
  }

  /**
   * Callback implementation for the fetch operation.
   * @param result the fetched facilities or null if none could be fetched.
   * @param cached the flag reported along with the result.
   */
  protected void onFacilitiesLoaded(List result, boolean cached) {
    if (result != null) {
      facilities.postValue(result);
    }
    loading.postValue(false);
  }
}
