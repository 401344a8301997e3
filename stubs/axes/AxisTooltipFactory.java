/*
 * Stand-in for the chart library's axis tooltip factory (the library is served by no registry),
 * written from chart/tooltip/TooltipModifierBase2: an axis makes its tooltips through it.
 */
package axes;

public interface AxisTooltipFactory
{
    /** A new tooltip of the axis for a modifier of {@code modifierType}. */
    Response createTooltip(Class modifierType);
}
