/*
 * Binder-backed connection to the client telemetry service, built by TelemetryClientFactory. It
 * supplies the start action and the interface descriptor used to bind, plus a connection bundle
 * taken from the x_2 request. It converts the returned IBinder into a TelemetryServiceProxy.
 */
package app.telemetry;

import X0.h_2;
import X0.x_2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryService extends h_2 {

    /** Telemetry options to use. */
    private final x_2 options;


    public TelemetryService(Context context,
            Looper looper,
            X0.e_2 connectionCallbacks,
            x_2 request,
            V0.c_2 connectedListener,
            V0.h_2 fail) {
        super(context, looper, 270, connectionCallbacks, connectedListener,
                fail);
        this.options = request;
    }


    @Override
    protected final Bundle A() {
        return options.b();
    }

    @Override
    protected final boolean I() {
        return true;
    }

    @Override
    public final int h() {
        return 203400000;
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.internal.service"
                + ".IClientTelemetryService";
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.common.telemetry.service.START";
    }


    @Override
    protected final IInterface s(IBinder service) {
        // A null binder yields no interface.
        if (service == null) {
            return null;
        }
        // queryLocalInterface returns an implementation only for a binder in this process; a
        // returned TelemetryServiceProxy is reused, otherwise a new proxy wraps the remote binder.
        IInterface local = service.queryLocalInterface(
                "com.google.android.gms.common.internal.service.IClientTelemetryService");
        return local instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) local
                : new TelemetryServiceProxy(service);
    }

    @Override
    public final T0.d_2[] v() {
        return k1.d_2.b;
    }


}
