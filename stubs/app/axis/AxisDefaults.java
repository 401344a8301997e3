/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in chart/layer: the value kinds of the primary (date) and secondary (number) axes.
 */
package app.axis;

import app.util.ValueConverter;

public final class AxisDefaults
{
    /** Dates, held as milliseconds since the epoch. */
    public static final AxisDefaultsSource PRIMARY = ValueConverter::toDate;

    public static final AxisDefaultsSource SECONDARY = Double::valueOf;
}
