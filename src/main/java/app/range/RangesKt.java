/*
 * Small int and long min and max helpers plus a builder for descending int progressions.
 */
package app.range;

import kotlin.ranges.IntProgression;

abstract class RangesKt {
    public static int maxOf(int i, int i1) {
        return i < i1 ? i1 : i;
    }

    public static int minOf(int i, int i1) {
        return i > i1 ? i1 : i;
    }

    public static long minOf(long j, long j1) {
        return j > j1 ? j1 : j;
    }

    /**
     * Counts down by 1, for example downTo(5, 2) gives 5, 4, 3, 2.
     */
    public static IntProgression downTo(int i, int i1) {
        return IntProgression.Companion.fromClosedRange(i, i1, -1);
    }
}
