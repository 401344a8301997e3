/*
 * Describes a charging location with an id, a user, a name, coordinates and a time zone, readable
 * from JSON and writable back to JSON. fromJson needs every key present. toJson writes only the
 * name, coordinates and time zone, so id and userId do not round-trip. The no-arg constructor and
 * setters let callers build an instance by hand before calling toJson.
 */
package enode.charger;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

@SuppressWarnings("unused")
public class LocationModel implements Model
{
    /**
     * The fields are mutable and equals and hashCode read all of them. Changing a field of an
     * instance used as a hash key therefore changes its hash.
     */
    private String id;
    private String userId;
    private String name;
    private double latitude, longitude;
    private String timezoneName;

    public LocationModel()
    {
    }

    /**
     * Returns null for null or empty text, for text that is not a JSON object, and for an object
     * missing any required key. The two failure kinds are logged with different messages.
     */
    public static LocationModel fromJson(final String sJson)
    {
        if (TextUtils.isEmpty(sJson))
            return null;

        try
        {
            JSONObject o = new JSONObject(sJson);

            try
            {
                return new LocationModel(o);
            }
            catch (JSONException ex)
            {
                Logger2.d("Failed to parse EnodeLocationModel from JSONObject!", ex);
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

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LocationModel that = (LocationModel) o;

        // Double.compare makes NaN coordinates equal to each other and separates 0.0 from -0.0,
        // consistent with the boxed values hashed in hashCode.
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0 && Objects.equals(id, that.id) && Objects.equals(userId, that.userId)
                && Objects.equals(name, that.name) && Objects.equals(timezoneName, that.timezoneName);
    }

    public String getTimezoneName()
    {
        return timezoneName;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, userId, name, latitude, longitude, timezoneName);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTimezoneName(String timezoneName)
    {
        this.timezoneName = timezoneName;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * id and userId are not written. With org.json, putting a null name or timezoneName removes
     * that key, and a NaN or infinite coordinate makes put throw JSONException.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put("name", getName());
        jo.put("latitude", getLatitude());
        jo.put("longitude", getLongitude());
        jo.put("timezoneName", timezoneName);

        return jo;
    }

    /**
     * Every key is required: getString and getDouble throw JSONException when a key is absent, so
     * a partial object yields no model. getString also accepts non-string values by converting
     * them to text.
     */
    public LocationModel(final JSONObject jo) throws JSONException
    {
        id = jo.getString("id");
        userId = jo.getString("userId");
        name = jo.getString("name");
        latitude = jo.getDouble("latitude");
        longitude = jo.getDouble("longitude");
        timezoneName = jo.getString("timezoneName");
    }
}
