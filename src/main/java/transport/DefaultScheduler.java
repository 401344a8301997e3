/*
 * Schedules an event by handing it to an executor. On that thread it looks up the transport
 * backend by name, lets its factory process the event, and passes a persistence step to the
 * Mapper. The callback gets null on success or the exception on failure. That is an
 * IllegalArgumentException for an unregistered backend, or whatever the lookup, processing or
 * persistence call threw.
 */
package transport;

import runtime.EventData;
import runtime.TransportContext;
import runtime.TransportRuntime;

import callbacks.ResultCallback;

import backends.TransportFactory;
import backends.TransportRegistry;

import persistence.EventStore;

import scheduling.WorkScheduler;

import mapping.Mapper;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final TransportRegistry transportRegistry;
    private final EventStore eventStore;
    private final WorkScheduler eventRecorder;
    private final Mapper dispatcher;

    public DefaultScheduler(
            Executor executor,
            TransportRegistry transportRegistry,
            EventStore eventStore,
            WorkScheduler eventRecorder,
            Mapper dispatcher) {
        this.executor = executor;
        this.transportRegistry = transportRegistry;
        this.eventStore = eventStore;
        this.eventRecorder = eventRecorder;
        this.dispatcher = dispatcher;
    }

    @Override
    public void schedule(TransportContext transportContext, EventData event, ResultCallback callback) {
        // Returns at once; the lookup, processing and callback all run on the executor's thread.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext, ResultCallback callback, EventData event) {
        try {
            TransportFactory transportFactory = transportRegistry.get(transportContext.getBackendName());
            if (transportFactory == null) {
                String error = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(error);
                callback.onResult(new IllegalArgumentException(error));
            } else {
                EventData processedEvent = transportFactory.process(event);
                // persistEvent returns null only so it fits the value-returning lambda that apply
                // takes; it records the event first, then asks the store to schedule work for the
                // context.
                dispatcher.apply(() -> persistEvent(transportContext, processedEvent));
                // Reached only after apply returns without throwing.
                callback.onResult(null);
            }
        } catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onResult(ex);
        }
    }

    private Object persistEvent(TransportContext transportContext, EventData event) {
        eventRecorder.record(transportContext, event);
        eventStore.schedule(transportContext, 1);
        return null;
    }

}
