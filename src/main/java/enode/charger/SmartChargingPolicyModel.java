/*
 * Holds a smart charging policy: an enabled flag, a deadline string and a charging duration
 * string. parse reads all three as required keys, and toJson writes the same keys back.
 * setDeadlineTime builds the deadline text from an hour and a minute.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

@SuppressWarnings({"FieldCanBeLocal", "java:S116"})
public class SmartChargingPolicyModel implements Model
{
    private boolean enabled;
    private String deadline;
    private String chargingDuration;

    public SmartChargingPolicyModel()
    {
    }

    // Returns null on empty input, on text that is not an object, or when any of isEnabled,
    // deadline or chargingDuration is missing.
    public static SmartChargingPolicyModel parse(final String sJson)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONObject jo = new JSONObject(sJson);

            try
            {
                return new SmartChargingPolicyModel(jo);
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse EnodeSmartChargingPolicyModel from JSONObject!", ex);
            }
        }
        catch (JSONException ex)
        {
            Logger2.d("Failed to parse JSONObject from String!", ex);
        }
        return null;
    }

    public String getChargingDuration()
    {
        return chargingDuration;
    }

    public String getDeadline()
    {
        return deadline;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setChargingDuration(String chargingDuration)
    {
        this.chargingDuration = chargingDuration;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SmartChargingPolicyModel that = (SmartChargingPolicyModel) o;
        return enabled == that.enabled && Objects.equals(deadline, that.deadline) && Objects.equals(chargingDuration, that.chargingDuration);
    }

    // Each part is padded to two digits: hour 7, minute 5 gives "07:05", and 18, 30 gives "18:30".
    // There is no range check, so 25 and 70 become "25:70", and -3 becomes "0-3" because it is
    // below 10.
    public void setDeadlineTime(final int hour, final int minute)
    {
        final String sHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        final String sMin = minute < 10 ? "0" + minute : String.valueOf(minute);

        setDeadline(String.format(Locale.US, "%s:%s", sHour, sMin));
    }

    public void setDeadline(String deadline)
    {
        this.deadline = deadline;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, deadline, chargingDuration);
    }

    // A null deadline or chargingDuration is dropped by put, so an instance with only setEnabled
    // called yields just "isEnabled".
    public JSONObject toJson() throws JSONException
    {
        JSONObject jo = new JSONObject();

        jo.put("isEnabled", isEnabled());
        jo.put("deadline", getDeadline());
        jo.put("chargingDuration", getChargingDuration());
        return jo;
    }

    // getBoolean accepts a JSON boolean or the strings "true"/"false", and getString converts
    // non-string values to text.
    public SmartChargingPolicyModel(final JSONObject jo) throws JSONException
    {
        enabled = jo.getBoolean("isEnabled");
        deadline = jo.getString("deadline");
        chargingDuration = jo.getString("chargingDuration");
    }
}
