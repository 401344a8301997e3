/*
 * Stand-in for the chart library's type helper (the library is served by no registry), written from
 * app/graphics/geometry/CacheLookup.
 */
package util;

public final class TypeUtils
{
    /** {@code value} when it is an instance of {@code type}, else null. */
    public static Object cast(Object value, Class<?> type)
    {
        return type.isInstance(value) ? value : null;
    }

    /** Whether {@code type} holds whole numbers only. */
    public static boolean isIntegerType(Class<?> type)
    {
        return type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
    }
}
