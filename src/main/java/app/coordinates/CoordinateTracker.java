/*
 * CoordinateTracker reports a stored CoordinateSystem and, while being constructed, subscribes to
 * BaseService messages on the EventBus held in the host's service registry. Each published message
 * is cast to BaseService and passed to onService.
 */
package app.coordinates;

import app.chart3.ChartSurfaceHost;
import eventbus.EventBus;
import util.callbacks.ValueCallback2;

public class CoordinateTracker implements CoordinateProvider {
    private CoordinateSystem coordinateSystem;

    private final ChartSurfaceHost host;

    public CoordinateTracker(ChartSurfaceHost host) {
        this.host = host;

        // The cast is unchecked: a service of another type throws ClassCastException here, and a
        // null result fails at the subscribe call below.
        EventBus events = (EventBus) host.getServices().getService(EventBus.class);

        // subscribe to BaseService events.
        events.subscribeWithMode(BaseService.class, new ValueCallback2() {
            @Override
            public void accept(Object value) {
                onService((BaseService) value);
            }

            public void onService(BaseService targetService) {
                throw null;
            }
        }, true);
    }

    @Override
    public final CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }
}
