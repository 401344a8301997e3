/*
 * Base for chart modifiers that owns a service registry, registers itself there as the
 * SurfaceHost, and delegates attach, detach and the attached-state query to that registry. The
 * touch, render and data callbacks are empty defaults for subclasses to override. The enabled and
 * visible flags start true, and nothing in this class changes them.
 */
package chart.modifiers;

import app.services.ParentContext;
import app.services.ServiceRegistry;
import chart.rendering.RenderContext;
import chart.components.ComponentBase;
import chart.components.TouchEvent;
import chart.style.ChartStyle;

public abstract class ModifierBase extends ComponentBase implements SurfaceHost
{
    /**
     * Exposed through getServices; subclasses register further interfaces on it in their own
     * constructors.
     */
    protected final ServiceRegistry services = new ServiceRegistry();

    private String tag = defaultTag;

    private boolean enabled = true;

    private boolean visible = true;

    protected ModifierBase()
    {
        // Registered in the constructor, so the service exists before any attach.
        services.register(SurfaceHost.class, this);
    }

    @Override
    public abstract void applyStyle(ChartStyle style);

    @Override
    public final boolean isAttached()
    {
        // Attached state lives in the registry, so it changes only through onAttach and onDetach
        // below.
        return services.isAttached();
    }

    @Override
    public final boolean isVisible()
    {
        return visible;
    }

    @Override
    public final boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void onAttach(ParentContext context)
    {
        services.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        services.onDetach();
    }

    @Override
    public void onTouchEvent(TouchEvent evt)
    {

    }

    @Override
    public final ParentContext getServices()
    {
        return services;
    }

    @Override
    public void onTouchIntercept(TouchEvent evt)
    {

    }

    @Override
    public void onRenderStart(RenderContext evt)
    {

    }

    @Override
    public void onRenderEnd(RenderContext evt)
    {

    }

    @Override
    public void onDataChanged()
    {

    }
}
