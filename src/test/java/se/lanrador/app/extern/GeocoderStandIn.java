package se.lanrador.app.extern;

import android.location.Address;
import android.location.Geocoder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoding service (none under Robolectric; Robolectric's own shadow
 * leaves the synchronous lookup the app uses unanswered): an address is found where the backend
 * stand-in's data file places the facility of that address (or where a test has moved it), any
 * other address is not found.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn
{
    /** address -> {latitude, longitude} that a test gives instead of the data file's */
    static final Map<String, double[]> moved = new HashMap<>();

    @Implementation
    protected static boolean isPresent()
    {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws Exception
    {
        JSONArray facilities = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")),
                StandardCharsets.UTF_8)).getJSONObject("energy").getJSONArray("facilities");
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < facilities.length() && found.size() < maxResults; i++) {
            JSONObject facility = facilities.getJSONObject(i);
            if (facility.getString("address").equalsIgnoreCase(name)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, name);
                double[] at = moved.getOrDefault(name, new double[] { facility.getDouble("latitude"), facility.getDouble("longitude") });
                address.setLatitude(at[0]);
                address.setLongitude(at[1]);
                found.add(address);
            }
        }
        return found;
    }
}
