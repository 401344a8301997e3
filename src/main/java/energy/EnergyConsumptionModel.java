/*
 * Holds one energy consumption reading for a facility and decodes lists of readings from UTF-8
 * JSON arrays. The JSON constructor requires every key, and parseList skips any element that
 * fails. The cache database fills instances through the package-private no-arg constructor and the
 * setters.
 */
package energy;

import app.transaction.TransactionEvent;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public class EnergyConsumptionModel implements TransactionEvent {
    private String facilityId;
    private String unit;
    private Date timestamp;
    private double consumption;

    EnergyConsumptionModel() {
    }

    /**
     * Returns null for null bytes, an empty string, or text that is not a JSON array. Otherwise it
     * returns a list that may be shorter than the array, or empty.
     */
    static List parseList(byte[] data) {
        if (data == null){
            return null;
        }
        String json = new String(data, StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List list = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                // A per-element catch logs and skips one bad entry instead of discarding the whole
                // list.
                try {
                    list.add(new EnergyConsumptionModel(array.getJSONObject(i)));
                }
                catch (final JSONException e) {
                    Logger2.error("Failed to parse EnergyConsumptionModel from JSON!", e);
                }
            }
            return list;

        }
        catch (final JSONException e) {
            Logger2.error("Failed to parse JSON for EnergyConsumptionModel!", e);
            return null;
        }
    }


    private static Date toDate(final long value) {
        // The JSON timestamp is in seconds; 60 becomes 60000 milliseconds, one minute past the
        // epoch.
        return new Date(value * 1000);
    }

    public double getConsumption() {
        return this.consumption;
    }


    public String getFacilityId() {
        return this.facilityId;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setConsumption(final double value) {
        this.consumption = value;
    }

    public void setFacilityId(final String value) {
        this.facilityId = value;
    }

    public void setTimestamp(final Date value) {
        this.timestamp = value;
    }

    public void setUnit(final String value) {
        this.unit = value;
    }

    public String toString() {
        return "EnergyConsumptionModel{facilityId='" + this.facilityId +
                "', unit='" + this.unit + "', timestamp=" + this.timestamp +
                ", consumption=" + this.consumption + '}';
    }

    /**
     * getString, getLong and getDouble throw JSONException when a key is missing or has the wrong
     * type, and parseList turns that into a skipped entry.
     */
    EnergyConsumptionModel(final JSONObject object) throws JSONException {
        this.facilityId = object.getString("facility_id");
        this.unit = object.getString("unit");
        this.timestamp = toDate(object.getLong("timestamp"));
        this.consumption = object.getDouble("consumption");
    }
}
