/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the axis controller of chart/modifiers/PaintedModifier and SimpleModifier.
 */
package chart.tooltip;

public class ChartAxisModifier extends AxisModifierController
{
    public ChartAxisModifier(Class seriesType)
    {
        super(seriesType);
    }
}
