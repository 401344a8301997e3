/*
 * Treats null and zero-length strings or character sequences alike as empty.
 */
package app.util;

public abstract class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
