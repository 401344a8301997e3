/*
 * Stand-in for the chart library's record of the context a component is attached to (the library is
 * served by no registry).
 */
package services;

import app.services.ParentContext;

public class ContextAttachment
{
    private ParentContext context;

    public void attach(ParentContext context)
    {
        this.context = context;
    }

    public void detach()
    {
        this.context = null;
    }

    public boolean isAttached()
    {
        return context != null;
    }
}
