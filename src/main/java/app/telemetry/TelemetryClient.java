/*
 * Sends telemetry as a Play services task: b wraps the data in a TelemetryCallback, builds a
 * TaskApiCall around it and passes that to j, whose l_2 is returned. The static key, factory and
 * API object tie this client to TelemetryService.
 */
package app.telemetry;

import E1.l_2;

import X0.u_2;
import X0.w_2;
import X0.x_2;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

public final class TelemetryClient
        extends U0.e_2 implements w_2 {

    private static final U0.a_2.g_2 clientKey =
            new U0.a_2.g_2();

    private static final U0.a_2.a_3
            clientFactory = new TelemetryClientFactory();

    private static final U0.a_2 api =
            new U0.a_2("ClientTelemetry.API", clientFactory, clientKey);

    public static final int apiVersion = 0;

    public TelemetryClient(Context context, x_2 request) {
        super(context, api, request, U0.e_2.a_2.c);
    }

    /**
     * Sends the telemetry data to the telemetry service.
     *
     * @return A Task indicating the result of the call.
     */
    @Override
    public final l_2 b(u_2 options) {
        TaskApiCall.Builder
                builder = TaskApiCall.builder();

        builder.setFeatures(k1.d_2.a);
        // Missing features are not resolved automatically for this call.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(options));

        return j(builder.build());
    }
}
