/*
 * Stand-in for the chart library's number helpers (the library is served by no registry).
 * Date values on the chart axes are milliseconds since the epoch.
 */
package app.util;

public final class NumberUtils
{
    private static final double MILLIS_PER_DAY = 24d * 60 * 60 * 1000;

    /** A number of days in axis date units. */
    public static double fromDays(double days)
    {
        return days * MILLIS_PER_DAY;
    }

    /** A number of days in axis date units (the padding of a date range). */
    public static double toDateUnits(double days)
    {
        return fromDays(days);
    }
}
