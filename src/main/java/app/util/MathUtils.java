/*
 * Clamps long and int values into an inclusive range, and checks whether a class is a boxed
 * integer wrapper type.
 */
package app.util;

public abstract class MathUtils {
    public static long clamp(long x, long min, long max) {
        if (x < min) {
            x = min;
        } else if (x > max) {
            x = max;
        }
        return x;
    }

    public static int clamp(int x, int min, int max) {
        if (x < min) {
            x = min;
        } else if (x > max) {
            x = max;
        }
        return x;
    }

    /**
     * Tests whether {@code T} is an integer type.
     */
    public static boolean isIntegerType(Class T) {
        // Compares by identity, so primitive classes such as int.class give false.
        return Byte.class == T || Short.class == T || Integer.class == T || Long.class == T;
    }
}
