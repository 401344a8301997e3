/*
 * Immutable latitude, longitude and optional zoom that converts to and from geo URIs, builds a web
 * map query URI, and travels through an Android Parcel. Coordinates are printed and parsed with a
 * US-locale pattern, so text always uses a dot separator. Both URIs are built on first request and
 * cached, and a point parsed from a geo URI returns that same URI. A zoom of zero or below means
 * none and is left out of generated URIs.
 */
package app.geo;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class GeoPoint implements Parcelable {

	private final double latitude;
	private final double longitude;
	private final float zoom;

	private Uri geoUri;
	private Uri mapsUri;
	private String mapsTitle;

	/**
	 * At most five fraction digits and no forced integer digit: 12.3456789 formats as 12.34568,
	 * and 0.5 formats as .5.
	 */
	private final DecimalFormat coordinateFormat = new DecimalFormat("###.#####", new DecimalFormatSymbols(Locale.US));

	private double parseCoordinate(String coordinate) throws ParseException {
		// DecimalFormat.parse reads from the start of the text and may stop early. It throws
		// ParseException only when nothing at all parses.
		return coordinateFormat.parse(coordinate).doubleValue();
	}

	private String formatCoordinate(double coordinate) {
		return coordinateFormat.format(coordinate);
	}

	public GeoPoint(double latitude, double longitude) {
		this(latitude, longitude, 0f);
	}

	public GeoPoint(double latitude, double longitude, float zoom) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
	}

	public GeoPoint(Uri geoUri) {
		this(geoUri, 0);
	}

	public GeoPoint(Uri geoUri, float defaultZoom) {
		this.geoUri = geoUri;
		String scheme = geoUri.getScheme();
		if (!scheme.equals("geo")) {
			throw new IllegalArgumentException("Uri should have scheme 'geo', not '" + scheme + "'");
		}
		String ssp = geoUri.getSchemeSpecificPart();
		// Example: geo:12.5,-3.25?z=10 gives the part 12.5,-3.25?z=10, which splits into extra
		// z=10 and coordinates 12.5,-3.25.
		int questionMark = ssp.indexOf('?');
		String extra;
		if (questionMark >= 0) {
			extra = ssp.substring(questionMark + 1);
			ssp = ssp.substring(0, questionMark);
		} else {
			extra = null;
		}
		int comma = ssp.indexOf(',');
		// Rejects a missing comma and an empty latitude. In the example the comma is at index 4,
		// which yields 12.5 and -3.25.
		if (comma <= 0) {
			throw new IllegalArgumentException("Uri contains invalid coordinates '" + ssp + "'");
		}
		try {
			latitude = parseCoordinate(ssp.substring(0, comma));
			longitude = parseCoordinate(ssp.substring(comma + 1));
		} catch (ParseException exception) {
			throw new IllegalArgumentException("Could not parse coordinate", exception);
		}

		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
		// Without this, the sanitizer drops z because it was never registered.
		sanitizer.setAllowUnregisteredParamaters(true);
		if (extra != null) {
			sanitizer.parseQuery(extra);
		}
		String zParam = sanitizer.getValue("z");
		// A missing z falls back to defaultZoom; a non-numeric z throws NumberFormatException from
		// here.
		zoom = zParam == null ? defaultZoom : Float.parseFloat(zParam);
	}

	public Uri toGeoUri() {
		if (geoUri == null) {
			Uri.Builder builder = new Uri.Builder();
			// Latitude 12.5, longitude -3.25 and zoom 10 build geo:12.5,-3.25?z=10.0, because the
			// float prints with .0.
			builder
					.scheme("geo")
					.encodedOpaquePart(
							formatCoordinate(latitude) + "," + formatCoordinate(longitude) + (zoom > 0 ? "?z=" + zoom : "")
					);
			geoUri = builder.build();
		}
		return geoUri;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Uri toMapsUri(String title) {
		if (mapsUri == null || !TextUtils.equals(title, mapsTitle)) {
			// The query reads loc: 12.5,-3.25, followed by (title) when a title is given. z is
			// added only for a positive zoom.
			StringBuilder accum = new StringBuilder();
			accum.append("loc: ");
			accum.append(formatCoordinate(latitude));
			accum.append(",");
			accum.append(formatCoordinate(longitude));
			if (title != null) {
				accum.append(" (");
				accum.append(title);
				accum.append(')');
			}

			Uri.Builder builder = new Uri.Builder();
			builder.scheme("http").encodedAuthority("maps.google.com").appendQueryParameter("q", accum.toString());

			if (zoom > 0) {
				builder.appendQueryParameter("z", String.valueOf(zoom));
			}
			mapsUri = builder.build();
			mapsTitle = title;
		}
		return mapsUri;
	}

	public float getZoom() {
		return zoom;
	}

	@Override
	public String toString() {
		return formatCoordinate(latitude) + "," + formatCoordinate(longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeFloat(zoom);
	}

	public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
		@Override
		public GeoPoint createFromParcel(Parcel parcel) {
			return new GeoPoint(parcel);
		}

		@Override
		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};

	private GeoPoint(Parcel in) {
		// Java evaluates arguments left to right, so these reads match the write order: latitude,
		// longitude, zoom.
		this(in.readDouble(), in.readDouble(), in.readFloat());
	}

}
