/*
 * a ignores the listener it is passed and releases the ListenerHolder that LocationClient.holderOf
 * returns for the stored client; b does nothing.
 */
package app.location;

import com.google.android.gms.common.api.internal.c_2;

/**
 * A notifier that releases the listener holder of a {@link LocationClient}.
 */
final class HolderReleaser implements c_2.b_2 {
	final LocationClient client;

	HolderReleaser(LocationClient client) {
		this.client = client;
	}

	@Override
	public final void b() {
		// Required override
	}

	@Override
	public final void a(Object listener) {
		LocationClient.holderOf(client).release();
	}
}
