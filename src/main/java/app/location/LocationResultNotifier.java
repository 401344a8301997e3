/*
 * Holds one LocationResult. When a is called, it casts whatever listener it gets to
 * LocationObserver and calls onLocationResult, so a listener of any other type throws
 * ClassCastException. b does nothing.
 */
package app.location;

import app.locationapi.LocationObserver;

import com.google.android.gms.common.api.internal.c_2;
import com.google.android.gms.location.LocationResult;

/**
 * A notifier that passes a {@link LocationResult} to a {@link LocationObserver}.
 */
final class LocationResultNotifier implements c_2.b_2 {
	final LocationResult result;

	LocationResultNotifier(LocationClient client, LocationResult result) {
		this.result = result;
	}

	@Override
	public final void b() {
		// Required override
	}

	@Override
	public final void a(Object listener) {
		((LocationObserver) listener).onLocationResult(result);
	}
}
