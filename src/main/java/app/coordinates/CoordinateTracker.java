package app.coordinates;

import chart.ChartSurfaceHost;
import events.EventBus;
import util.callbacks.ValueCallback2;

public class CoordinateTracker implements CoordinateProvider {
    private CoordinateSystem coordinateSystem;

    private final ChartSurfaceHost host;

    public CoordinateTracker(ChartSurfaceHost host) {
        this.host = host;

        EventBus events = (EventBus) host.getServices().getService(EventBus.class);

        // subscribe to BaseService events.
        events.subscribe(BaseService.class, new ValueCallback2() {
            @Override
            public void onValue(Object value) {
                android.support.v4.media.session.b_2.a(value);
                onService(null);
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
