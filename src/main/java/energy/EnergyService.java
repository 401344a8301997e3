package energy;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import app.transaction.CacheProvider;
import app.transaction.CacheStore;
import app.transaction.CompoundKey;
import app.transaction.DataRequest;
import app.transaction.ImageRequest;
import app.transaction.PluginResponse;
import app.transaction.RequestFactory;
import app.transaction.ResponseParser;
import app.transaction.ResponseWrapper;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionManager;
import app.transaction.TransactionResult;
import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * The energy data service: facilities and consumption from the energy backend at the transaction's
 * energy.api_uri, cached in {@link EnergyCacheDatabase}, or made up by {@link EnergyDataSource}
 * when energy.fake_data is given.
 * <ul>
 * <li>Facilities: {@code GET {api_uri}/facilities}</li>
 * <li>Consumption: {@code GET {api_uri}/facilities/{facility_id}/consumption?from=<ms>&to=<ms>}</li>
 * </ul>
 */
public class EnergyService implements RequestFactory, CacheProvider, ResponseParser {

    private static final CompoundKey energyPath = CompoundKey.of("energy", "tx");

    private static final CompoundKey facilityListPath = CompoundKey.withQualifier(energyPath, "facilities");

    private static final CompoundKey consumptionPath = CompoundKey.withQualifier(energyPath, "consumption");

    private static EnergyService instance;

    private final EnergySettings settings;

    private final CacheStore cache;

    private EnergyService(final Context context) {
        settings = new EnergySettings(energyPath, facilityListPath, consumptionPath);
        cache = new EnergyCacheDatabase(context, settings);
    }

    public static synchronized EnergyService getInstance() {
        if (instance == null) {
            final MfrApplication application = MfrApplication.getInstance();
            instance = new EnergyService(application);
            instance.register(application.getRequestQueue());
        }
        return instance;
    }

    private void register(final TransactionManager manager) {
        manager.registerHandlers(energyPath, this, this, this);
    }

    private static boolean isFake(final Transaction transaction) {
        return transaction.getExtras().containsKey("energy.fake_data");
    }

    /**
     * @return The key of the facility list transactions.
     */
    public CompoundKey getServiceId() {
        return facilityListPath;
    }

    /**
     * @return The key of the consumption transactions.
     */
    public CompoundKey getEnergyPath() {
        return consumptionPath;
    }

    @Override
    public CacheStore getCache(final CompoundKey key) {
        if (energyPath.sameAs(key.getParent())) {
            return cache;
        }
        return null;
    }

    @Override
    public DataRequest createRequest(final Transaction transaction, final TransactionEvent payload) {
        if (isFake(transaction)) {
            return EnergyDataSource.getInstance(settings).getCallback();
        }
        final String apiUri = (String) transaction.getExtras().get("energy.api_uri");
        if (apiUri == null) {
            Logger2.warn("Missing energy.api_uri for transaction: " + transaction.getKey());
            return null;
        }
        final Uri.Builder builder = Uri.parse(apiUri).buildUpon().appendPath("facilities");
        if (settings.getConsumptionFeatures().isEnabled(transaction.getKey())) {
            builder.appendPath((String) transaction.getExtras().get("energy.facility_id"))
                    .appendPath("consumption")
                    .appendQueryParameter("from", (String) transaction.getExtras().get("energy.from_timestamp"))
                    .appendQueryParameter("to", (String) transaction.getExtras().get("energy.to_timestamp"));
        } else if (!settings.getFacilityFeatures().isEnabled(transaction.getKey())) {
            return null;
        }
        final ImageRequest request = new ImageRequest();
        request.setUri(builder.build());
        request.setCallback(new EnergyHeaderInterceptor(transaction));
        return request;
    }

    @Override
    public TransactionResult createResponse(final Transaction transaction, final int statusCode, final byte[] body, final TransactionEvent event) {
        if (isFake(transaction)) {
            return EnergyDataSource.getInstance(settings).createRequest(transaction);
        }
        final ResponseWrapper response = new ResponseWrapper();
        response.setStatusCode(statusCode);
        response.setErrorBody(event);
        List items = null;
        if (settings.getFacilityFeatures().isEnabled(transaction.getKey())) {
            items = FacilityEntry.parseList(body);
        } else if (settings.getConsumptionFeatures().isEnabled(transaction.getKey())) {
            items = EnergyConsumptionModel.parseList(body);
        }
        response.setBody(items != null ? new PluginResponse(items) : null);
        return response;
    }
}
