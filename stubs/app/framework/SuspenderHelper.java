/*
 * Stand-in for the chart library's suspender (the library is served by no registry).
 * Counts open suspenders on the surface; the last one to close resumes it.
 */
package app.framework;

public class SuspenderHelper implements Suspender
{
    private final ServiceProvider target;

    private boolean open = true;

    public SuspenderHelper(ServiceProvider target)
    {
        this.target = target;
        target.getUpdateSuspenderCount().incrementAndGet();
    }

    public static boolean isSuspended(ServiceProvider target)
    {
        return target.getUpdateSuspenderCount().get() > 0;
    }

    @Override
    public void resume()
    {
        if (!open)
            return;
        open = false;
        if (target.getUpdateSuspenderCount().decrementAndGet() == 0)
            target.onResume(this);
    }

    @Override
    public boolean isResumed()
    {
        return !open;
    }

    @Override
    public void close()
    {
        resume();
    }
}
