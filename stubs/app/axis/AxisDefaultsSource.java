/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in chart/layer: the value defaults of an axis kind, which a chart layer holds.
 */
package app.axis;

public interface AxisDefaultsSource
{
}
