/*
 * Reads a charger's smart charging status from JSON: charger and user ids, an overall state, and a
 * list of charging intervals, each with a status and start and end times. State and interval
 * status strings are mapped to enums that fall back to UNKNOWN for empty or unrecognised text. The
 * interval loop has no per-item catch, so one malformed interval makes the whole parse return
 * null.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class SmartChargingStatusModel implements Model
{
    private final String chargerId;
    private final String userId;
    private final ChargingState state;
    // This raw List holds ChargingInterval objects and is wrapped as unmodifiable, so callers of
    // getChargingIntervals cannot add or remove intervals.
    private final List chargingIntervals;

    // Enum values() returns a fresh array on every call, so the fromValue loops reuse these cached
    // copies.
    private final static ChargingState[] chargingStates = ChargingState.values();
    private final static IntervalStatus[] intervalStatuses = IntervalStatus.values();

    public SmartChargingStatusModel(final JSONObject jo) throws JSONException
    {
        chargerId = jo.getString("chargerId");
        userId = jo.getString("userId");
        state = ChargingState.fromValue(jo.getString("state"));

        JSONArray ja = jo.getJSONArray("chargingIntervals");
        List intervals = new ArrayList();
        for (int i = 0; i < ja.length(); i++)
            intervals.add(new ChargingInterval(ja.getJSONObject(i)));

        chargingIntervals = Collections.unmodifiableList(intervals);
    }

    public static SmartChargingStatusModel parse(String sJson)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONObject jo = new JSONObject(sJson);

            try
            {
                return new SmartChargingStatusModel(jo);
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse EnodeSmartChargingStatusModel from JSONObject!", ex);
            }
        }
        catch (JSONException ex)
        {
            Logger2.d("Failed to parse JSONObject from String!", ex);
        }
        return null;
    }

    public List<ChargingInterval> getChargingIntervals()
    {
        return chargingIntervals;
    }

    public ChargingState getState()
    {
        return state;
    }

    public static class ChargingInterval
    {
        private final IntervalStatus status;
        private final Date startTime;
        private final Date endTime;

        ChargingInterval(final JSONObject jo) throws JSONException
        {
            // Unrecognised status text yields UNKNOWN rather than an exception, but a missing
            // "status", "startTime" or "endTime" key still throws.
            status = IntervalStatus.fromValue(jo.getString("status"));
            startTime = EnodeDates.parseDateTime(jo.getString("startTime"));
            endTime = EnodeDates.parseDateTime(jo.getString("endTime"));
        }

        public Date getEndTime()
        {
            return endTime;
        }

        public Date getStartTime()
        {
            return startTime;
        }

        public IntervalStatus getStatus()
        {
            return status;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ChargingInterval that = (ChargingInterval) o;
            return status == that.status && Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(status, startTime, endTime);
        }
    }

    public enum IntervalStatus
    {
        IN_PROGRESS("IN_PROGRESS"),
        COMPLETED("COMPLETED"),
        PLANNED("PLANNED"),
        UNKNOWN("");

        private final String label;

        IntervalStatus(String label)
        {
            this.label = label;
        }

        /**
         * Null or empty input, and any text matching no constant, give UNKNOWN. Matching is exact
         * and case-sensitive, so "planned" maps to UNKNOWN. UNKNOWN's empty label is never matched
         * in the loop, because the empty check returns first.
         */
        public static IntervalStatus fromValue(final String value)
        {
            if (TextUtils.isEmpty(value))
                return UNKNOWN;

            for (IntervalStatus m : intervalStatuses)
                if (value.equals(m.getValue()))
                    return m;

            return UNKNOWN;
        }

        public String getValue()
        {
            return label;
        }
    }

    public enum ChargingState
    {
        DISABLED("DISABLED"),
        CHARGER_NOT_REACHABLE("CHARGER_NOT_REACHABLE"),
        VEHICLE_NOT_PLUGGED_IN("VEHICLE_NOT_PLUGGED_IN"),
        CHARGING_PAUSED("CHARGING_PAUSED"),
        CHARGING("CHARGING"),
        AWAITING_PRICES("AWAITING_PRICES"),
        UNKNOWN("");

        private final String value;

        ChargingState(String value)
        {
            this.value = value;
        }

        /**
         * Works the same way as IntervalStatus.fromValue: "CHARGING" maps to CHARGING, while
         * "charging" or "PAUSED" map to UNKNOWN.
         */
        public static ChargingState fromValue(final String value)
        {
            if (TextUtils.isEmpty(value))
                return UNKNOWN;

            for (ChargingState cs : chargingStates)
                if (value.equals(cs.getValue()))
                    return cs;

            return UNKNOWN;
        }

        public String getValue()
        {
            return value;
        }
    }
}
