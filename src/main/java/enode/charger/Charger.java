/*
 * Parses a charger record from a JSON object: identity, reachability, last-seen time, a nested
 * charge state, vehicle information and a capability map. The constructor turns every key of the
 * capabilities object into a Capability in a list. Along the way it copies the isCapable flag of
 * three known keys into boolean fields; other keys end up only in the list. parse wraps
 * construction, logging and returning null on empty input or any JSONException. Only locationId
 * can change after construction, and toJson writes only that field, so the JSON does not carry the
 * other fields.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.JsonUtil;
import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

public class Charger implements Model {
    /**
     * Copied from the setMaxCurrent capability; false when that key is absent.
     */
    private final boolean canSetMaxCurrent;

    private final String id;

    private final String vendor;

    /**
     * Null when lastSeen is absent or JSON null.
     */
    private final Date lastSeen;

    private final boolean reachable;

    private final VehicleInformation information;

    private final ChargeState chargeState;

    /**
     * Set from the startCharging and stopCharging capabilities; false when the key is absent.
     */
    private final boolean canStartCharging;

    private final boolean canStopCharging;

    private final List<Capability> capabilities;

    /**
     * The only non-final field; equals and hashCode include it.
     */
    private String locationId;

    /**
     * Throws JSONException when id, vendor, isReachable, chargeState, information or capabilities
     * is missing or has the wrong type, including failures inside the nested constructors.
     */
    public Charger(JSONObject jSONObject) throws JSONException {
        boolean canSetMaxCurrent = false;
        this.id = jSONObject.getString("id");
        this.vendor = jSONObject.getString("vendor");
        this.lastSeen = parseDate(jSONObject, "lastSeen");
        this.reachable = jSONObject.getBoolean("isReachable");
        this.locationId = JsonUtil.getStringOrNull(jSONObject, "locationId");
        this.chargeState = new ChargeState(jSONObject.getJSONObject("chargeState"));
        this.information = new VehicleInformation(jSONObject.getJSONObject("information"));
        JSONObject capabilitiesObject = jSONObject.getJSONObject("capabilities");
        boolean canStartCharging = false;
        boolean canStopCharging = false;
        // The list keeps the iteration order of keys(), and equals compares the two lists in
        // order.
        Iterator<String> capabilityIterator = capabilitiesObject.keys();
        List<Capability> list = new ArrayList<>();
        while (capabilityIterator.hasNext()) {
            String capabilityName = capabilityIterator.next();
            // Each capability value must be an object with isCapable and interventionIds; one bad
            // entry makes the whole charger fail.
            Capability capability = new Capability(capabilityName, capabilitiesObject.getJSONObject(capabilityName));
            // For capabilities {"startCharging": {"isCapable": true, ...}, "other": {...}},
            // canStartCharging becomes true, canStopCharging and canSetMaxCurrent stay false, and
            // the list holds two entries.
            switch (capabilityName) {
                case "startCharging":
                    canStartCharging = capability.isCapable();
                    break;
                case "stopCharging":
                    canStopCharging = capability.isCapable();
                    break;
                case "setMaxCurrent":
                    canSetMaxCurrent = capability.isCapable();
                    break;
                default:
                    break;
            }
            list.add(capability);
        }
        this.canStartCharging = canStartCharging;
        this.canStopCharging = canStopCharging;
        this.canSetMaxCurrent = canSetMaxCurrent;
        this.capabilities = list;
    }

    /**
     * Returns null for null or empty input; the two catch blocks log different messages depending
     * on whether the text was not JSON or the object did not match.
     */
    public static Charger parse(String json) {
        if (TextUtils.isEmpty(json))
            return null;
		JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(json);
            try {
                return new Charger(jSONObject);
            } catch (JSONException e) {
                Logger2.logError("Failed to parse EnodeChargerModel from JSON!", e);
                return null;
            }
        } catch (JSONException e) {
            Logger2.logError("Failed to parse JSONObject from String!", e);
            return null;
        }
    }

    /**
     * Shared with ChargeState; null when the key is absent or JSON null, otherwise the string goes
     * to EnodeDates.parseDateTime.
     */
    private static Date parseDate(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            String str = jsonObject.getString(key);
            return EnodeDates.parseDateTime(str);
        }
        return null;
    }

    public boolean canSetMaxCurrent() {
        return this.canSetMaxCurrent;
    }

    public boolean canStartCharging() {
        return this.canStartCharging;
    }

    public boolean canStopCharging() {
        return this.canStopCharging;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        Charger other = (Charger) object;
        // Compares every field, including the derived capability flags and the capability list.
        return !(this.reachable != other.reachable || !Objects.equals(this.id, other.id) || !Objects
				.equals(this.vendor, other.vendor) || !Objects.equals(this.lastSeen, other.lastSeen) ||
				!Objects.equals(this.locationId, other.locationId) || !Objects
				.equals(this.chargeState, other.chargeState) || !Objects.equals(this.information, other.information)
				|| !Boolean.valueOf(this.canStartCharging).equals(Boolean.valueOf(other.canStartCharging))
				|| !Boolean.valueOf(this.canStopCharging).equals(Boolean.valueOf(other.canStopCharging)) ||
				!Boolean.valueOf(this.canSetMaxCurrent).equals(Boolean.valueOf(other.canSetMaxCurrent))
				|| !Objects.equals(this.capabilities, other.capabilities));
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Capability> getCapabilities() {
        return this.capabilities;
    }

    public ChargeState getChargeState() {
        return this.chargeState;
    }

    public String getId() {
        return this.id;
    }

    public VehicleInformation getInformation() {
        return this.information;
    }

    public String getLocationId() {
        return this.locationId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.id, this.vendor, this.lastSeen, Boolean.valueOf(this.reachable), this.locationId, this.chargeState, this.information, Boolean.valueOf(this.canStartCharging), Boolean
				.valueOf(this.canStopCharging), Boolean.valueOf(this.canSetMaxCurrent), this.capabilities});
    }

    public boolean isReachable() {
        return this.reachable;
    }

    /**
     * locationId feeds equals and hashCode, so changing it on a charger held in a hash-based
     * collection breaks later lookups.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * org.json's put drops the key when the value is null, so a charger with no location produces
     * an empty object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("locationId", getLocationId());
        return jSONObject;
    }

    public static class Capability {
         private final String id;

         private final List<String> interventionIds;

         private final boolean capable;

         /**
          * interventionIds is required and must be an array; a missing key throws.
          */
         Capability(String str, JSONObject jSONObject) throws JSONException {
            this.id = str;
            this.capable = jSONObject.getBoolean("isCapable");
            JSONArray jSONArray = jSONObject.getJSONArray("interventionIds");
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < jSONArray.length(); i++)
                arrayList.add(jSONArray.getString(i));
            this.interventionIds = arrayList;
        }

        public List<String> getInterventionIds() {
            return this.interventionIds;
        }

        public boolean isCapable() {
            return this.capable;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || getClass() != other.getClass())
                return false;
			Capability capability = (Capability) other;
            return !(this.capable != capability.capable || !Objects.equals(this.id, capability.id) ||

					!Objects.equals(this.interventionIds, capability.interventionIds));
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{this.id, this.interventionIds, Boolean.valueOf(this.capable)});
        }
    }

    public static class ChargeState {
        private final boolean pluggedIn;

        private final boolean charging;

        private final String powerDeliveryState;

        private final float chargeRate;

        private final Date lastUpdated;

        private final int maxCurrent;

        /**
         * Only powerDeliveryState is required. For {"powerDeliveryState": "X"}, pluggedIn and
         * charging are false, chargeRate is -1.0, maxCurrent is -1 and lastUpdated is null.
         */
        ChargeState(JSONObject jSONObject) throws JSONException {
            this.pluggedIn = jSONObject.optBoolean("isPluggedIn", false);
            this.charging = jSONObject.optBoolean("isCharging", false);
            this.powerDeliveryState = jSONObject.getString("powerDeliveryState");
            this.chargeRate = (float) jSONObject.optDouble("chargeRate", -1.0D);
            this.lastUpdated = Charger.parseDate(jSONObject, "lastUpdated");
            this.maxCurrent = jSONObject.optInt("maxCurrent", -1);
        }

        public float getChargeRate() {
            return this.chargeRate;
        }

        public int getMaxCurrent() {
            return this.maxCurrent;
        }

        public String getPowerDeliveryState() {
            return this.powerDeliveryState;
        }

        public boolean isCharging() {
            return this.charging;
        }

        public boolean isPluggedIn() {
            return this.pluggedIn;
        }

        /**
         * @return Whether charging can be started or stopped: a vehicle is plugged in.
         */
        public boolean isControllable() {
            return this.pluggedIn;
        }

        @Override
        public boolean equals(Object other) {

			if (this == other)
                return true;
            if (other == null || getClass() != other.getClass())
                return false;
            ChargeState chargeState = (ChargeState) other;
            // Float.compare matches the Float.valueOf used in hashCode: NaN equals NaN, while 0.0
            // and -0.0 differ.
            return !(this.pluggedIn != chargeState.pluggedIn || this.charging != chargeState.charging ||

					Float.compare(chargeState.chargeRate, this.chargeRate) != 0 || this.maxCurrent != chargeState.maxCurrent ||

					!Objects.equals(this.powerDeliveryState, chargeState.powerDeliveryState) || !Objects
					.equals(this.lastUpdated, chargeState.lastUpdated));
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{Boolean.valueOf(this.pluggedIn), Boolean
					.valueOf(this.charging), this.powerDeliveryState, Float
					.valueOf(this.chargeRate), this.lastUpdated, Integer.valueOf(this.maxCurrent)});
        }
    }

    public static class VehicleInformation {
        private final String brand;

        private final String model;

        private final int year;

        /**
         * brand and model are required and throw when missing; year is -1 when absent.
         */
        VehicleInformation(JSONObject jSONObject) throws JSONException {
            this.brand = jSONObject.getString("brand");
            this.model = jSONObject.getString("model");
            this.year = jSONObject.optInt("year", -1);
        }

        public String getBrand() {
            return this.brand;
        }

        public String getModel() {
            return this.model;
        }

        public int getYear() {
            return this.year;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || getClass() != other.getClass())
                return false;
            VehicleInformation vehicleInformation = (VehicleInformation) other;
            return !(this.year != vehicleInformation.year || !Objects.equals(this.brand, vehicleInformation.brand) ||
					!Objects.equals(this.model, vehicleInformation.model));
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{this.brand, this.model, Integer.valueOf(this.year)});
        }
    }
}
