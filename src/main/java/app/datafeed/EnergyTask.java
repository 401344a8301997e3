/*
 * Fetches energy data for one facility and date range through the app's request queue.
 * createRequest builds a transaction on the energy path that carries the connection settings,
 * facility id and both dates, and stores it so onCancel can discard it from another thread.
 * fetchData runs that transaction synchronously on the task's thread and returns the list from the
 * reply. The facility and date getters let DataManager decide whether a new request can reuse this
 * task.
 */
package app.datafeed;

import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionResult;

import energy.EnergyService;
import se.evrivik.lib.mapfragment.MfrApplication;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyTask extends FetchTask {

    private final Object lock = new Object();
    private final String apiUri;
    private final String apiKey;
    private final String targetSystem;
    private final String authPluginGuid;
    private final String facilityId;
    private final Date fromDate;
    private final Date toDate;

    private Transaction request;

    protected EnergyTask(final String apiUri, final String apiKey, final String targetSystem, final String authPluginGuid, final String facilityId, final Date fromDate, final Date toDate) {
        this.apiUri = apiUri;
        this.apiKey = apiKey;
        this.targetSystem = targetSystem;
        this.authPluginGuid = authPluginGuid;
        this.facilityId = facilityId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // Set and cleared under lock because createRequest runs on the pool thread while cancel
        // can come from any thread; a cancel before createRequest finds nothing to discard.
        synchronized (lock) {
            if (request != null) {
                request.discard();
                request = null;
            }
        }
    }

    protected Transaction createRequest() {
        final EnergyService service = EnergyService.getInstance();
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("energy.api_uri", apiUri);
        parameters.put("energy.api_key", apiKey);
        parameters.put("energy.target_system", targetSystem);
        parameters.put("energy.auth_plugin_guid", authPluginGuid);
        parameters.put("energy.facility_id", facilityId);
        // Dates go out as epoch milliseconds, so a Date one second past the epoch becomes "1000".
        // A null date throws NullPointerException here, which FetchTask.run turns into an error
        // result.
        parameters.put("energy.from_timestamp", String.valueOf(fromDate.getTime()));
        parameters.put("energy.to_timestamp", String.valueOf(toDate.getTime()));
        final Transaction res = new Transaction(service.getEnergyPath(), parameters, Collections.emptyList(), Transaction.CachePolicy.TX_CACHE_AND_SERVER);
        synchronized (lock) {
            request = res;
        }
        return res;
    }

    @Override
    protected List fetchData() {
        final Transaction request = createRequest();
        final TransactionResult txResult = MfrApplication.getInstance().getRequestQueue().fetchSynchronized(request);
        TransactionEvent txEvent = null;
        if (txResult != null) {
            // The event from getRequest is preferred, and getResponse is used only when it is
            // null. A null result or event gives null data without an error, and a
            // non-PluginResponse event throws ClassCastException, stored as the error.
            txEvent = txResult.getRequest() != null ? txResult.getRequest() : txResult.getResponse();
        }
        return txEvent != null ? (List) ((PluginResponse) txEvent).getData() : null;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }
}
