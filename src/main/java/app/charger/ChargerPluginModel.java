/*
 * Base AndroidViewModel for charger screens. It pulls its collaborators from the plugin and
 * mirrors the statistics manager's charging state into two LiveData values: chargingFlag follows
 * the current state, while chargingEvent latches TRUE once charging has been reported. The
 * listener registered in the constructor is removed in onCleared, so the manager keeps no
 * reference to a discarded model.
 */
package app.charger;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.charging.ChargingSettings;
import app.charging.DataSource;
import app.charging.ErrorReporter;

import callback.DataListener;

import java.util.Objects;

import se.evrivik.lib.ev_charger.EvChargerPlugin;

import controllers.StatisticsManager;

public class ChargerPluginModel
    extends AndroidViewModel
{
    private final MutableLiveData           chargingFlag;
    private final MutableLiveData           chargingEvent;
    /**
     * Data source exposed to subclasses; ChargeHistoryViewModel queries statistics ranges through
     * it.
     */
    protected final DataSource              meter;
    protected final EvChargerPlugin         plugin;
    
    private final ErrorReporter             listeners;
    private final ChargingSettings          sessionInfo;
    private final StatisticsManager         chargeController;
    private final DataListener              chargeObserver;
    
    public ChargerPluginModel(
        Application      application,
        EvChargerPlugin  plugin)
    {
        super(application);
        this.chargingFlag  = new MutableLiveData();
        this.chargingEvent = new MutableLiveData();
        this.plugin        = plugin;
        this.listeners     = plugin.getEnodeSdk();
        this.meter         = plugin.getEnodeChargers();
        this.sessionInfo   = plugin.getChargerSite();
        this.chargeController = plugin.getStatisticsManager();
        // The lambda is kept in a field so the very same instance can be passed to
        // removeChargingListener in onCleared; each callback value is cast to Boolean.
        this.chargeController.addChargingListener((this.chargeObserver = (v) -> this.onChargingChanged((Boolean)v)));
        
        // - Initialize the field and event with the current 
        //   values
        //
        this.chargingFlag.setValue(this.chargeController.isCharging());
        this.chargingEvent.setValue(this.chargeController.hasChargingEvent());
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        this.chargeController.removeChargingListener(this.chargeObserver);
    }

    public void addErrorHandler(
        ErrorReporter.ErrorHandler  eh)
    {
        this.listeners.addErrorHandler(eh);
    }

    public EvChargerPlugin getPlugin()
    {
        return this.plugin;
    }

    public String getSessionName()
    {
        return this.sessionInfo.settingItem.getValue();
    }

    public EvChargerPlugin getPluginInfo()
    {
        return this.plugin;
    }

    /**
     * @return Whether the smart charging host is shown instead of the dashboard: smart charging
     * is active.
     */
    public LiveData<Boolean> getWidget()
    {
        return this.chargingFlag;
    }

    /**
     * @return The id of the selected charger, or null when none is selected.
     */
    public String getChargerId()
    {
        return this.plugin.getChargerSite().settingItem.getValue();
    }

    /**
     * @return The target of schedules and policies: the selected charger.
     */
    public String getTargetId()
    {
        return getChargerId();
    }

    /**
     * @return The charging API user id of the logged-in user, or null.
     */
    public String getUserId()
    {
        return this.plugin.getUserId();
    }

    public LiveData getChargingEvent()
    {
        return this.chargingEvent;
    }

    public LiveData getChargingFlag()
    {
        return this.chargingFlag;
    }

    protected void onChargingChanged(
        Boolean  cx)
    {
        // setValue is skipped when the state is unchanged, so observers are not notified again for
        // a repeated value.
        if(!Objects.equals(this.chargingFlag.getValue(),cx))
        {
            this.chargingFlag.setValue(cx);
        }
        // Only TRUE touches chargingEvent, and nothing here resets it, so once charging is seen it
        // stays TRUE; false or null leave it as it was.
        if(Boolean.TRUE.equals(cx))
        {
            this.chargingEvent.setValue(Boolean.TRUE);
        }
    }

    public void removeErrorHandler(
        ErrorReporter.ErrorHandler  eh)
    {
        this.listeners.removeErrorHandler(eh);
    }

    public void setChargingEnabled(
        boolean  e)
    {
        this.chargeController.setChargingEnabled(e);
    }
}
