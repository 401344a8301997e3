/*
 * Holds the three persisted SPOT settings, a region choice and two integer price alarm levels, as
 * one shared instance that SettingsPanel saves as a group. Editing goes through two helpers.
 * SettingsViewModel keeps the values being edited so they survive view recreation and Bundle save
 * and restore. SettingsViewBinder builds the region and alarm views from that model and writes the
 * user's choices back into the settings. The upper bound offered for each alarm comes from
 * computeAlarmLimit, which reads the stored daily maximum spot prices from preferences, and after
 * saveAll persists the settings every registered SettingsListener is told about the change.
 */
package se.evrivik.lib.spot;

import spot.app.DrawableIds;
import spot.app.IntegerIds;
import spot.app.StringIds;
import spot.app.ViewIds;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;

import logging.Logger2;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.mfr.setting.IntSetting;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingsPanel;

/**
 * Settings used by SPOT.
 */
public class SpotSettings extends SettingsPanel
{
    /**
     * Created by obtain and then kept. SettingsViewModel also reads it to pick its initial alarm
     * limit, and uses 100 while it is still null.
     */
    private static SpotSettings    instance        = null;

    public final    ChoiceSetting2 region;
    public final    IntSetting     dayMaxPriceAlarm;
    public final    IntSetting     dayAvgPriceAlarm;
    /**
     * Lower bound for the alarm limit offered in the editor. The constructor floors it at 100, so
     * obtain(region, 50) stores 100.
     */
    public final    int            minimumLimit;

    /**
     * Returned by getSettings so SettingsPanel can handle all settings together, in the order
     * region, maximum alarm, average alarm.
     */
    private final Setting[]     settingsArray;
    /**
     * Listeners called after every saveAll. addListener keeps this list free of duplicates.
     */
    private final ArrayList<SettingsListener> listeners       = new ArrayList<>();

    //************************************************************************************************
    // public classes

    /**
     * ViewModel used when editing settings.
     */
    public static class SettingsViewModel extends AndroidViewModel
    {
        /**
         * Edit-time copies of the three settings. bindViews and applySettings reach them directly,
         * and saveState and restoreState carry them across a Bundle.
         */
        private final ChoiceSetting2.ChoiceEntry regionModel;
        private final IntSetting.IntViewModel maxPriceModel;
        private final IntSetting.IntViewModel avgPriceModel;

        //********************************************************************************************
        // public constructors

        public SettingsViewModel(Application application)
        {
            super(application);
            regionModel = new ChoiceSetting2.ChoiceEntry(application);
            // The ViewModel can be created before obtain has run, so 100, the same floor the
            // SpotSettings constructor applies, is used when no instance exists yet. applySettings
            // and bindViews later replace it through setMax2.
            int limit = (instance == null) ? 100 : instance.minimumLimit;
            maxPriceModel = new IntSetting.IntViewModel(application,
                                             0,
                                             limit,
                                             StringIds.dayMaxPriceAlarmTitle,
                                             IntegerIds.priceAlarmStep,
                                             StringIds.dayMaxPriceAlarmSummary,
                                             -1);
            avgPriceModel = new IntSetting.IntViewModel(application,
                                             0,
                                             limit,
                                             StringIds.dayAvgPriceAlarmTitle,
                                             IntegerIds.priceAlarmStep,
                                             StringIds.dayAvgPriceAlarmSummary,
                                             -1);
        }

        //********************************************************************************************
        // public methods

        public void applySettings(SpotSettings settings)
        {
            // Copies the persisted values into the edit models. SpotFragment2 calls this only when
            // there is no saved Bundle, so it never overwrites edits restored from state.
            regionModel.setValue(settings.region.getValue());
            int maxPrice = settings.dayMaxPriceAlarm.getValue();
            int avgPrice = settings.dayAvgPriceAlarm.getValue();
            // Each maximum is set before its value. computeAlarmLimit returns at least the current
            // alarm rounded up to a multiple of 100, so the stored value always fits. For example,
            // an alarm of 250 with no stored prices and a minimum of 100 gives a maximum of 300.
            maxPriceModel.setMax2(computeAlarmLimit(maxPrice, settings.minimumLimit));
            avgPriceModel.setMax2(computeAlarmLimit(avgPrice, settings.minimumLimit));
            maxPriceModel.setValue(settings.dayMaxPriceAlarm.getValue());
            avgPriceModel.setValue(settings.dayAvgPriceAlarm.getValue());
        }

        //********************************************************************************************
        // protected methods

        /**
         * Method restores the state of the instance variables from the given Bundle.
         *
         * @param savedInstanceState Bundle containing the saved instance state.
         */
        protected void restoreState(@NonNull Bundle savedInstanceState)
        {
            // The keys are the names the settings are constructed with, and they must match those
            // written by saveState or the edits are not found on restore.
            regionModel.restoreState(savedInstanceState, "region");
            maxPriceModel.restoreState(savedInstanceState, "alarm_day_max_price_above");
            avgPriceModel.restoreState(savedInstanceState, "alarm_day_avg_price_above");
        }

        //********************************************************************************************

        /**
         * Method saves the state of the instance variables in the given Bundle.
         *
         * @param outState Bundle that will contain the saved instance state.
         */
        protected void saveState(@NonNull Bundle outState)
        {
            regionModel.saveState(outState, "region");
            maxPriceModel.saveState(outState, "alarm_day_max_price_above");
            avgPriceModel.saveState(outState, "alarm_day_avg_price_above");
        }

        //********************************************************************************************
    }

    //************************************************************************************************

    public static class SettingsViewBinder
    {
        //********************************************************************************************
        // private variables

        private ChoiceSetting2.RadioView regionBinding;
        /**
         * The three bindings stay null until bindViews runs, and commitSettings reads all of them,
         * so a binder must bind before it commits.
         */
        private IntSetting.IntView       maxPriceBinding;
        private IntSetting.IntView       avgPriceBinding;
        private final Activity activity;

        //********************************************************************************************
        // public constructors

        public SettingsViewBinder(Activity activity)
        {
            this.activity = activity;
        }

        //********************************************************************************************
        // public methods

        public boolean commitSettings(SpotSettings settings)
        {
            // Read UI values.
            settings.region.setValue(regionBinding.getValue());
            // Values go into the settings objects only. Nothing is persisted until the caller
            // invokes saveAll, as SpotFragment2 does once this returns true.
            settings.dayMaxPriceAlarm.setValue(maxPriceBinding.getValue());
            settings.dayAvgPriceAlarm.setValue(avgPriceBinding.getValue());

            // Return with success.
            return true;
        }

        //********************************************************************************************

        /**
         * Method called to inflate the alarm settings view.
         *
         * @param settings                  SpotSettings containing the settings being edited.
         * @param viewModel                 SettingsViewModel containing the UI view models.
         * @param view                      View to bind.
         * @param inflater                  LayoutInflater used during view creation.
         */
        public void bindViews(@NonNull SpotSettings settings,
                              @NonNull SettingsViewModel viewModel,
                              @NonNull View view,
                              @NonNull LayoutInflater inflater)
        {
            // Inflate and setup region selector.
            LinearLayout panel = view.findViewById(ViewIds.regionPanel);
            // The ViewModel outlives the fragment's views, so the choices are cleared before being
            // added again. Without this, each rebind would append another set of four regions.
            viewModel.regionModel.clearEntries();
            viewModel.regionModel.addItemWithIcon("se1",
                                             activity.getString(StringIds.regionSe1),
                                             DrawableIds.regionSe1);
            viewModel.regionModel.addItemWithIcon("se2",
                                             activity.getString(StringIds.regionSe2),
                                             DrawableIds.regionSe2);
            viewModel.regionModel.addItemWithIcon("se3",
                                             activity.getString(StringIds.regionSe3),
                                             DrawableIds.regionSe3);
            viewModel.regionModel.addItemWithIcon("se4",
                                             activity.getString(StringIds.regionSe4),
                                             DrawableIds.regionSe4);
            // Builds the radio view inside regionPanel from the edit model and keeps the binding
            // that commitSettings reads later.
            regionBinding = settings.region.createView(viewModel.regionModel, inflater, panel);

            // Setup and inflate price alarm limits.
            int maxPrice = settings.dayMaxPriceAlarm.getValue();
            // The maxima come from the persisted alarm values rather than the edited ones in the
            // model. They are recomputed on every bind, so they follow the latest stored spot
            // prices.
            int avgPrice = settings.dayAvgPriceAlarm.getValue();
            viewModel.maxPriceModel.setMax2(computeAlarmLimit(maxPrice, settings.minimumLimit));
            viewModel.avgPriceModel.setMax2(computeAlarmLimit(avgPrice, settings.minimumLimit));
            panel = view.findViewById(ViewIds.priceAlarmPanel);
            maxPriceBinding = settings.dayMaxPriceAlarm.createView(viewModel.maxPriceModel,
                                                                   inflater,
                                                                   panel);
            // Called between the two createView calls, so whatever it inflates into
            // priceAlarmPanel sits between the maximum and average alarm views.
            SettingsPanel.inflateInto(inflater, panel);
            avgPriceBinding = settings.dayAvgPriceAlarm.createView(viewModel.avgPriceModel,
                                                                   inflater,
                                                                   panel);
        }
    }

    //************************************************************************************************
    // public interfaces

    /**
     * Interface implemented by classes that needs to be informed about when SPOT settings changes.
     */
    public interface SettingsListener
    {
        void onSettingsChanged(SpotSettings settings);
    }

    //************************************************************************************************
    // public methods

    static public SpotSettings obtain(@NonNull String defaultRegion,
                                       int    minimumLimit)
    {
        // Creates the instance on first use only. Later calls ignore their region and minimum
        // arguments and return the existing instance.
        if (instance == null)
            instance = new SpotSettings(defaultRegion, minimumLimit);
        return instance;
    }

    //************************************************************************************************

    @Override
    protected Setting[] getSettings()
    {
        return settingsArray;
    }

    //************************************************************************************************

    @Override
    public void saveAll(Context context)
    {
        // Save settings.
        super.saveAll(context);

        // Inform listeners.
        for (SettingsListener listener : listeners)
        {
            // Each callback is wrapped on its own, so a RuntimeException from one listener is
            // logged and the remaining listeners are still notified.
            try
            {
                listener.onSettingsChanged(this);
            }
            catch (RuntimeException e)
            {
                Logger2.error("Error during callback to settings listener.", e);
            }
        }
    }

    //************************************************************************************************

    /**
     * Method adds a listener to get invoked when the setting has been changed.
     * @param listener          SettingsListener to be invoked.
     */
    public void addListener(@NonNull SettingsListener listener)
    {
        // contains uses equals, so adding the same listener twice keeps one entry and it is
        // notified once per save.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    //************************************************************************************************

    /**
     * Method removes a listener for setting changes.
     * @param listener          SettingsListener to be removed.
     */
    public void removeListener(@NonNull SettingsListener listener)
    {
        listeners.remove(listener);
    }

    //************************************************************************************************
    // private methods

    /**
     * Method returns the alarm limit that fits the current alarm settings.
     *
     * @param currentAlarm  Current alarm limit.
     * @param minimum       Minimum alarm level.
     * @return              Limit equal to or above the current alarm, the minimum and twice the highest
     *                      stored spot price, rounded up to next 100.
     */
    private static int computeAlarmLimit(int currentAlarm, int minimum)
    {
        // Reads the maximum spot prices for yesterday, today and tomorrow from preferences, with 0
        // passed as the fallback, and keeps the highest of the three.
        PrefsStore prefs = MfrApplication.getInstance().getPrefs();
        float maxPrice = prefs.getFloat2("se.evrivik.lib.spot.Spot.YesterdayMaxSpotPrice", 0.0F);
        maxPrice = Math.max(maxPrice, Math.max(prefs.getFloat2("se.evrivik.lib.spot.Spot.TodayMaxSpotPrice", 0.0F),
                                               prefs.getFloat2("se.evrivik.lib.spot.Spot.TomorrowMaxSpotPrice", 0.0F)));
        // The result is the larger of twice that price and the larger of alarm and minimum,
        // rounded up to a multiple of 100. With prices 130.4, 87 and 0, alarm 150 and minimum 100:
        // max(260.8, 150) = 260.8, divided by 100 gives 2.608, the ceiling is 3, and the result is
        // 300.
        double limit = Math.max(maxPrice * 2.0F, Math.max(currentAlarm, minimum)) / 100.0;
        return (int) (Math.ceil(limit) * 100.0);   // Next 100.
    }

    //************************************************************************************************

    /**
     * Constructor.
     */
    private SpotSettings(@NonNull String defaultRegion,
                          int       minimumLimit)
    {
        super();

        // These setting names are also the Bundle keys used by the view model's state. Both alarms
        // start at 0.
        region = new ChoiceSetting2("region",
                                     defaultRegion);
        dayMaxPriceAlarm = new IntSetting("alarm_day_max_price_above",
                                                        0);
        dayAvgPriceAlarm = new IntSetting("alarm_day_avg_price_above",
                                                        0);
        // Because of this floor, computeAlarmLimit never returns less than 100.
        this.minimumLimit = Math.max(minimumLimit, 100);

        settingsArray = new Setting[]{
            region,
            dayMaxPriceAlarm,
            dayAvgPriceAlarm,
            };
    }
}
