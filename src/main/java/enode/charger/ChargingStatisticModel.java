/*
 * Holds one immutable set of charging statistics read from JSON: power figures, an energy total,
 * smart and non-smart price figures, a cost total, estimated savings and a date. parseList turns a
 * JSON array string into a list of these, calling the constructor once per element. An element
 * that fails to parse is logged and dropped instead of failing the whole list. Value equality and
 * hashing cover every field.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.enode.EnodeDates;
import logging.Logger2;

@SuppressWarnings({"java:S116", "java:S1192", "unused"})
public class ChargingStatisticModel
{
    // All fields are final and set only in the constructor, so an instance never changes after
    // parsing.
    private final float minKw;
    private final float maxKw;
    private final float meanKw;
    private final float kwhSum;
    private final float minPrice;
    private final float maxPrice;
    private final float meanPrice;
    private final float minNonSmartPrice;
    private final float maxNonSmartPrice;
    private final float meanNonSmartPrice;
    private final float costSum;
    private final float estimatedSavings;
    private final Date date;

    // Reads the nested objects "kw", "price" and "nonSmartPrice", each holding min, max and mean,
    // plus the top-level totals. A missing required key or a non-numeric value throws
    // JSONException, which parseList catches per element. Doubles are narrowed to float, so
    // precision beyond about seven significant digits is lost.
    ChargingStatisticModel(final JSONObject jo) throws JSONException
    {
        JSONObject child = jo.getJSONObject("kw");
        minKw = (float) child.getDouble("min");
        maxKw = (float) child.getDouble("max");
        meanKw = (float) child.getDouble("mean");
        kwhSum = (float) jo.getDouble("kwhSum");
        // child is reassigned for each group, so each block of three reads must stay after its own
        // reassignment.
        child = jo.getJSONObject("price");

        minPrice = (float) child.getDouble("min");
        maxPrice = (float) child.getDouble("max");
        meanPrice = (float) child.getDouble("mean");
        child = jo.getJSONObject("nonSmartPrice");

        minNonSmartPrice = (float) child.getDouble("min");
        maxNonSmartPrice = (float) child.getDouble("max");
        meanNonSmartPrice = (float) child.getDouble("mean");
        costSum = (float) jo.getDouble("costSum");
        // estimatedSavings is the only optional number. When it is absent or not numeric it
        // becomes -1, so callers can tell a missing value from a real zero.
        estimatedSavings = (float) jo.optDouble("estimatedSavings", -1f);
        // "date" is a required string; turning it into a Date is left to EnodeDates.parseDateTime.
        date = EnodeDates.parseDateTime(jo.getString("date"));
    }

    // Returns null for null or empty input and for text that is not a JSON array. Otherwise it
    // returns a list in array order, which may be empty: "[]" gives an empty list.
    public static List<ChargingStatisticModel> parseList(final String sJson)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONArray ja = new JSONArray(sJson);
            List<ChargingStatisticModel> list = new ArrayList<>();

            for (int i = 0; i < ja.length(); i++)
            {
                // The per-element try means one bad entry is skipped. For example, three objects
                // where the second lacks "costSum" yield a list of two.
                try
                {
                    list.add(new ChargingStatisticModel(ja.getJSONObject(i)));
                }
                catch (JSONException ex)
                {
                    Logger2.d("Failed to parse EnodeChargingStatisticModel from JSONObject!", ex);
                }
            }
            return list;
        }
        catch (JSONException ex)
        {
            Logger2.d("Failed to parse JSONArray from String!", ex);
            return null;
        }
    }

    public Date getDate()
    {
        return date;
    }

    public float getMaxKw()
    {
        return maxKw;
    }

    public float getMeanKw()
    {
        return meanKw;
    }

    public float getMinKw()
    {
        return minKw;
    }

    // Float.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0. This
    // matches the boxed Float equality behind Objects.hash in hashCode.
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChargingStatisticModel that = (ChargingStatisticModel) o;
        return Float.compare(that.minKw, minKw) == 0 && Float.compare(that.maxKw, maxKw) == 0 && Float.compare(that.meanKw, meanKw) == 0
                && Float.compare(that.kwhSum, kwhSum) == 0 && Float.compare(that.minPrice, minPrice) == 0 && Float.compare(that.maxPrice, maxPrice) == 0
                && Float.compare(that.meanPrice, meanPrice) == 0 && Float.compare(that.minNonSmartPrice, minNonSmartPrice) == 0 && Float.compare(that.maxNonSmartPrice, maxNonSmartPrice) == 0
                && Float.compare(that.meanNonSmartPrice, meanNonSmartPrice) == 0 && Float.compare(that.costSum, costSum) == 0 && Float.compare(that.estimatedSavings, estimatedSavings) == 0
                && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(minKw, maxKw, meanKw, kwhSum, minPrice, maxPrice, meanPrice, minNonSmartPrice, maxNonSmartPrice, meanNonSmartPrice, costSum, estimatedSavings, date);
    }

    @Override
    public String toString()
    {
        return "EnodeChargingStatisticModel{" + "minKw=" + minKw + ", maxKw=" + maxKw + ", meanKw=" + meanKw + ", kwhSum=" + kwhSum + ", minPrice=" + minPrice + ", maxPrice=" + maxPrice
                + ", meanPrice=" + meanPrice + ", minNonSmartPrice=" + minNonSmartPrice + ", maxNonSmartPrice=" + maxNonSmartPrice + ", meanNonSmartPrice=" + meanNonSmartPrice
                + ", costSum=" + costSum + ", estimatedSavings=" + estimatedSavings + ", date=" + date + '}';
    }
}
