/*
 * Closed int range with step 1 on Kotlin's IntProgression, where first greater than last means
 * empty. All empty ranges compare equal and share hash -1, which keeps hashCode consistent with
 * equals; EMPTY is 1..0.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

    public static final IntRange.Companion Companion = new IntRange.Companion(null);

    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

    }

    public IntRange(int i, int i1) {
        super(i, i1, 1);
    }

    @Override
    public boolean equals(Object obj) {
        // Two empty ranges are equal whatever their bounds, so 1..0 equals 5..2.
        return obj instanceof IntRange &&
                (isEmpty() && ((IntRange) obj).isEmpty() ||
                        (getFirst() == ((IntRange) obj).getFirst() && getLast() == ((IntRange) obj).getLast()));
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example 2..5 hashes to 2 * 31 + 5 = 67.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    /**
     * Both ends are inclusive, and an empty range contains nothing, since no value can be at least
     * first and at most a smaller last.
     */
    public boolean contains(int i) {
        return getFirst() <= i && i <= getLast();
    }

    @Override
    public String toString() {
        // Empty ranges print their raw bounds too, for example "1..0".
        return getFirst() + ".." + getLast();
    }
}
