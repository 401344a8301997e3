/*
 * Holds one LocationAvailability. When a is called, it casts the listener it is handed to
 * LocationObserver and calls onLocationAvailability, so a listener of another type throws
 * ClassCastException. b does nothing.
 */
package app.location;

import app.locationapi.LocationObserver;

import com.google.android.gms.common.api.internal.c_2;
import com.google.android.gms.location.LocationAvailability;

/**
 * A notifier that passes a {@link LocationAvailability} to a {@link LocationObserver}.
 */
final class AvailabilityNotifier implements c_2.b_2 {
	final LocationAvailability availability;

	AvailabilityNotifier(LocationClient client, LocationAvailability availability) {
		this.availability = availability;
	}

	@Override
	public final void b() {
		// Required override
	}

	@Override
	public final void a(Object listener) {
		((LocationObserver) listener).onLocationAvailability(availability);
	}
}
