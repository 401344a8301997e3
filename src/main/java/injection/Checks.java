package injection;

/**
 * Argument checks.
 */
public final class Checks {
    /**
     * @return The reference, if it is not null.
     * @throws NullPointerException If it is null.
     */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @return The reference, if it is not null.
     * @throws NullPointerException With the message, if it is null.
     */
    public static Object checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
