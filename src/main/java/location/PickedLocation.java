/*
 * The position picked with the location picker (se.evrivik.lib.geo.PickLocation), read from the geo:
 * URI it returns: an app.geo.GeoPoint under the names the send message screen uses.
 */
package location;

import android.net.Uri;
import android.os.Parcel;

import app.geo.GeoPoint;

public class PickedLocation extends GeoPoint {

	public PickedLocation(Uri geoUri) {
		super(geoUri);
	}

	public PickedLocation(double latitude, double longitude, float zoom) {
		super(latitude, longitude, zoom);
	}

	/**
	 * @return The geo: URI of the location.
	 */
	public Uri getUri() {
		return toGeoUri();
	}

	/**
	 * @param title Title shown with the location on the map, or null.
	 * @return A web map address of the location.
	 */
	public Uri getMapUrl(String title) {
		return toMapsUri(title);
	}

	public static final Creator<PickedLocation> CREATOR = new Creator<PickedLocation>() {
		@Override
		public PickedLocation createFromParcel(Parcel parcel) {
			// Same order as GeoPoint.writeToParcel: latitude, longitude, zoom.
			return new PickedLocation(parcel.readDouble(), parcel.readDouble(), parcel.readFloat());
		}

		@Override
		public PickedLocation[] newArray(int size) {
			return new PickedLocation[size];
		}
	};
}
