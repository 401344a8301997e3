/*
 * Stand-in for the chart library's argument checks (the library is served by no registry).
 * Written from the callers in the chart code.
 */
package app.util;

public final class Preconditions
{
    public static <T> T checkNotNull(T value, String name)
    {
        if (value == null)
            throw new NullPointerException(name + " must not be null");
        return value;
    }

    /** Casts {@code value} to {@code type}, failing with a clear message when it is not one. */
    public static <T> T cast(Object value, Class<T> type)
    {
        if (value != null && !type.isInstance(value))
            throw new ClassCastException(value.getClass().getName() + " is not a " + type.getName());
        return type.cast(value);
    }

    /** Returns {@code value} as {@code type}, or null when it is not one. */
    public static <T> T tryCast(Object value, Class<T> type)
    {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
