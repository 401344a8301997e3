/*
 * Stand-in for the chart library's value conversions (the library is served by no registry).
 * Written from the callers in range/* and chart/label/*.
 */
package app.util;

import java.util.Date;

public final class ValueConverter
{
    public static boolean isFinite(double value)
    {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /** A bound is valid when it is set and, for numbers, finite. */
    public static boolean isValid(Comparable value)
    {
        if (value == null)
            return false;
        if (value instanceof Number)
            return isFinite(((Number) value).doubleValue());
        if (value instanceof Date)
            return isValidDate((Date) value);
        return true;
    }

    public static boolean isValidDate(Date date)
    {
        return date != null && date.getTime() >= 0L;
    }

    public static Comparable max(Comparable a, Comparable b)
    {
        return a.compareTo(b) >= 0 ? a : b;
    }

    public static Comparable min(Comparable a, Comparable b)
    {
        return a.compareTo(b) <= 0 ? a : b;
    }

    /** Dates are held on the axes as milliseconds since the epoch. */
    public static Date toDate(double value)
    {
        return new Date((long) value);
    }

    public static double toDouble(Comparable value)
    {
        if (value instanceof Date)
            return ((Date) value).getTime();
        return ((Number) value).doubleValue();
    }
}
