package viewmodel;

import android.app.Application;

import java.util.Calendar;

import se.evrivik.lib.energy_usage.EnergyUsagePlugin;

/**
 * Model of the energy usage widget: the consumption from the first of the month a year ago up to
 * now, from which the widget sums this month and the same period last year.
 */
public class ChartViewModel extends UsageViewModel {

    public ChartViewModel(Application application, EnergyUsagePlugin plugin) {
        super(application, plugin);
    }

    @Override
    protected Calendar getPeriodStart(Calendar day) {
        Calendar start = Calendar.getInstance();
        start.setTime(day.getTime());
        start.add(Calendar.YEAR, -1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        return start;
    }

    @Override
    protected Calendar getPeriodEnd(Calendar start) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return end;
    }
}
