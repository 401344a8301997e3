/*
 * Reads string values from a JSONObject, giving null for an absent or JSON-null key instead of
 * throwing, with a variant that also trims surrounding whitespace.
 */
package app.media;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil
{
    public static String getStringOrNull(JSONObject jsonObject, String key)
        throws JSONException
    {
        String value = null;
        // isNull is true for both missing keys and explicit nulls, so getString runs only when a
        // value is present.
        if ( !jsonObject.isNull(key) ) {
            value = jsonObject.getString(key);
        }
        return value;
    }

    public static String getTrimmedString(JSONObject jsonObject, String key)
        throws JSONException
    {
        String value = getStringOrNull(jsonObject, key);
        if ( value == null )
            return null;
        return value.trim();
    }
}
