package viewmodel;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.datafeed.DataListener;
import app.datafeed.DataManager;
import app.datafeed.DataResult;
import app.energy.ui.StringResources;
import energy.EnergyConsumptionModel;
import energy.FacilityEntry;
import logging.Logger2;
import se.evrivik.lib.energy_usage.EnergyUsagePlugin;
import weather.WeatherHistoryModel;

/**
 * Model of the energy usage pages: the facilities, the chosen facility and its consumption for the
 * chosen period (a day, a month or a year around the selected date), and for the chart the weather
 * at the facility: its address is geocoded, the weather service is asked to prefetch that position,
 * then the temperature history of the period is loaded.
 */
public class UsageViewModel extends AndroidViewModel {

    public enum Granularity { DAY, MONTH, YEAR }

    protected final EnergyUsagePlugin plugin;
    private final DataManager dataManager;

    private final MutableLiveData<List<FacilityEntry>> facilities = new MutableLiveData<>();
    private final MutableLiveData<String> selectedFacilityId = new MutableLiveData<>();
    private final MutableLiveData<String> facilityAddress = new MutableLiveData<>();
    private final MutableLiveData<List<EnergyConsumptionModel>> usage = new MutableLiveData<>();
    private final MutableLiveData<String> statusText = new MutableLiveData<>();
    private final MutableLiveData<Address> address = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> weatherData = new MutableLiveData<>();
    private final MutableLiveData<WeatherHistoryModel> weatherHistory = new MutableLiveData<>();

    private final MutableLiveData<Granularity> granularity = new MutableLiveData<>(Granularity.DAY);
    private final MutableLiveData<Date> selectedDate = new MutableLiveData<>(new Date());
    private final MutableLiveData<Boolean> temperatureVisible = new MutableLiveData<>(false);

    private final DataListener siteListListener = new DataListener() {
        @Override
        public void onData(DataResult results) {
            onFacilitiesLoaded((List<FacilityEntry>) results.data);
        }
    };

    private final DataListener energyListener = new DataListener() {
        @Override
        public void onData(DataResult results) {
            if (results.data != null) {
                usage.postValue((List<EnergyConsumptionModel>) results.data);
            }
        }
    };

    private final DataListener weatherListener = new DataListener() {
        @Override
        public void onData(DataResult results) {
            if (results.data != null) {
                weatherData.postValue((JSONObject) results.data);
            }
        }
    };

    private final DataListener weatherRangeListener = new DataListener() {
        @Override
        public void onData(DataResult results) {
            if (results.data != null) {
                weatherHistory.postValue((WeatherHistoryModel) results.data);
            }
        }
    };

    public UsageViewModel(Application application, EnergyUsagePlugin plugin) {
        super(application);
        this.plugin = plugin;
        this.dataManager = plugin.getDataManager();
        dataManager.addSiteListListener(siteListListener);
        dataManager.addEnergyListener(energyListener);
        dataManager.addWeatherListener(weatherListener);
        dataManager.addWeatherRangeListener(weatherRangeListener);
    }

    private void onFacilitiesLoaded(List<FacilityEntry> list) {
        if (list == null) {
            return;
        }
        String id = plugin.getOrCreateSettings().selectedFacilityIdSetting.getValue();
        FacilityEntry selected = null;
        for (FacilityEntry entry : list) {
            if (id != null && id.equals(entry.getFacilityId())) {
                selected = entry;
                break;
            }
        }
        if (selected == null && !list.isEmpty()) {
            selected = list.get(0);
        }
        selectedFacilityId.postValue(selected != null ? selected.getFacilityId() : null);
        facilityAddress.postValue(selected != null ? selected.getAddress() : null);
        statusText.postValue(selected == null || TextUtils.isEmpty(selected.getAddress())
                ? getApplication().getString(StringResources.noDataMessage)
                : getApplication().getString(StringResources.statusFormat, selected.getAddress()));
        // posted last: its observers load the usage of the chosen facility, which is set by then
        facilities.postValue(list);
    }

    public LiveData<List<FacilityEntry>> getFacilities() {
        return facilities;
    }

    public LiveData<String> getSelectedFacilityId() {
        return selectedFacilityId;
    }

    public LiveData<String> getFacilityAddress() {
        return facilityAddress;
    }

    public LiveData<List<EnergyConsumptionModel>> getUsage() {
        return usage;
    }

    public void loadFacilities() {
        dataManager.requestSiteList();
    }

    /**
     * Requests the consumption of the chosen facility for the current period.
     */
    public void loadUsage() {
        String facilityId = selectedFacilityId.getValue();
        if (TextUtils.isEmpty(facilityId)) {
            return;
        }
        Calendar start = getPeriodStart(getSelectedDay());
        dataManager.requestEnergy(facilityId, start.getTime(), getPeriodEnd(start).getTime());
    }

    /**
     * @return The start of the selected day.
     */
    private Calendar getSelectedDay() {
        Calendar day = Calendar.getInstance();
        day.setTime(selectedDate.getValue());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * @return The start of the period that holds the given day.
     */
    protected Calendar getPeriodStart(Calendar day) {
        Calendar start = (Calendar) day.clone();
        if (granularity.getValue() == Granularity.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else if (granularity.getValue() == Granularity.YEAR) {
            start.set(Calendar.DAY_OF_YEAR, 1);
        }
        return start;
    }

    /**
     * @return The end (exclusive) of the period that starts at the given time.
     */
    protected Calendar getPeriodEnd(Calendar start) {
        Calendar end = (Calendar) start.clone();
        switch (granularity.getValue()) {
            case DAY:
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case MONTH:
                end.add(Calendar.MONTH, 1);
                break;
            case YEAR:
                end.add(Calendar.YEAR, 1);
                break;
        }
        return end;
    }

    /**
     * @return The consumption summed over the loaded readings from {@code from} (inclusive) to
     * {@code to} (exclusive).
     */
    public double getUsageBetween(Date from, Date to) {
        double sum = 0;
        List<EnergyConsumptionModel> list = usage.getValue();
        if (list != null) {
            for (EnergyConsumptionModel entry : list) {
                Date timestamp = entry.getTimestamp();
                if (timestamp != null && !timestamp.before(from) && timestamp.before(to)) {
                    sum += entry.getConsumption();
                }
            }
        }
        return sum;
    }

    public LiveData<Granularity> granularity() {
        return granularity;
    }

    /**
     * Sets the length of the period and loads its consumption; the chart asks for the weather of
     * the period when it sees the change.
     */
    public void setGranularity(Granularity granularity) {
        this.granularity.setValue(granularity);
        loadUsage();
    }

    public LiveData<Date> selectedDate() {
        return selectedDate;
    }

    /**
     * Selects the period around the date and loads its consumption and temperatures.
     */
    public void setSelectedDate(Date selectedDate) {
        this.selectedDate.setValue(selectedDate);
        loadUsage();
        refreshWeather();
    }

    public LiveData<Boolean> temperatureVisible() {
        return temperatureVisible;
    }

    public void setTemperatureVisible(boolean temperatureVisible) {
        this.temperatureVisible.setValue(temperatureVisible);
    }

    /**
     * @return The consumption of the chosen facility for the current period.
     */
    public LiveData<List<EnergyConsumptionModel>> consumption() {
        return usage;
    }

    /**
     * @return The status line of the chosen facility: its address, or that it has none.
     */
    public LiveData<String> statusText() {
        return statusText;
    }

    /**
     * Loads the consumption of the facility the status tells of.
     */
    public void refreshStatus() {
        loadUsage();
    }

    /**
     * @return The location of the chosen facility: its address as text.
     */
    public LiveData<String> location() {
        return facilityAddress;
    }

    /**
     * Geocodes the location of the chosen facility, off the main thread, into {@link #address()}.
     */
    public void refreshLocation() {
        final String location = facilityAddress.getValue();
        if (TextUtils.isEmpty(location) || !Geocoder.isPresent()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(getApplication(), Locale.getDefault()).getFromLocationName(location, 1);
                    if (found != null && !found.isEmpty()) {
                        address.postValue(found.get(0));
                    }
                } catch (Exception e) {
                    Logger2.warn("Could not geocode facility address: " + location, e);
                }
            }
        }, "UsageViewModelGeocoder").start();
    }

    public LiveData<Address> address() {
        return address;
    }

    /**
     * Asks the weather service to prefetch the weather at the new address.
     */
    public void onAddressChanged() {
        Address position = address.getValue();
        if (position == null) {
            return;
        }
        dataManager.requestWeather(plugin.getWeatherApiKey(), position.getLatitude(), position.getLongitude());
    }

    /**
     * @return The answer of the weather service's prefetch for the address.
     */
    public LiveData<JSONObject> weatherData() {
        return weatherData;
    }

    /**
     * Loads the temperature history at the address for the current period.
     */
    public void refreshWeather() {
        Address position = address.getValue();
        if (position == null) {
            return;
        }
        Calendar start = getPeriodStart(getSelectedDay());
        dataManager.requestWeatherRange(plugin.getWeatherApiKey(), start.getTime(), getPeriodEnd(start).getTime(),
                position.getLatitude(), position.getLongitude());
    }

    public LiveData<WeatherHistoryModel> weatherHistory() {
        return weatherHistory;
    }

    /**
     * Lets go of the facility chosen on the last visit: the settings may have chosen another one
     * meanwhile, so the facilities are loaded anew and the choice is read again.
     */
    public void release() {
        loadFacilities();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The data manager is the plugin's, shared with the other pages: only this model's
        // listeners go, the requests run on for the others.
        dataManager.removeEnergyListener(energyListener);
        dataManager.removeSiteListListener(siteListListener);
        dataManager.removeWeatherListener(weatherListener);
        dataManager.removeWeatherRangeListener(weatherRangeListener);
    }
}
