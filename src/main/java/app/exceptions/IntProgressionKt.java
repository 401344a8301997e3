/*
 * Computes the last value that a stepped integer range actually reaches.
 */
package app.exceptions;

public abstract class IntProgressionKt {
    private static final int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    /**
     * For example, start 0, end 10, step 3: differenceModulo gives 1, so the result is 9. Step -3
     * from 10 down to 0 gives 0 + 1 = 1.
     */
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - (differenceModulo(end, start, step));
        } else if (step < 0) {
            return start <= end ? end : end + (differenceModulo(start, end, -step));
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    /**
     * Returns a non-negative remainder, so -1 mod 3 becomes 2.
     */
    private static final int mod(int a, int b) {
        a %= b;
        return a >= 0 ? a : a + b;
    }
}
