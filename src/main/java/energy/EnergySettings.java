package energy;

import android.text.TextUtils;

import app.auth.AuthData;
import app.launch.PluginInfo;
import app.transaction.CompoundKey;
import app.transaction.Transaction;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * The transaction keys of the energy service: the path its cache database is named after, and the
 * keys of the facility list and consumption features.
 */
public class EnergySettings {

    /**
     * A feature of the service, enabled for the transactions made under its key.
     */
    public static class Features {
        private final CompoundKey key;

        Features(final CompoundKey key) {
            this.key = key;
        }

        public boolean isEnabled(final CompoundKey transactionKey) {
            return transactionKey != null && key.sameAs(transactionKey);
        }
    }

    private final CompoundKey databaseName;
    private final Features facilityFeatures;
    private final Features consumptionFeatures;

    EnergySettings(final CompoundKey databaseName, final CompoundKey facilityKey, final CompoundKey consumptionKey) {
        this.databaseName = databaseName;
        this.facilityFeatures = new Features(facilityKey);
        this.consumptionFeatures = new Features(consumptionKey);
    }

    public CompoundKey getDatabaseName() {
        return databaseName;
    }

    public Features getFacilityFeatures() {
        return facilityFeatures;
    }

    public Features getConsumptionFeatures() {
        return consumptionFeatures;
    }

    /**
     * @return The auth data of the auth plugin named by the transaction's energy.auth_plugin_guid,
     * or null if there is none or the user is not logged in.
     */
    public static AuthData findAuthData(final Transaction transaction) {
        final String guid = (String) transaction.getExtras().get("energy.auth_plugin_guid");
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        final MfrApplication app = MfrApplication.getInstance();
        final PluginInfo plugin = app.getServerManager().findByUri(guid);
        if (!(plugin instanceof AuthPlugin)) {
            return null;
        }
        return app.getPluginLoader().getAuthData(plugin.getPluginId());
    }
}
