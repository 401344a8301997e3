/*
 * Axis modifier whose constructor builds paint and axis controllers keyed by its own class.
 */
package chart.modifiers;

public abstract class SimpleModifier extends AxisModifierBase
{
    protected SimpleModifier()
    {
        super(new chart.tooltip.ChartPaintModifier(SimpleModifier.class), new chart.tooltip.ChartAxisModifier(SimpleModifier.class));
    }
}
