/*
 * Combines series tooltips with a CursorLineOverlay. The overlay is attached to the XAxisHost
 * surface before the tooltips attach and detached after them, and every touch event and reset is
 * forwarded to both. Down and move events copy the touch into the group's anchorPoint, which the
 * overlay then receives.
 */
package chart.tooltip;

import android.graphics.PointF;

import chart.modifiers.PaintedModifier;
import chart.modifiers.SurfaceHost;
import chart.modifiers.XAxisHost;
import app.services.ParentContext;

/**
 * Tooltip modifier that also draws a cursor line through the touch point.
 */
public class CrosshairTooltipModifier extends TooltipModifierBase
{
    private final OverlayModifierBase overlay;
    private final SeriesTooltipGroup seriesTooltips;

    public CrosshairTooltipModifier(Class seriesType)
    {
        super(seriesType);
        seriesTooltips = new SeriesTooltipGroup(this);
        // The overlay is typed with PaintedModifier.class, and CursorLineOverlay casts its surface
        // to PaintedModifier when drawing.
        overlay = new CursorLineOverlay(PaintedModifier.class);

        tooltips.add(seriesTooltips);
    }

    @Override
    public void onAttach(ParentContext parentContext)
    {
        SurfaceHost surface = (SurfaceHost) parentContext.getService(XAxisHost.class);
        // The overlay is always made visible, but it attaches only if the XAxisHost surface is
        // already attached.
        SurfaceModifierBase.attachTo(overlay, surface, true);

        super.onAttach(parentContext);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        overlay.onDetach();
    }

    @Override
    public void resetPosition()
    {
        super.resetPosition();
        overlay.resetPosition();
    }

    @Override
    public void onDown(PointF point, boolean cancel)
    {
        // anchorPoint is updated in place before the base and overlay calls run, so both see the
        // current touch.
        PointF p = seriesTooltips.anchorPoint;
        p.set(point);

        super.onDown(point, cancel);
        overlay.onDown(p, cancel);
    }

    @Override
    public void onUp(PointF point, boolean cancel)
    {
        super.onUp(point, cancel);
        overlay.onUp(point, cancel);
    }

    @Override
    public void onMove(PointF point, boolean cancel)
    {
        PointF p = seriesTooltips.anchorPoint;
        p.set(point);

        super.onMove(p, cancel);
        overlay.onMove(p, cancel);
    }
}
