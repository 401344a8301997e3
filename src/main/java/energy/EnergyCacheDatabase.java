/*
 * Caches energy facility and consumption responses in a local database so a transaction can be
 * answered from stored rows. preparePayload reads the rows that match the transaction's target
 * system and either its customer or its facility and time range, and returns null when nothing
 * matches. onPayloadReady writes a fresh response back by deleting the matching rows and inserting
 * the new ones. The table is chosen by asking the settings whether the transaction key belongs to
 * the facility feature or the consumption feature; the facility check comes first, and other keys
 * fall through to CacheStore.
 */
package energy;

import app.auth.AuthData;
import app.transaction.CacheStore;
import app.transaction.Column;
import app.transaction.Database;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

public class EnergyCacheDatabase extends CacheStore {

    /**
     * Columns of the consumption table. Row maps are keyed by Column, and this file always uses
     * these same instances for both reading and writing.
     */
    private static final Column targetSystemColumn = new Column("target_system", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column facilityIdColumn = new Column("facility_id", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column unitColumn = new Column("unit", Column.DataType.Text, "TEXT NOT NULL");
    /**
     * Declared with the Date data type, so reads cast the value to Date and writes store the
     * model's Date.
     */
    private static final Column timestampColumn = new Column("timestamp", Column.DataType.Date, "INTEGER NOT NULL");
    private static final Column consumptionColumn = new Column("consumption", Column.DataType.Double, "REAL NOT NULL");

    /**
     * Order of the consumption table's columns as passed to createTable and select.
     */
    private static final Column[] consumptionColumns = {
            targetSystemColumn,
            facilityIdColumn,
            unitColumn,
            timestampColumn,
            consumptionColumn
    };

    /**
     * A separate Column object for the facility table's target_system, used in that table's
     * selections and row maps instead of targetSystemColumn.
     */
    private static final Column facilityTargetSystemColumn = new Column("target_system", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column customerIdColumn = new Column("customer_id", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column idColumn = new Column("id", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column utilityNameColumn = new Column("utility_name", Column.DataType.Text, "TEXT NOT NULL");
    /**
     * Stores the contract type names as one comma-joined string, which is split back into an array
     * on read.
     */
    private static final Column contractTypeNamesColumn = new Column("contract_type_names", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column addressColumn = new Column("address", Column.DataType.Text, "TEXT NOT NULL");
    private static final Column fuseColumn = new Column("fuse", Column.DataType.Integer, "INTEGER NOT NULL");

    private static final Column[] facilityColumns = {
            facilityTargetSystemColumn,
            customerIdColumn,
            idColumn,
            utilityNameColumn,
            contractTypeNamesColumn,
            addressColumn,
            fuseColumn,
    };

    private final EnergySettings settings;

    EnergyCacheDatabase(final Context context, final EnergySettings settings) {
        // Opens the store named by the settings; the settings are kept for the feature checks in
        // both hooks.
        super(context, settings.getDatabaseName());
        this.settings = settings;
    }

    @Override
    protected int getVersion() {
        // Version 1 of the schema that onCreate2 builds.
        return 1;
    }


    @Override
    protected void onCreate2(final Database database) {

        // Add the consumption table.

        database.createTable("consumption", consumptionColumns);
        database.createTable("facility", facilityColumns);

    }

    @Override
    protected TransactionEvent preparePayload(final Transaction transaction, final Database database) {

        // Facility keys are checked first, so a key enabled for both features is treated as a
        // facility request.
        if (this.settings.getFacilityFeatures().isEnabled(transaction.getKey())) {

            // Facility rows are keyed by customer id, so without auth data nothing can be looked
            // up and null is returned.
            final AuthData authData = EnergySettings.findAuthData(transaction);
            if (authData == null){
                return null;
            }

            final Map<String,Object> extras = transaction.getExtras();
            // The mere presence of energy.fake_data bypasses the cache, whatever its value.
            if (extras.containsKey("energy.fake_data")){
                return null;
            }

            final ArrayList<FacilityEntry> facilities = new ArrayList<>();

            final String targetSystem = (String) transaction.getExtras().get("energy.target_system");
            final String customerId = authData.getUserId();

            final String[] selectionArgs = new String[]{customerId, targetSystem};
            // Builds "customer_id = ? AND target_system = ?"; selectionArgs lists the values in
            // that same order.
            final String selection = String.format(Locale.US,"%s = ? AND %s = ?",
                customerIdColumn.getName(),
                facilityTargetSystemColumn.getName()
            );

            // Each matching row becomes a FacilityEntry built through setters and appended to the
            // local list, which is read after select returns.
            database.select("facility", facilityColumns, selection, selectionArgs, new Database.RowProcessor() {
                @Override
                public void onRow(final int index, final Map<Column,Object> row) {
                    final FacilityEntry facility = new FacilityEntry();
                    facility.setFacilityId((String) row.get(idColumn));
                    // The cast unboxes the stored fuse; the column is declared Integer, matching
                    // the int written from getFuse.
                    facility.setFuse((Integer) row.get(fuseColumn));
                    facility.setAddress((String) row.get(addressColumn));
                    facility.setUtilityName((String) row.get(utilityNameColumn));
                    final String contractsString = (String) row.get(contractTypeNamesColumn);
                    // Undoes the join in onPayloadReady: "A,B" yields {"A","B"}.
                    final String[] contracts = contractsString.split(",");
                    facility.setContractTypeNames(contracts);
                    facilities.add(facility);
                }
            });
            Logger2.info(String.format(
                    Locale.US,
                    "Restored %d facility models from cache for customerId: %s",
                    facilities.size(),
                    customerId));


            // An empty result gives null rather than an empty response.
            return facilities.isEmpty()? null : new PluginResponse(facilities);

        }

        else
        if (this.settings.getConsumptionFeatures().isEnabled(transaction.getKey())) {

            // Unlike the facility branch, this one reads no auth data and ignores
            // energy.fake_data.
            final ArrayList<EnergyConsumptionModel> consumptions = new ArrayList<>();

            final Map<String,Object> extras = transaction.getExtras();
            final String targetSystem = (String)extras.get("energy.target_system");
            final String facilityId = (String)extras.get("energy.facility_id");
            final String fromTimestamp = (String)extras.get("energy.from_timestamp");
            final String toTimestamp = (String)extras.get("energy.to_timestamp");

            // Four values matching the four placeholders below; the two timestamp strings bound
            // the range inclusively at both ends.
            final String[] selectionArgs = new String[]{targetSystem, facilityId, fromTimestamp, toTimestamp};
            // Yields "target_system = ? AND facility_id = ? AND timestamp >= ? AND timestamp <=
            // ?".
            final String selection = String.format(Locale.US,"%s = ? AND %s = ? AND %s >= ? AND %s <= ?",
                    targetSystemColumn.getName(),
                    facilityIdColumn.getName(),
                    timestampColumn.getName(),
                    timestampColumn.getName()
            );

            // Each row maps one-to-one onto an EnergyConsumptionModel added to the local list.
            database.select("consumption", consumptionColumns, selection, selectionArgs, new Database.RowProcessor() {
                @Override
                public void onRow(final int index, final Map<Column,Object> row) {
                    final EnergyConsumptionModel consumption = new EnergyConsumptionModel();
                    consumption.setFacilityId((String) row.get(facilityIdColumn));
                    consumption.setUnit((String) row.get(unitColumn));
                    consumption.setTimestamp((Date) row.get(timestampColumn));
                    // The casts follow the declared column types, Date for timestamp and Double
                    // for consumption, which setConsumption unboxes.
                    consumption.setConsumption((Double) row.get(consumptionColumn));
                    consumptions.add(consumption);
                }
            });

            Logger2.info(String.format(
                    Locale.US,
                    "Restored %d consumption models from cache for facility: %s",
                    consumptions.size(),
                    facilityId));


            // The same empty-to-null rule as the facility branch.
            return consumptions.isEmpty() ? null : new PluginResponse(consumptions);

        }

        else {
            // Keys of neither feature are left to CacheStore's own handling.
            return super.preparePayload(transaction, database);
        }

    }

    @Override
    protected void onPayloadReady(final TransactionEvent payload, final Transaction transaction, final Database database) {

        // Applies the same feature, auth and fake_data checks as preparePayload, so only data that
        // would later be read back is written.
        if (this.settings.getFacilityFeatures().isEnabled(transaction.getKey())) {

            final AuthData authData = EnergySettings.findAuthData(transaction);
            if (authData == null){
                return;
            }

            final Map<String,Object> extras = transaction.getExtras();
            if (extras.containsKey("energy.fake_data")){
                return;
            }

            // The payload is taken to be a PluginResponse whose items match the feature; any other
            // payload type fails the cast.
            final List<FacilityEntry> facilities = (List<FacilityEntry>) ((PluginResponse)payload).getItems();
            final String targetSystem = (String)transaction.getExtras().get("energy.target_system");
            final String customerId = authData.getUserId();
            final String[] selectionArgs = new String[]{customerId, targetSystem};
            final String selection = String.format(Locale.US,"%s = ? AND %s = ?",
                    customerIdColumn.getName(),
                    facilityTargetSystemColumn.getName()
            );

            final ArrayList<Map<Column,Object>> rows = new ArrayList<>();

            for (FacilityEntry facility : facilities) {
                final Map<Column,Object> map = new HashMap<>();
                map.put(facilityTargetSystemColumn, targetSystem);
                map.put(customerIdColumn, customerId);
                map.put(idColumn, facility.getFacilityId());
                map.put(addressColumn, facility.getAddress());
                map.put(fuseColumn, facility.getFuse());
                map.put(utilityNameColumn, facility.getUtilityName());
                // Contract names become one comma-joined string, so {"A","B"} becomes "A,B", which
                // preparePayload splits again.
                map.put(contractTypeNamesColumn, String.join(",", facility.getContractTypeNames()));
                rows.add(map);
            }

            // Deleting first makes the new rows replace this customer's facilities for the target
            // system rather than add to them, so a facility no longer returned disappears from the
            // cache.
            database.deleteRows("facility", selection, selectionArgs);
            database.insertRows("facility", rows);

            final String logMessage = String.format(
                    Locale.US,
                    "Stored %d facility models to cache for customerId: %s",
                    facilities.size(),
                    customerId);
            Logger2.info(logMessage);
        }

        else
        if (this.settings.getConsumptionFeatures().isEnabled(transaction.getKey())) {
            final String targetSystem = (String)transaction.getExtras().get("energy.target_system");
            final String facilityId = (String)transaction.getExtras().get("energy.facility_id");
            final List<EnergyConsumptionModel> consumptions = (List<EnergyConsumptionModel>) ((PluginResponse)payload).getItems();
            final ArrayList<Map<Column,Object>> rows = new ArrayList<>();
            for (EnergyConsumptionModel consumption : consumptions) {
                final Map<Column,Object> map = new HashMap<>();
                map.put(targetSystemColumn, targetSystem);
                // The facility id is taken from each model, while the delete below uses the id
                // from the extras.
                map.put(facilityIdColumn, consumption.getFacilityId());
                map.put(timestampColumn, consumption.getTimestamp());
                map.put(unitColumn, consumption.getUnit());
                map.put(consumptionColumn, consumption.getConsumption());
                rows.add(map);
            }
            final String selection = String.format(Locale.US,"%s = ? AND %s = ?",
                    targetSystemColumn.getName(),
                    facilityIdColumn.getName()
            );
            final String[] args = new String[]{targetSystem, facilityId};
            // Every stored row for the facility and target system is removed, not just the
            // requested range. After caching January and then February, only February remains.
            database.deleteRows("consumption", selection, args);
            database.insertRows("consumption", rows);

            final String logMessage = String.format(
                    Locale.US,
                    "Stored %d consumption models to cache for facility: %s",
                    consumptions.size(),
                    facilityId);
            Logger2.info(logMessage);
        }

        // Reached after either branch or for other keys; the early returns for missing auth data
        // or fake data skip it.
        super.onPayloadReady(payload, transaction, database);
    }
}
