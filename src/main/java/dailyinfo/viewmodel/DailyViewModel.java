package dailyinfo.viewmodel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.DescriptionPair;
import dailyinfo.model.FacilityEntry;
import dailyinfo.ui.StringIds;
import dailyinfo.ui.ToastHost;
import data.dailyinfo.EnergyDataRepository;
import data.dailyinfo.WeatherDataRepository;
import logging.Logger2;
import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.lanrador.app.extern.R;
import weather.WeatherForecastModel;
import weather.WeatherForecastModel.ParameterName;
import weather.WeatherForecastModel.TimeSeries;
import weather.WeatherForecastModel.TimeSeriesParameter;

/**
 * State of the daily information screen: the facilities to choose from, the chosen one, and the
 * weather at its position now and for the rest of the day.
 */
public class DailyViewModel extends ViewModel
{
    private final DailyInformationPlugin plugin;

    private final MutableLiveData<List<FacilityEntry>> itemsLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedIndexLive = new MutableLiveData<>(-1);
    private final MutableLiveData<Boolean> spinnerLocked = new MutableLiveData<>(false);
    private final MutableLiveData<TimeSeries> summaryLive = new MutableLiveData<>();
    private final MutableLiveData<DescriptionPair> weatherLive = new MutableLiveData<>();
    private final MutableLiveData<Date> dateLive = new MutableLiveData<>();

    private WeakReference<ToastHost> host = new WeakReference<>(null);

    public DailyViewModel(DailyInformationPlugin plugin)
    {
        this.plugin = plugin;
        loadFacilities();
    }

    public void attach(ToastHost host)
    {
        this.host = new WeakReference<>(host);
    }

    private void showMessage(int message)
    {
        ToastHost toastHost = host.get();
        if (toastHost != null)
        {
            toastHost.showMessage(message);
        }
    }

    public LiveData<List<FacilityEntry>> getItemsLive()
    {
        return itemsLive;
    }

    public LiveData<Integer> getSelectedIndexLive()
    {
        return selectedIndexLive;
    }

    public LiveData<Boolean> getSpinnerLocked()
    {
        return spinnerLocked;
    }

    public LiveData<TimeSeries> getSummaryLive()
    {
        return summaryLive;
    }

    public LiveData<DescriptionPair> getWeatherLive()
    {
        return weatherLive;
    }

    public LiveData<Date> getDateLive()
    {
        return dateLive;
    }

    public void setSelectedIndex(int index)
    {
        Integer current = selectedIndexLive.getValue();
        List<FacilityEntry> items = itemsLive.getValue();
        // the same facility again while its weather loads or after it came: nothing to do (the
        // spinner reports the selection the screen sets from this model back to it)
        if (items == null || index < 0 || index >= items.size() || (current != null && current == index
            && (summaryLive.getValue() != null || Boolean.TRUE.equals(spinnerLocked.getValue()))))
        {
            return;
        }
        loadWeather(items.get(index));
        selectedIndexLive.setValue(index);
    }

    private void loadFacilities()
    {
        spinnerLocked.setValue(true);
        plugin.getEnergyHandler().loadFacilities(new EnergyDataRepository.FacilitiesCallback()
        {
            @Override
            public void onFacilities(List<energy.FacilityEntry> facilities, boolean cached)
            {
                if (facilities == null && cached)
                {
                    return;
                }
                List<FacilityEntry> items = new ArrayList<>();
                if (facilities != null)
                {
                    for (energy.FacilityEntry facility : facilities)
                    {
                        items.add(new FacilityEntry(facility));
                    }
                }
                if (!cached)
                {
                    spinnerLocked.postValue(false);
                }
                itemsLive.postValue(items);
            }
        });
    }

    /**
     * The position of a facility: its address geocoded where a geocoder is available, else the
     * default position of the daily information settings.
     */
    private double[] locate(FacilityEntry facility)
    {
        Context context = MfrApplication.getInstance();
        if (facility.getAddress() != null && Geocoder.isPresent())
        {
            try
            {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(facility.getAddress(), 1);
                if (found != null && !found.isEmpty())
                {
                    return new double[]{found.get(0).getLatitude(), found.get(0).getLongitude()};
                }
            }
            catch (Exception e)
            {
                Logger2.warn("Could not geocode facility address: " + facility.getAddress(), e);
            }
        }
        return new double[]{
            Double.parseDouble(context.getString(R.string.daily_info_default_latitude)),
            Double.parseDouble(context.getString(R.string.daily_info_default_longitude))};
    }

    private void loadWeather(final FacilityEntry facility)
    {
        spinnerLocked.setValue(true);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                double[] position = locate(facility);
                plugin.getWeatherHandler().loadForecast(position[0], position[1], new WeatherDataRepository.ForecastCallback()
                {
                    @Override
                    public void onForecast(WeatherForecastModel forecast, boolean cached)
                    {
                        if (forecast == null && cached)
                        {
                            return;
                        }
                        if (!cached)
                        {
                            spinnerLocked.postValue(false);
                        }
                        if (forecast == null)
                        {
                            showMessageLater(StringIds.weatherUnavailableMessage);
                        }
                        publish(forecast);
                    }
                });
            }
        }, "DailyInformationWeather").start();
    }

    private void showMessageLater(final int message)
    {
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showMessage(message);
            }
        });
    }

    private static Double valueOf(TimeSeries series, ParameterName name)
    {
        Map<ParameterName, TimeSeriesParameter> parameters = series.getParameters();
        TimeSeriesParameter parameter = parameters.get(name);
        if (parameter == null || parameter.getValues().isEmpty())
        {
            return null;
        }
        return parameter.getValues().get(0).doubleValue();
    }

    /**
     * Shows the time series of the current hour, and the highest temperature and the weather of
     * the rest of the day.
     */
    private void publish(WeatherForecastModel forecast)
    {
        if (forecast == null || forecast.getTimeSeries().isEmpty())
        {
            summaryLive.postValue(null);
            weatherLive.postValue(null);
            return;
        }

        Date now = new Date();
        TimeSeries current = null;
        Double maxTemperature = null;
        WeatherForecastModel.WeatherSymbol symbol = null;
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.set(java.util.Calendar.HOUR_OF_DAY, 23);
        end.set(java.util.Calendar.MINUTE, 59);

        for (TimeSeries series : forecast.getTimeSeries())
        {
            Date valid = series.getValidTime();
            if (valid == null)
            {
                continue;
            }
            if (current == null || !valid.after(now))
            {
                current = series;
            }
            if (valid.after(end.getTime()))
            {
                continue;
            }
            Double temperature = valueOf(series, ParameterName.AIR_TEMPERATURE);
            if (temperature != null && (maxTemperature == null || temperature > maxTemperature))
            {
                maxTemperature = temperature;
                Double code = valueOf(series, ParameterName.WEATHER_SYMBOL);
                WeatherForecastModel.WeatherSymbol[] symbols = WeatherForecastModel.WeatherSymbol.values();
                symbol = code != null && code.intValue() > 0 && code.intValue() < symbols.length
                    ? symbols[code.intValue()] : null;
            }
        }

        summaryLive.postValue(current);
        dateLive.postValue(current != null ? current.getValidTime() : now);
        if (maxTemperature == null)
        {
            weatherLive.postValue(null);
        }
        else
        {
            String text = symbol == null ? ""
                : symbol.name().substring(0, 1) + symbol.name().substring(1).toLowerCase(Locale.US).replace('_', ' ');
            weatherLive.postValue(new DescriptionPair(text, maxTemperature));
        }
    }
}
