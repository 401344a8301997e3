/*
 * Parses one page of a paged JSON response: a "data" array whose elements become T through a
 * caller-supplied ItemParser, plus "before" and "after" cursors read from a nested "pagination"
 * object. parse returns null for empty input or for a failure outside item parsing. A single item
 * that fails is logged and left out of the page.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.JsonUtil;
import logging.Logger2;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PaginationModel<T> implements Model
{
    private final List<T> data;
    private final String before;
    private final String after;

    // The jo parameter is reassigned to the nested "pagination" object after the loop, so "data"
    // must be read first. A missing "data" array or "pagination" object throws, while item
    // failures do not.
    PaginationModel(JSONObject jo, final ItemParser<T> ip) throws JSONException
    {
        JSONArray ja = jo.getJSONArray("data");
        data = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++)
        {
            try
            {
                // An element that is not an object, or one that parseItem rejects with
                // JSONException, is skipped. A parser that returns null adds a null entry to the
                // list.
                data.add(ip.parseItem(ja.getJSONObject(i)));
            }
            catch (JSONException ex)
            {
                Logger2.d("Could not create data item from JSONObject!", ex);
            }
        }
        jo = jo.getJSONObject("pagination");
        before = JsonUtil.getStringOrNull(jo, "before");
        after = JsonUtil.getStringOrNull(jo, "after");
    }

    // ip is passed through unchecked, so a null parser only fails, with NullPointerException, when
    // the array has at least one element. The JSONException handlers do not catch that exception.
    public static <T> PaginationModel<T> parse(final String sJson, final ItemParser<T> ip)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONObject jo = new JSONObject(sJson);

            try
            {
                return new PaginationModel<>(jo, ip);
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse EnodePaginationModel from JSONObject!", ex);
            }
        }
        catch (JSONException ex)
        {
            Logger2.d("Failed to parse JSONObject from String!", ex);
        }
        return null;
    }

    public List<T> getData()
    {
        return data;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PaginationModel that = (PaginationModel) o;
        return Objects.equals(data, that.data) && Objects.equals(before, that.before) && Objects.equals(after, that.after);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(data, before, after);
    }

    @Override
    public String toString()
    {
        return "EnodePaginationModel{" + "data=" + data + ", before='" + before + '\'' + ", after='" + after + '\'' + '}';
    }

    // Turns one array element into a T; throwing JSONException drops just that element.
    public interface ItemParser<T>
    {
        T parseItem(JSONObject jo) throws JSONException;
    }
}
