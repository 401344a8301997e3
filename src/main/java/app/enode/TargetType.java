/*
 * Lists device kinds with their lowercase wire values, turns such strings back into constants, and
 * builds the JSON array of permission scope strings to request for each kind. UNKNOWN covers any
 * unrecognised input.
 */
package app.enode;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;

import logging.Logger2;

public enum TargetType {
    VEHICLE("vehicle"),
    CHARGER("charger"),
    HVAC("hvac"),
    INVERTER("inverter"),
    BATTERY("battery"),
    METER("meter"),
    UNKNOWN("");

    /**
     * Cached once, because values() returns a new copy on every call.
     */
    private static final TargetType[] VALUES = TargetType.values();
    private final String value;

    TargetType(String s) {
        this.value = s;
    }

    /**
     * Compares exactly and case-sensitively, so "charger" gives CHARGER, but "Charger" or null
     * gives UNKNOWN.
     */
    public static TargetType fromValue(String vendorValue) {
        if (TextUtils.isEmpty(vendorValue)) {
            return UNKNOWN;
        }
        for (TargetType targetType : VALUES) {
            if (!vendorValue.equals(targetType.getValue())) continue;
            return targetType;
        }
        return UNKNOWN;
    }

    public String getValue() {
        return this.value;
    }

    public JSONArray getScopes() {
        // Built anew on each call, so a caller can append to it without affecting other callers.
        JSONArray scopes = new JSONArray();
        switch (this) {
            case VEHICLE: {
                // A vehicle gets three scopes: charging control, data read and location read.
                scopes.put("vehicle:control:charging");
                scopes.put("vehicle:read:data");
                scopes.put("vehicle:read:location");
                break;
            }
            case CHARGER: {
                scopes.put("charger:read:data");
                scopes.put("charger:control:charging");
                break;
            }
            case HVAC: {
                scopes.put("hvac:control:mode");
                scopes.put("hvac:read:data");
                break;
            }
            case INVERTER: {
                scopes.put("inverter:read:data");
                scopes.put("inverter:read:location");
                break;
            }
            case BATTERY: {
                scopes.put("battery:control:operation_mode");
                scopes.put("battery:read:location");
                break;
            }
            case METER: {
                scopes.put("meter:read:data");
                scopes.put("meter:read:location");
                break;
            }
            // Only UNKNOWN reaches this branch; it logs a warning and returns an empty array.
            default: {
                Logger2.warning(String.format(Locale.US,
                        "Unhandled EnodeVendorType '%s', not adding scopes!", this));
                break;
            }
        }
        return scopes;
    }
}
