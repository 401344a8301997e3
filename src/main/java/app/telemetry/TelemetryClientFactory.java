/*
 * Builds the TelemetryService for the client API, casting the options object to x_2 so the service
 * gets its request.
 */
package app.telemetry;

import V0.h_2;

import X0.x_2;

import android.content.Context;
import android.os.Looper;

/**
 * Telemetry client factory.
 */
final class TelemetryClientFactory
        extends U0.a_2.a_3 {

    @Override
    public final U0.a_2.f_2 b(Context context,
            Looper looper,
            X0.e_2 listener,
            Object options,
            V0.c_2 connectionListener,
            h_2 onConnectionFailedListener) {
        // A non-x_2 options object throws ClassCastException here.
        x_2 request = (x_2) options;
        return new TelemetryService(context, looper, listener, request,
                connectionListener, onConnectionFailedListener);
    }

}
