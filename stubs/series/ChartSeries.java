/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a series as a tooltip modifier sees it (chart/tooltip/ChartModifierBase).
 */
package series;

import com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2;

public interface ChartSeries
{
    /** Makes the tooltips of a series for a modifier type. */
    interface TooltipProvider
    {
        b_2 getTooltip(Class modifierType);
    }

    boolean isValid();

    boolean isVisible();

    boolean isSelected();

    TooltipProvider getTooltipProvider();
}
