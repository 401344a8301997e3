/*
 * Represents a charging schedule: an enabled flag, a default charge decision, a list of Rule
 * entries, and the target and location it applies to. An instance is built either from JSON by
 * parse or by hand through the no-arg constructor and setters. toJson writes it back in the same
 * key layout, except that "id" is not written. Rule parses and writes one time window: optional
 * hour-minute bounds, optional timestamps and optional weekdays, plus whether to charge in that
 * window.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.JsonUtil;
import app.enode.TargetType;
import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

@SuppressWarnings("java:S116")
public class ScheduleModel implements Model
{
    private boolean enabled;
    private boolean defaultShouldCharge;
    /**
     * This is a raw List. The constructor fills it with Rule objects and toJson casts each element
     * back to Rule, so setRules must be given only Rules.
     */
    private List rules;
    private String targetId;
    private TargetType targetType;
    private String locationId;
    private String id;

    public ScheduleModel()
    {
    }

    /**
     * Returns null for empty input, for text that is not an object, or for an object missing a
     * required key. A malformed rule inside a valid object is logged and skipped instead.
     */
    public static ScheduleModel parse(String sJson)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONObject jo = new JSONObject(sJson);

            try
            {
                return new ScheduleModel(jo);
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse EnodeScheduleModel from JSONObject!", ex);
            }
        }
        catch (JSONException ex)
        {
            Logger2.d("Failed to parse JSONObject from String!", ex);
        }
        return null;
    }

    public String getId()
    {
        return id;
    }

    public List getRules()
    {
        return rules;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setDefaultShouldCharge(boolean defaultShouldCharge)
    {
        this.defaultShouldCharge = defaultShouldCharge;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ScheduleModel that = (ScheduleModel) o;
        return enabled == that.enabled && defaultShouldCharge == that.defaultShouldCharge && Objects.equals(rules, that.rules) && Objects.equals(targetId, that.targetId)
                && targetType == that.targetType && Objects.equals(locationId, that.locationId) && Objects.equals(id, that.id);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setRules(List rules)
    {
        this.rules = rules;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, defaultShouldCharge, rules, targetId, targetType, locationId, id);
    }

    public void setTargetType(TargetType targetType)
    {
        this.targetType = targetType;
    }

    /**
     * targetType must be set before calling this, because its value is read unconditionally. A
     * null targetId is dropped from the output by put.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put("isEnabled", enabled);
        jo.put("defaultShouldCharge", defaultShouldCharge);

        // The "rules" key is omitted entirely when rules is null; an empty list is written as [].
        if (rules != null)
        {
            JSONArray ja = new JSONArray();

            for (Rule r : (List<Rule>) rules)
            {
                ja.put(r.toJson());
            }
            jo.put("rules", ja);
        }
        jo.put("targetId", targetId);
        jo.put("targetType", targetType.getValue());
        // An empty or null locationId is written as JSON null, so "chargingLocationId" is always
        // present in the output.
        jo.put("chargingLocationId", TextUtils.isEmpty(locationId) ? JSONObject.NULL : locationId);

        return jo;
    }

    @Override
    public String toString()
    {
        return "EnodeScheduleModel{" + "enabled=" + enabled + ", defaultShouldCharge=" + defaultShouldCharge + ", rules=" + rules + ", targetId='" + targetId + '\'' + ", targetType="
                + targetType + ", chargingLocationId='" + locationId + '\'' + ", id='" + id + '\'' + '}';
    }

    /**
     * The required keys are isEnabled, defaultShouldCharge, rules, targetId, targetType and id; a
     * missing one throws. The target type string is mapped through TargetType.fromValue.
     */
    public ScheduleModel(final JSONObject jo) throws JSONException
    {
        enabled = jo.getBoolean("isEnabled");
        defaultShouldCharge = jo.getBoolean("defaultShouldCharge");
        JSONArray ja = jo.getJSONArray("rules");

        rules = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++)
        {
            try
            {
                // A rule that fails is logged and dropped, so a schedule with one bad rule out of
                // three still parses with two rules.
                rules.add(new Rule(ja.getJSONObject(i)));
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse Rule from JSONObject!", ex);
            }
        }
        targetId = jo.getString("targetId");
        targetType = TargetType.fromValue(jo.getString("targetType"));
        locationId = JsonUtil.getStringOrNull(jo, "chargingLocationId");
        id = jo.getString("id");
    }

    /**
     * Times are held both as "from"/"to" text and as timestamps. The Date setters store only the
     * text form produced by EnodeDates.formatTime, leaving the timestamp fields unchanged.
     */
    public static class Rule
    {
        private String from;
        private String to;
        private Date toTimestamp;
        private Date fromTimestamp;
        private int[] weekdays;
        private boolean shouldCharge;

        public Rule()
        {
        }

        public String getFrom()
        {
            return from;
        }

        public String getTo()
        {
            return to;
        }

        public int[] getWeekdays()
        {
            return weekdays;
        }

        public boolean isShouldCharge()
        {
            return shouldCharge;
        }

        public void setFrom(String from)
        {
            this.from = from;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Rule rule = (Rule) o;
            return shouldCharge == rule.shouldCharge && Objects.equals(from, rule.from) && Objects.equals(to, rule.to) && Objects.equals(toTimestamp, rule.toTimestamp)
                    && Objects.equals(fromTimestamp, rule.fromTimestamp) && Arrays.equals(weekdays, rule.weekdays);
        }

        /**
         * Converts the Date to text with EnodeDates.formatTime, then stores it through
         * setFrom(String).
         */
        public void setFrom(Date date)
        {
            setFrom(EnodeDates.formatTime(date));
        }

        public void setShouldCharge(boolean shouldCharge)
        {
            this.shouldCharge = shouldCharge;
        }

        public void setTo(String to)
        {
            this.to = to;
        }

        @Override
        public int hashCode()
        {
            // weekdays is hashed separately with Arrays.hashCode because Objects.hash would use
            // the array's identity hash. That would make hashCode disagree with the Arrays.equals
            // check in equals.
            int result = Objects.hash(from, to, toTimestamp, fromTimestamp, shouldCharge);
            result = 31 * result + Arrays.hashCode(weekdays);
            return result;
        }

        public void setTo(Date date)
        {
            setTo(EnodeDates.formatTime(date));
        }

        public void setWeekdays(int[] weekdays)
        {
            this.weekdays = weekdays;
        }

        /**
         * Writes only the parts that have content. from and to go into a nested "hourMinute"
         * object, which is itself omitted when both are empty. For example, from "22:00" with an
         * empty to gives "hourMinute":{"from":"22:00"}. Timestamps are formatted with
         * EnodeDates.formatDateTime and skipped when that yields empty text.
         */
        public JSONObject toJson() throws JSONException
        {
            JSONObject jo = new JSONObject();
            JSONObject timeInterval = new JSONObject();

            if (!TextUtils.isEmpty(from))
                timeInterval.put("from", from);

            if (!TextUtils.isEmpty(to))
                timeInterval.put("to", to);

            if (timeInterval.length() > 0)
                jo.put("hourMinute", timeInterval);

            final String sFrom = EnodeDates.formatDateTime(fromTimestamp);
            if (!TextUtils.isEmpty(sFrom))
                jo.put("fromTimestamp", sFrom);

            final String sTo = EnodeDates.formatDateTime(toTimestamp);
            if (!TextUtils.isEmpty(sTo))
                jo.put("toTimestamp", sTo);

            if (weekdays != null)
            {
                JSONArray ja = new JSONArray();
                // Each weekday int is copied in order; an empty array is still written as [].
                for (int i = 0; i < weekdays.length; i++)
                    ja.put(weekdays[i]);

                jo.put("weekdays", ja);
            }
            jo.put("shouldCharge", shouldCharge);

            return jo;
        }

        /**
         * Every key is optional, but a non-integer entry in "weekdays" throws through getInt.
         * Without "hourMinute", from and to stay null; with it, a missing bound becomes an empty
         * string through optString. shouldCharge defaults to false.
         */
        Rule(final JSONObject jo) throws JSONException
        {
            final JSONObject timeInterval = jo.optJSONObject("hourMinute");
            if (timeInterval != null)
            {
                from = timeInterval.optString("from");
                to = timeInterval.optString("to");
            }
            toTimestamp = EnodeDates.parseDateTime(jo.optString("toTimestamp"));
            fromTimestamp = EnodeDates.parseDateTime(jo.optString("fromTimestamp"));

            JSONArray ja = jo.optJSONArray("weekdays");
            if (ja != null)
            {
                weekdays = new int[ja.length()];
                for (int i = 0; i < weekdays.length; i++)
                    weekdays[i] = ja.getInt(i);
            }
            shouldCharge = jo.optBoolean("shouldCharge");
        }
    }
}
