/*
 * Stand-in for the chart library's float helper (the library is served by no registry).
 */
package util;

public final class FloatUtils
{
    private static final double EPSILON = 1e-10;

    public static boolean isNearZero(double value)
    {
        return Math.abs(value) < EPSILON;
    }
}
