/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): holders of update sessions.
 */
package core;

import java.util.concurrent.atomic.AtomicInteger;

public interface Suspendable
{
    /** The count of open sessions. */
    AtomicInteger getUpdateSuspenderCount();

    Session openSession();

    /** Called when the last open session closes. */
    void onConfigured(Session session);
}
