/*
 * Stores the chart surface host taken from the parent context on attach, clears it on detach, and
 * registers itself as the XAxisHost service. On attach it also looks up a cached style for the
 * surface's theme and applies it when one exists. The context, modifier-surface and x-axis
 * accessors return null whenever the registry is not attached. The remaining render, gesture and
 * refresh callbacks are empty defaults.
 */
package chart.modifiers;

import android.content.Context;

import app.services.ParentContext;
import chart.gestures.GestureEvent;
import chart.rendering.RenderContext;
import chart.axes.AxisList;
import app.common.Predicates;
import app.common.ValueHolder;
import app.util.CollectionUtils;
import chart.style.ChartStyle;
import chart.style.ChartStyleCache;
import chart.surface.ChartSurfaceHost;
import app.chart3.ChartModifierSurface;
import layout.LayoutElement;

public abstract class SurfaceModifierBase extends ModifierBase implements XAxisHost
{
    private ChartSurfaceHost surface;

    public SurfaceModifierBase()
    {
        services.register(XAxisHost.class, this);
    }

    @Override
    public final Context getContext()
    {
        // Returns null while detached, because surface is only set between onAttach and onDetach.
        return services.isAttached() ? surface.getContext() : null;
    }

    public final ChartSurfaceHost getSurface()
    {
        return surface;
    }

    @Override
    public void onAttach(ParentContext context)
    {
        super.onAttach(context);
        // Read after the base attach has handed the context to the registry; until this line runs,
        // getSurface() returns null.
        surface = context.getService(ChartSurfaceHost.class);

        ChartStyle style = ChartStyleCache.getCachedStyle(surface.getTheme());

        // When no style is cached for the theme, applyStyle is skipped rather than called with
        // null.
        if (style != null)
        {
            applyStyle(style);
        }
    }

    @Override
    public void onDetach()
    {
        surface = null;
        super.onDetach();
    }

    @Override
    public void onDraw(RenderContext context)
    {

    }

    @Override
    public void onGestureEvent(GestureEvent evt)
    {

    }

    @Override
    public final ChartModifierSurface getModifierSurface()
    {
        return services.isAttached() ? surface.getModifierSurface() : null;
    }

    @Override
    public LayoutElement getXAxis()
    {
        if(!services.isAttached())
        {
            return null;
        }

        AxisList xAxes = surface.getXAxes();
        // Returns null for an empty list; otherwise it returns the first x axis that matches the
        // attached predicate.
        return CollectionUtils.isEmpty(xAxes) ? null : CollectionUtils.firstMatch(xAxes, Predicates.ATTACHED_PREDICATE);
    }

    @Override
    public void onModifierEvent(ValueHolder value)
    {

    }

    @Override
    public void onPreRender(RenderContext evt)
    {

    }

    @Override
    public void onPostRender(RenderContext evt)
    {

    }

    @Override
    public void refreshXAxes()
    {

    }

    @Override
    public void refreshYAxes()
    {

    }

    @Override
    public void onInvalidate()
    {

    }
}
