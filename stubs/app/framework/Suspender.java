/*
 * Stand-in for the chart library's update suspender (the library is served by no registry).
 * While one is open the surface skips redraws; closing (or resuming) it lets them run again.
 */
package app.framework;

public interface Suspender extends AutoCloseable
{
    void resume();

    /** Whether this suspender has been resumed. */
    boolean isResumed();

    @Override
    void close();
}
