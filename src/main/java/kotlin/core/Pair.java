/*
 * Holds two nullable values as an immutable, serializable pair, with component accessors,
 * element-wise equality and a hash built from both elements.
 */
package kotlin.core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair implements Serializable {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Pair)) {
            return false;
        } else {
            Pair other = (Pair) o;
            if (!Intrinsics.areEqual(this.first, other.first)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.second, other.second);
            }
        }
    }

    public int hashCode() {

        int result = this.first == null ? 0 : this.first.hashCode();
                    // A null element counts as 0 and the result is 31 * h1 + h2. Hashes 1 and 2
                    // give 33, while 2 and 1 give 63, so order matters.
                    result = result * 31 + (this.second == null ? 0 : this.second.hashCode());
        return result;
    }

    public String toString() {
        // Prints as (first, second), for example "(a, 1)".
        return "(" + this.first + ", " + this.second + ')';
    }
}
