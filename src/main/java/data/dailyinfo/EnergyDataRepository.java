package data.dailyinfo;

import app.launch.PluginInfo;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptorAdapter;
import app.transaction.TransactionResult;

import energy.EnergyService;
import energy.FacilityEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Loads the facilities of the daily information plugin from the energy backend (or its fake data).
 */
public class EnergyDataRepository
{
    /**
     * Receives the facilities: first the cached ones, then the ones from the server. On a failed
     * request the list is null.
     */
    public interface FacilitiesCallback
    {
        void onFacilities(List<FacilityEntry> facilities, boolean cached);
    }

    private boolean fakeData;
    private String apiUri;
    private String apiKey;
    private String targetSystem;
    private String authPluginGuid;

    public EnergyDataRepository(DailyInformationPlugin plugin)
    {
        loadSettings(plugin);
    }

    private void loadSettings(DailyInformationPlugin plugin)
    {
        fakeData = plugin.isEnergyConfigIncomplete();
        apiUri = plugin.getEnergyApiUri();
        apiKey = plugin.getEnergyApiKey();
        targetSystem = plugin.getEnergyTargetSystem();

        PluginInfo authPlugin = plugin.getAuthPlugin();
        authPluginGuid = authPlugin != null ? authPlugin.getGuid() : null;
    }

    public void onSettingsChanged(DailyInformationPlugin plugin)
    {
        loadSettings(plugin);
    }

    private static List<FacilityEntry> facilitiesOf(TransactionEvent event)
    {
        if (event instanceof PluginResponse && ((PluginResponse) event).getData() != null)
        {
            return new ArrayList<>((List<FacilityEntry>) ((PluginResponse) event).getData());
        }
        return null;
    }

    public void loadFacilities(final FacilitiesCallback callback)
    {
        TransactionInterceptorAdapter interceptor = new TransactionInterceptorAdapter()
        {
            @Override
            public boolean shouldProceed(Transaction transaction, TransactionEvent event)
            {
                List<FacilityEntry> facilities = facilitiesOf(event);
                if (facilities != null)
                {
                    callback.onFacilities(facilities, true);
                }
                return super.shouldProceed(transaction, event);
            }

            @Override
            public boolean handleError(Transaction transaction, TransactionResult result)
            {
                List<FacilityEntry> facilities = null;
                if (result != null && result.isSuccess())
                {
                    facilities = facilitiesOf(result.getRequest());
                }
                callback.onFacilities(facilities, false);
                return super.handleError(transaction, result);
            }
        };

        HashMap<String, Object> options = new HashMap<>();
        if (fakeData)
        {
            options.put("energy.fake_data", null);
        }
        else
        {
            options.put("energy.api_uri", apiUri);
            options.put("energy.api_key", apiKey);
            options.put("energy.target_system", targetSystem);
            options.put("energy.auth_plugin_guid", authPluginGuid);
        }

        Transaction transaction = new Transaction(EnergyService.getInstance().getServiceId(), options,
            Collections.singletonList(interceptor), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        MfrApplication.getInstance().getRequestQueue().submit(transaction);
    }
}
