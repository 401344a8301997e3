/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in chart/layer: the value kind of an axis, which turns range bounds into its values.
 */
package app.axis;

public interface AxisDefaultsSource
{
    /** The axis value for a range bound. */
    Object toComparable(double value);
}
