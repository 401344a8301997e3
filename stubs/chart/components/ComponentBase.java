/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the base of chart modifiers (chart/modifiers/ModifierBase).
 */
package chart.components;

public abstract class ComponentBase
{
    /** The tag a component carries until it is given its own. */
    protected static final String defaultTag = "ChartComponent";
}
