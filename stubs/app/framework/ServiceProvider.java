/*
 * Stand-in for the chart library's suspendable-surface contract (the library is served by no
 * registry). Written from app/chart3/ChartSurfaceBase, which implements it.
 */
package app.framework;

import java.util.concurrent.atomic.AtomicInteger;

public interface ServiceProvider
{
    /** Opens a suspender: redraws wait until every open suspender is closed. */
    Suspender createSuspender();

    /** Called when the last suspender closes. */
    void onResume(Suspender suspender);

    /** The count of open suspenders. */
    AtomicInteger getUpdateSuspenderCount();
}
