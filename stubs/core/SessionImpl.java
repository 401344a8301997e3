/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): an update session of a handler: it counts as open until closed.
 */
package core;

public class SessionImpl implements Session
{
    private final Suspendable owner;

    private boolean autoCommit = true;

    private boolean open = true;

    public SessionImpl(Suspendable owner)
    {
        this.owner = owner;
        owner.getUpdateSuspenderCount().incrementAndGet();
    }

    /** A handler that is not attached takes no updates. */
    public static boolean isHandlerDisposed(LifecycleComponent handler)
    {
        return !handler.isAttached();
    }

    @Override
    public void setAutoCommit(boolean autoCommit)
    {
        this.autoCommit = autoCommit;
    }

    @Override
    public void close()
    {
        if (!open)
            return;
        open = false;
        if (owner.getUpdateSuspenderCount().decrementAndGet() == 0)
            owner.onConfigured(this);
    }
}
