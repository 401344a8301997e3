/*
 * Keeps two tooltip collections, primary and secondary, each fed from a SeriesGroup and filled
 * through this modifier acting as the Transformer that turns a LayoutElement into a styled
 * tooltip. Touch down and move refresh tooltips through the abstract update hooks, while touch up
 * and a position reset hide every tooltip on its axis host. A style change reaches all existing
 * tooltips through applyStyle, and new tooltips get the cached style of the current theme when
 * created.
 */
package chart.tooltip;

import android.graphics.PointF;

import element.LayoutElement;
import axes.Response;
import util.callbacks.Transformer;
import collections.SeriesGroup;
import collections.TooltipCollection;
import chart.style.ChartStyle;
import chart.style.ChartStyleCache;

public abstract class TooltipModifierBase2 extends SurfaceModifierBase implements Transformer
{
    private final TooltipCollection primaryTooltips;
    private final TooltipCollection secondaryTooltips;
    private SeriesGroup primaryGroup;
    private SeriesGroup secondaryGroup;

    protected TooltipModifierBase2(Class seriesType)
    {
        super(seriesType);
        // Both collections take this as their transformer, so apply and createTooltip build their
        // entries.
        primaryTooltips = new TooltipCollection(this);
        secondaryTooltips = new TooltipCollection(this);
    }

    /**
     * The identity check skips setSource when the same group is assigned again.
     */
    public final void setPrimaryGroup(SeriesGroup value)
    {
        if (primaryGroup != value)
        {
            primaryGroup = value;
            primaryTooltips.setSource(value);
        }
    }

    public final void setSecondaryGroup(SeriesGroup value)
    {
        if (secondaryGroup != value)
        {
            secondaryGroup = value;
            secondaryTooltips.setSource(value);
        }
    }

    @Override
    public Object apply(Object value)
    {
        // Every value passed to the collections must be a LayoutElement, or this cast throws.
        return createTooltip((LayoutElement) value);
    }

    /**
     * Relies on themeProvider, which is set only while attached; creating a tooltip before
     * attachment or after detachment dereferences null.
     */
    public Response createTooltip(LayoutElement leaf)
    {
        Response tooltip = leaf.getTooltipFactory().createTooltip(seriesType);

        // Style the tooltip.
        applyContext(ChartStyleCache.getCachedStyle(themeProvider.getTheme()), tooltip);

        return tooltip;
    }

    protected void activateTooltip(Response tooltip)
    {
        tooltip.show(tooltip.getAxis().getTooltipHost());
    }

    protected void resetTooltip(Response tooltip)
    {
        tooltip.hide(tooltip.getAxis().getTooltipHost());
    }

    private void resetAllTooltips()
    {
        for (Object tooltip : primaryTooltips)
            resetTooltip((Response) tooltip);
        for (Object tooltip : secondaryTooltips)
            resetTooltip((Response) tooltip);
    }

    private void showTooltips(PointF lastPoint, boolean modifierOnly)
    {
        if (isAttached() && isVisible())
        {
            for (Object tooltip : primaryTooltips)
                updateTooltipPrimary((Response) tooltip, lastPoint);

            // Primary tooltips always update; secondary ones update only when the event comes with
            // modifierOnly set.
            if (modifierOnly)
            {
                for (Object tooltip : secondaryTooltips)
                    updateTooltipSecondary((Response) tooltip, lastPoint);
            }
        }
    }

    protected abstract void updateTooltipPrimary(Response tooltip, PointF touchPoint);

    protected abstract void updateTooltipSecondary(Response tooltip, PointF touchPoint);

    @Override
    public void applyStyle(ChartStyle style)
    {
        super.applyStyle(style);

        for (Object tooltip : primaryTooltips)
            applyContext(style, (Response) tooltip);

        for (Object tooltip : secondaryTooltips)
            applyContext(style, (Response) tooltip);
    }

    /**
     * Hook for subclasses that style tooltips differently; by default the style goes straight to
     * the tooltip.
     */
    protected void applyContext(ChartStyle style, Response tooltip)
    {
        tooltip.applyStyle(style);
    }

    @Override
    public void resetPosition()
    {
        super.resetPosition();
        resetAllTooltips();
    }

    @Override
    public void onDown(PointF point, boolean modifierOnly)
    {
        super.onDown(point, modifierOnly);
        showTooltips(point, modifierOnly);
    }

    @Override
    public void onMove(PointF point, boolean modifierOnly)
    {
        super.onMove(point, modifierOnly);
        showTooltips(point, modifierOnly);
    }

    /**
     * Releasing the touch hides every tooltip instead of updating them, after the base has
     * recorded the point.
     */
    @Override
    public void onUp(PointF point, boolean modifierOnly)
    {
        super.onUp(point, modifierOnly);
        resetAllTooltips();
    }
}
