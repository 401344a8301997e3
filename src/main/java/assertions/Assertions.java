package assertions;

/**
 * Checks on values returned by calls.
 */
public final class Assertions {
    private Assertions() {
    }

    /**
     * @throws IllegalStateException If the value the expression gave is null.
     */
    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
