/*
 * Declares a single operation that schedules an event for a transport context and reports the
 * outcome to a callback.
 */
package transport;

import runtime.EventData;
import runtime.TransportContext;

import callbacks.ResultCallback;

public interface Scheduler {

    /**
     * Schedules certain event to be sent in the future.
     */
    void schedule(TransportContext transportContext, EventData event, ResultCallback callback);
}
