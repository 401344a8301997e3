/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the series controller of chart/modifiers/PaintedModifier, which paints with its own Paint, and of SimpleModifier; it builds no tooltips.
 */
package chart.tooltip;

public class ChartPaintModifier extends ChartModifierBase
{
    public ChartPaintModifier(Class seriesType)
    {
        super(seriesType);
    }

    /** A painted modifier shows no tooltips, so a new series group needs none built. */
    @Override
    protected void refreshTooltips()
    {
    }
}
