/*
 * Fetches energy data through the app's transaction queue and keeps the plugin settings used to
 * build each request. fetchEnergy reads the settings from the constructor or the latest refresh,
 * then submits one transaction. That transaction's interceptor hands results to the callback,
 * first as intermediate data and then as final data or an error outcome, keeping only electricity
 * entries. refresh reloads the settings and then runs every registered listener. The listener set
 * is guarded by its own lock, so registrations can come from other threads.
 */
package dongle;

import energy.EnergyService;
import energy.FacilityEntry;
import app.launch.PluginInfo;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptorAdapter;
import app.transaction.TransactionManager;
import app.transaction.TransactionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsagePlugin;

public class DongleManager {

    private final EnergyService energyService;
    private final TransactionManager meterService;
    /**
     * Holds Runnable listeners. Because it is a set, adding the same listener twice keeps one
     * entry, and that listener runs once per refresh.
     */
    private final HashSet listeners = new HashSet();

    private boolean energyFakeData;
    private String apiUri;
    private String apiKey;
    private String targetSystem;
    private String authPluginGuid;

    public DongleManager(PowerUsagePlugin plugin) {
        loadSettings(plugin);

        this.energyService = EnergyService.getInstance();
        this.meterService = MfrApplication.getInstance().getRequestQueue();
    }

    /**
     * Returns null or an empty list unchanged. Otherwise it returns a new list of the entries
     * whose utility name is exactly "El", which is empty when no entry matches.
     */
    private List filterElectricity(List input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        List<FacilityEntry> filtered = new ArrayList<>();
        for (FacilityEntry entry : (List<FacilityEntry>) input) {
            if ("El".equals(entry.getUtilityName())) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    private void notifyListeners() {
        ArrayList<Runnable> copy;
        // The set is copied under the lock and the copy is run outside it. A listener can then add
        // or remove listeners without a ConcurrentModificationException, and the lock is not held
        // during callbacks.
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Runnable l : copy) l.run();
    }

    private void loadSettings(PowerUsagePlugin plugin) {
        energyFakeData = plugin.isFakeOrUnconfigured();
        apiUri = plugin.getEnergyApiUri();
        apiKey = plugin.getEnergyApiKey();
        targetSystem = plugin.getEnergyTargetSystem();

        // Without an auth plugin the guid is set back to null, so a value from an earlier load
        // does not linger.
        PluginInfo authPluginInfo = plugin.getAuthPlugin();
        if (authPluginInfo != null) {
            authPluginGuid = authPluginInfo.getGuid();
        } else {
            authPluginGuid = null;
        }
    }

    public void addListener(Runnable l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * New settings only affect transactions built after this call; a transaction already submitted
     * keeps the options map it was built with.
     */
    public void refresh(PowerUsagePlugin plugin) {
        // Reload settings from plugin
        loadSettings(plugin);

        // Notify listeners about changed settings
        notifyListeners();
    }

    public void fetchEnergy(final EnergyCallback callback) {
        TransactionInterceptorAdapter interceptor = new TransactionInterceptorAdapter() {
            @Override
            public boolean shouldProceed(Transaction transaction, TransactionEvent event) {
                // Each plugin response that carries data is delivered as intermediate; responses
                // without data are skipped. The event is still passed on to the adapter's default
                // handling.
                if (event instanceof PluginResponse) {
                    PluginResponse pluginResponse = (PluginResponse) event;
                    List energyData = (List) pluginResponse.getData();
                    if (energyData != null) {
                        energyData = filterElectricity(energyData);
                        callback.onEnergyData(energyData, true);
                    }
                }
                return super.shouldProceed(transaction, event);
            }

            @Override
            public boolean handleError(Transaction transaction, TransactionResult result) {
                List energyData = null;
                // Data is taken only from a successful result. Otherwise filterElectricity passes
                // the null through, and the callback gets null with intermediate set to false.
                if (result != null && result.isSuccess()) {
                    TransactionEvent event = result.getRequest();
                    if (event instanceof PluginResponse) {
                        energyData = (List) (((PluginResponse) event).getData());
                    }
                }
                energyData = filterElectricity(energyData);
                callback.onEnergyData(energyData, false);

                return super.handleError(transaction, result);
            }

        };

        HashMap options = new HashMap();
        // Fake mode sends only the "energy.fake_data" key, with a null value, and leaves out the
        // API settings. Otherwise all four real settings are sent, and the auth guid may be null.
        if (energyFakeData) {
            options.put("energy.fake_data", null);
        } else {
            options.put("energy.api_uri", apiUri);
            options.put("energy.api_key", apiKey);
            options.put("energy.target_system", targetSystem);
            options.put("energy.auth_plugin_guid", authPluginGuid);
        }

        // The interceptor list holds only this call's interceptor, so each fetch reports to its
        // own callback.
        Transaction transaction = new Transaction(energyService.getServiceId(), options, Collections.singletonList(interceptor), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        meterService.submit(transaction);
    }

    public void removeListener(Runnable l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public interface EnergyCallback {
        // intermediate is true for data delivered while the transaction is still running
        void onEnergyData(List energyData, boolean intermediate);
    }
}
