/*
 * Holds a tooltip collection built through the given Transformer and a mutable anchor point shared
 * with its owner; applyStyle pushes a style to every tooltip in the collection.
 */
package chart.tooltip;

import android.graphics.PointF;

import util.callbacks.Transformer;
import collections.TooltipCollection;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2;
import chart.style.ChartStyle;
import chart.style.ChartStyleConsumer;

public class SeriesTooltipGroup implements ChartStyleConsumer
{
    public final TooltipCollection tooltips;
    /**
     * The reference is final but the point is changed in place, so everyone holding it sees the
     * latest anchor.
     */
    public final PointF anchorPoint;

    public SeriesTooltipGroup(Transformer transformation)
    {
        anchorPoint = new PointF();
        tooltips = new TooltipCollection(transformation);
    }

    @Override
    public void applyStyle(ChartStyle style)
    {
        for (Object tooltip : tooltips)
            ((b_2) tooltip).applyStyle(style);
    }
}
