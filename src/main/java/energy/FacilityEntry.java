/*
 * Describes one supply facility, with its id, utility, contract type names, address and fuse
 * value. Entries are decoded from a UTF-8 JSON array or rebuilt by the cache database through
 * setters. Identity is the facility id alone: equals and hashCode use only that field, so entries
 * with the same id but different details collapse together in sets and maps.
 */
package energy;

import app.transaction.TransactionEvent;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * A facility entry, parsed from JSON or restored from the cache.
 */
public class FacilityEntry implements TransactionEvent {

    /**
     * This default applies to entries built with the no-arg constructor and, through optInt in the
     * JSON constructor, to JSON without a fuse key.
     */
    private int fuse = 999;
    private String address;
    private String facilityId;
    private String utilityName;
    private String[] contractTypeNames;

    FacilityEntry() {
    }

    /**
     * Decodes the specified UTF-8 JSON array data into a list of facility entries.
     * Entries that fail to parse are skipped.
     *
     * @param data A byte array.
     *
     * @return A list, or null if the data is missing, empty or not a JSON array.
     */
    static List parseList(byte[] data) {
        // Null input and an empty decoded string both return null before any JSON parsing.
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
                try {
                    // A failing element is logged and skipped, so the result can be shorter than
                    // the array.
                    list.add(new FacilityEntry(array.getJSONObject(i)));
                }
                catch (final JSONException e) {
                    Logger2.error("Failed to parse EnergyFacilityModel from JSON!", e);
                }
            }
            return list;

        }
        catch (final JSONException e) {
            Logger2.error("Failed to parse JSON for EnergyFacilityModel!", e);
            return null;
        }
    }

    public String getAddress() {
        return this.address;
    }

    public String[] getContractTypeNames() {
        return this.contractTypeNames;
    }

    public String getFacilityId() {
        return this.facilityId;
    }

    public int getFuse() {
        return this.fuse;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FacilityEntry)) {
            return false;
        }
        FacilityEntry other = (FacilityEntry)o;
        return this.getFacilityId().equals(other.getFacilityId());
    }

    public String getUtilityName() {
        return this.utilityName;
    }

    public void setAddress( final String value) {
        this.address = value;
    }

    public void setContractTypeNames(final String[] value) {
        this.contractTypeNames = value;
    }

    public int hashCode() {
        // Objects.hash wraps the id in an array, so the value is 31 plus the id's hash.
        return Objects.hash(this.getFacilityId());
    }

    public void setFacilityId( final String value) {
        this.facilityId = value;
    }

    public void setFuse(final int value) {
        this.fuse = value;
    }

    public void setUtilityName( final String value) {
        this.utilityName = value;
    }

    public String toString() {
        return "EnergyFacilityModel{facilityId='" + this.facilityId + "', utilityName='" + this.utilityName
                + "', contractTypeNames=" + Arrays.toString(this.contractTypeNames)
                + ", address='" + this.address
                + "', fuse=" + this.fuse + '}';
    }

    FacilityEntry(final JSONObject object) throws JSONException {
        this.facilityId = object.getString("facility_id");
        this.utilityName = object.getString("utility_name");
        this.address = object.getString("address");
        // fuse is the only optional key; a missing one yields 999 instead of an exception.
        this.fuse = object.optInt("fuse", 999);
        // contract_type_names must be present as an array of strings. Each element is copied by
        // index into a new String array of the same length, so ["A","B"] becomes {"A","B"}.
        JSONArray contracts = object.getJSONArray("contract_type_names");
        this.contractTypeNames = new String[contracts.length()];
        for (int i = 0; i < contracts.length(); ++i) {
            this.contractTypeNames[i] = contracts.getString(i);
        }

    }
}
