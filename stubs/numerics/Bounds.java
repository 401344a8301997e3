/*
 * Stand-in for the chart library's table of numeric limits (the library is served by no registry),
 * written from com/ixvevio/data/model/SciListUtil.
 */
package numerics;

public final class Bounds
{
    @SuppressWarnings("unchecked")
    public static <T extends Number> Limits<T> forType(Class<T> type)
    {
        if (type == Byte.class)
            return (Limits<T>) new Limits<>(Byte.MIN_VALUE, Byte.MAX_VALUE, (byte) 0);
        if (type == Short.class)
            return (Limits<T>) new Limits<>(Short.MIN_VALUE, Short.MAX_VALUE, (short) 0);
        if (type == Integer.class)
            return (Limits<T>) new Limits<>(Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
        if (type == Long.class)
            return (Limits<T>) new Limits<>(Long.MIN_VALUE, Long.MAX_VALUE, 0L);
        if (type == Float.class)
            return (Limits<T>) new Limits<>(-Float.MAX_VALUE, Float.MAX_VALUE, 0f);
        if (type == Double.class)
            return (Limits<T>) new Limits<>(-Double.MAX_VALUE, Double.MAX_VALUE, 0d);
        throw new IllegalArgumentException("No limits for " + type);
    }
}
