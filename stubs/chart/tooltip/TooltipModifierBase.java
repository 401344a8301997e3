/*
 * Stand-in for the chart library's series-tooltip modifier base (the library is served by no
 * registry), written from chart/tooltip/CrosshairTooltipModifier: it keeps groups of series
 * tooltips, rebuilds each group's tooltips when the series group changes (one per series the
 * filter applies to) and passes styles on to them.
 */
package chart.tooltip;

import java.util.ArrayList;
import java.util.List;

import chart.style.ChartStyle;
import series.ChartSeries;

public abstract class TooltipModifierBase extends ChartModifierBase
{
    protected final List<SeriesTooltipGroup> tooltips = new ArrayList<>();

    protected TooltipModifierBase(Class seriesType)
    {
        super(seriesType);
    }

    @Override
    protected void refreshTooltips()
    {
        for (SeriesTooltipGroup group : tooltips)
            group.tooltips.setSource(getSeriesGroup());
    }

    /** A tooltip for each series the filter applies to; none for the others. */
    @Override
    public Object apply(Object value)
    {
        return isApplicable((ChartSeries) value) ? super.apply(value) : null;
    }

    @Override
    public void applyStyle(ChartStyle style)
    {
        super.applyStyle(style);
        for (SeriesTooltipGroup group : tooltips)
            group.applyStyle(style);
    }
}
