/*
 * Task body that sends a fixed u_2 through the telemetry service's proxy and then completes the
 * given m_2 with c(null).
 */
package app.telemetry;

import E1.m_2;

import V0.i_2;

import X0.u_2;

/**
 * Remote call that hands telemetry data to the telemetry service.
 */
public final class TelemetryCallback implements i_2 {

    /** Telemetry data sent by this callback. */
    public final u_2 options;

    /**
     * Create with {@link u_2} telemetry data.
     * 
     * @param options The telemetry data.
     */
    public TelemetryCallback(u_2 options) {
        this.options = options;
    }

    @Override
    public final void b(final Object telemetry,
            final Object completion) {

        // Both casts throw ClassCastException for other types, and completion is reached only
        // after sendTelemetry returns without throwing.
        X0.c_2 client = (TelemetryService) telemetry;
        m_2 completionSource = (m_2) completion;
        int version = TelemetryClient.apiVersion;
        ((TelemetryServiceProxy) client.D()).sendTelemetry(options);

        // If we got here, then we're done - finish the task now but don't put
        // any data into it.
        completionSource.c(null);

    }

}
