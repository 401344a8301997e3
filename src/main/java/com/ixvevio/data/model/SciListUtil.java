/*
 * Finds min and max, min and max of the strictly positive values, and the index of a value, and
 * checks even spacing and ascending order, over a slice of a byte, short, int, long, float or
 * double array. Callers reach these through getImplementation, which returns one ListOperations
 * chosen once in the static initializer. That choice is NativeListOperations when
 * NativeLoader.loadData succeeds, or ManagedListOperations after an UnsatisfiedLinkError is
 * logged. The native variant forwards each call to a private static native method and unpacks
 * min/max results into the caller's Range, while the managed variant does the same work in Java.
 * Min/max methods take an exclusive end index; lookups, spacing and sort checks take a start and a
 * length.
 */
package com.ixvevio.data.model;

import util.Checks;
import app.util.Logger2;
import app.util.MathUtils;
import app.util.NativeLoader;
import range.Range;
import search.SearchMode;
import numerics.Bounds;
import numerics.Limits;

/**
 * Being abstract, this class cannot be instantiated directly; all use goes through the static
 * getImplementation, the nested classes and the native declarations at the bottom.
 */
public abstract class SciListUtil {

    /**
     * Contract shared by the native and managed variants, with one method per primitive type for
     * each operation family. Callers cannot tell which variant getImplementation returned, so both
     * must read the arguments the same way: an exclusive end for min/max, and a start plus a
     * length for everything else.
     */
    public interface ListOperations {
        /**
         * Writes the least and greatest values above zero in [start, end) into output. In the
         * managed variant, a slice with no such value leaves output holding the seeds from Limits:
         * min from its max value and max from its min value.
         */
        void byteMinMaxPositive2(byte[] bytes, int start, int end, Range output);
        void intMinMaxPositive2(int[] arr, int start, int end, Range output);
        void shortMinMaxPositive2(short[] arr, int start, int end, Range output);
        void longMinMaxPositive2(long[] arr, int start, int end, Range output);
        void floatMinMaxPositive2(float[] arr, int start, int end, Range output);
        void doubleMinMaxPositive2(double[] arr, int start, int end, Range output);

        /**
         * Returns an index inside [start, start + length) picked according to mode, or -1. In the
         * managed variant, isSorted selects binary search and is taken on the caller's word; the
         * order is not checked.
         */
        int shortFindIndex2(short[] array, int start, int length, boolean isSorted, short value, SearchMode mode);

        int longFindIndex2(long[] array, int start, int length, boolean isSorted, long value, SearchMode mode);

        int floatFindIndex2(float[] array, int start, int length, boolean isSorted, float value, SearchMode mode);

        int doubleFindIndex2(double[] array, int start, int length, boolean isSorted, double value, SearchMode mode);

        /**
         * Same reporting as the positive family, but every element of [start, end) is considered,
         * whatever its sign.
         */
        void byteMinMax2(byte[] bytes, int start, int end, Range output);
        void shortMinMax2(short[] arr, int start, int end, Range output);
        void longMinMax2(long[] arr, int start, int end, Range output);
        void intMinMax2(int[] arr, int start, int end, Range output);
        void floatMinMax2(float[] arr, int start, int end, Range output);
        void doubleMinMax2(double[] arr, int start, int end, Range output);

        int intFindIndex2(int[] array, int start, int length, boolean isSorted, int value, SearchMode mode);

        /**
         * In the managed variant, the sign of the result carries the answer. A result of zero or
         * more is the last step when every pair of successive steps differs by at most tolerance.
         * A negative result is minus the step just before the first break. A slice of one element
         * or fewer gives 1.0.
         */
        double byteCalculateIsEvenlySpaced2(byte[] array, int start, int length, double tolerance);
        double shortCalculateIsEvenlySpaced2(short[] array, int start, int length, double tolerance);
        double longCalculateIsEvenlySpaced2(long[] array, int start, int length, double tolerance);
        double intCalculateIsEvenlySpaced2(int[] array, int start, int length, double tolerance);
        double floatCalculateIsEvenlySpaced2(float[] array, int start, int length, double tolerance);
        double doubleCalculateIsEvenlySpaced2(double[] array, int start, int length, double tolerance);

        int byteFindIndex2(byte[] array, int start, int length, boolean isSorted, byte value, SearchMode mode);

        /**
         * True when no element is smaller than the one before it, so repeated values still count
         * as ascending; in the managed variant an empty slice counts as sorted.
         */
        boolean byteIsSortedAscending2(byte[] array, int start, int length);

        boolean shortIsSortedAscending2(short[] array, int start, int length);

        boolean intIsSortedAscending2(int[] array, int start, int length);

        boolean floatIsSortedAscending2(float[] array, int start, int length);

        boolean longIsSortedAscending2(long[] array, int start, int length);

        boolean doubleIsSortedAscending2(double[] array, int start, int length);
    }

    /**
     * Assigned only by the static initializer below and read through getImplementation; nothing
     * else in this class writes it.
     */
    private static ListOperations implementation;

    /**
     * Returns the native implementation when its library could be loaded, otherwise the managed one.
     * @return ListOperations instance
     */
    public static ListOperations getImplementation() {
        // The class's static initializer has completed before this method can run, so the value
        // returned is the one chosen by the block below.
        return implementation;
    }

    static {
        // Prefer the native implementation, fall back to the managed one if the library is missing
        try {
            // loadData runs before the native object is built, so if it throws
            // UnsatisfiedLinkError no NativeListOperations is created and the catch selects the
            // managed one.
            NativeLoader.loadData();
            implementation = new NativeListOperations();
        } catch (UnsatisfiedLinkError ex) {
            // Only UnsatisfiedLinkError is handled here. Any other throwable from loadData or the
            // constructor leaves the static initializer, and the class then fails to initialize.
            Logger2.getInstance().info("SciListUtil", "Native library failed to load. Using default implemenation instead");
            implementation = new ManagedListOperations();
        }
    }

    /**
     * Pure Java variant with no fields; each method works only on its arguments and on the Limits
     * from Bounds.forType. The min/max loops read sixteen elements per pass and finish the
     * remainder one at a time. Lookups use a linear scan, or a binary search guarded by checks on
     * the first and last element. The spacing and sort checks walk the slice once and stop early
     * on failure.
     */
    final static class ManagedListOperations implements ListOperations {
        /**
         * Scans bytes[start, end) and reports the least and greatest value strictly above the zero
         * from Limits. Example with a zero of 0: {-3, 0, 5, 2} gives min 2 and max 5, because -3
         * and 0 fail the test. start must not exceed end, and every index read must lie inside the
         * array.
         */
        @Override
        public void byteMinMaxPositive2(byte[] bytes, int start, int end, Range output) {
            // Bounds.forType supplies the per-type values that seed min and max and set the
            // positive cut-off, so the same scan shape works for each primitive.
            final Limits<Byte> limits = Bounds.forType(Byte.class);

            // The seeds are crossed, so the first accepted element replaces both. If no element
            // passes the filter, these seeds reach setBounds unchanged.
            byte max = limits.getMinValue();
            byte min = limits.getMaxValue();
            byte zero = limits.getZero();

            // Block width for the unrolled loop. The sixteen reads v0..v15 and the literal advance
            // of 16 below must all match it.
            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // End of the last whole block, exclusive. Example: start 3, end 40 gives remaining
                // 37 and 37 % 16 = 5, so boundary is 35. Blocks cover 3..34 and the tail loop
                // takes 35..39. The guard is strict, so a slice of exactly 16 skips the blocks
                // entirely.
                int boundary = start + remaining - (remaining % vecSize);

                // An equality stop works because boundary - start is a multiple of 16 and i moves
                // from start in steps of 16.
                while (i != boundary) {
                    byte v0 = bytes[i];
                    // Strict test: zero and negative values are skipped. For the first accepted
                    // element both inner tests fire, because of the crossed seeds.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    byte v1 = bytes[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    byte v2 = bytes[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    byte v3 = bytes[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    byte v4 = bytes[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    byte v5 = bytes[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    byte v6 = bytes[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    byte v7 = bytes[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    byte v8 = bytes[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    byte v9 = bytes[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    byte v10 = bytes[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    byte v11 = bytes[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    byte v12 = bytes[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    byte v13 = bytes[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    byte v14 = bytes[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    byte v15 = bytes[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    // Literal step; it must equal the number of reads above, or elements would be
                    // skipped or read twice.
                    i += 16;
                }
            }

            // Handles the remainder of fewer than 16 elements, or the whole slice when it is 16 or
            // shorter. The loop stops only when i equals end, so end below start keeps i rising
            // until an index goes out of range.
            while (i != end) {
                byte v = bytes[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // The result leaves only through output; callers read the bounds back from the Range
            // they passed in.
            output.setBounds(min, max);
        }

        /**
         * Short version of the positive scan. Each value is promoted to int for the comparisons,
         * so no test can overflow. Example with a zero of 0: {7, -1, 300, 0} gives min 7 and max
         * 300.
         */
        @Override
        public void shortMinMaxPositive2(short[] arr, int start, int end, Range output) {
            final Limits<Short> limits = Bounds.forType(Short.class);

            // Crossed seeds. For an empty slice (end equal to start) no element is read, and
            // output gets these seeds directly.
            short max = limits.getMinValue();
            short min = limits.getMaxValue();
            short zero = limits.getZero();

            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 0, end 33 gives remaining 33, 33 % 16 = 1 and boundary 32. That
                // makes two blocks, with index 32 left for the tail loop.
                int boundary = start + remaining - (remaining % vecSize);

                // Each pass reads arr[i] through arr[i + 15], all below boundary and so inside the
                // slice.
                while (i != boundary) {
                    short v0 = arr[i];
                    // An element not above zero leaves both bounds untouched. An element equal to
                    // the current min or max also changes nothing, because both inner tests are
                    // strict.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    short v1 = arr[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    short v2 = arr[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    short v3 = arr[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    short v4 = arr[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    short v5 = arr[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    short v6 = arr[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    short v7 = arr[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    short v8 = arr[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    short v9 = arr[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    short v10 = arr[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    short v11 = arr[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    short v12 = arr[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    short v13 = arr[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    short v14 = arr[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    short v15 = arr[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    i += 16;
                }
            }

            // Tail loop: fewer than 16 elements after the blocks, or up to 16 when the blocks were
            // skipped.
            while (i != end) {
                short v = arr[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // min goes in as the first argument and max as the second, matching the order in every
            // other method of this class.
            output.setBounds(min, max);
        }

        /**
         * Int version of the positive scan. Example with a zero of 0: {-5, 12, 4, 4} gives min 4
         * and max 12. The repeated 4 changes nothing, because the tests are strict.
         */
        @Override
        public void intMinMaxPositive2(int[] arr, int start, int end, Range output) {
            final Limits<Integer> limits = Bounds.forType(Integer.class);

            // When nothing in the slice is positive, these two seeds are what output receives.
            int max = limits.getMinValue();
            int min = limits.getMaxValue();
            int zero = limits.getZero();

            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 10, end 58 gives remaining 48 and 48 % 16 = 0, so boundary is 58.
                // Three blocks cover the whole slice and the tail loop does no work.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    int v0 = arr[i];
                    // Same filter as the tail loop, written out once per unrolled slot.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    int v1 = arr[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    int v2 = arr[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    int v3 = arr[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    int v4 = arr[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    int v5 = arr[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    int v6 = arr[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    int v7 = arr[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    int v8 = arr[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    int v9 = arr[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    int v10 = arr[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    int v11 = arr[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    int v12 = arr[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    int v13 = arr[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    int v14 = arr[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    int v15 = arr[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    i += 16;
                }
            }

            // When remaining is a multiple of 16 and greater than 16, i already equals end here
            // and this body does not run.
            while (i != end) {
                int v = arr[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // Results are written even when no element passed, so the caller must recognise the
            // crossed seeds as meaning no positive value was found.
            output.setBounds(min, max);
        }

        /**
         * Long version. Values stay in long throughout; only the loop index is an int. Example
         * with a zero of 0: {0, 9000000000, 3} gives min 3 and max 9000000000, a value above the
         * int range.
         */
        @Override
        public void longMinMaxPositive2(long[] arr, int start, int end, Range output) {
            final Limits<Long> limits = Bounds.forType(Long.class);

            // Crossed seeds from Limits for Long; they reach output unchanged if no element is
            // positive.
            long max = limits.getMinValue();
            long min = limits.getMaxValue();
            long zero = limits.getZero();

            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 1, end 18 gives remaining 17 and 17 % 16 = 1, so boundary is 17.
                // One block covers 1..16 and the tail loop takes index 17.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    long v0 = arr[i];
                    // Each slot repeats the tail loop's logic, so a change to the filter must be
                    // made in all sixteen slots and in the tail loop.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    long v1 = arr[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    long v2 = arr[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    long v3 = arr[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    long v4 = arr[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    long v5 = arr[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    long v6 = arr[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    long v7 = arr[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    long v8 = arr[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    long v9 = arr[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    long v10 = arr[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    long v11 = arr[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    long v12 = arr[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    long v13 = arr[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    long v14 = arr[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    long v15 = arr[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    i += 16;
                }
            }

            // Tail loop for the elements past boundary, or for the whole slice when it is 16 or
            // shorter.
            while (i != end) {
                long v = arr[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // Output receives the long bounds; Range.setBounds is the only side effect of this
            // method.
            output.setBounds(min, max);
        }

        /**
         * Float version. Any comparison with NaN is false, so a NaN element is never accepted and
         * never becomes a bound. -0.0f is not greater than 0.0f and is skipped like zero. Example
         * with a zero of 0: {NaN, 0.5f, -2f, 3f} gives min 0.5f and max 3f.
         */
        @Override
        public void floatMinMaxPositive2(float[] arr, int start, int end, Range output) {
            final Limits<Float> limits = Bounds.forType(Float.class);

            // The seeds come from Limits for Float and reach output untouched when no element
            // passes, including a slice made only of NaN values.
            float max = limits.getMinValue();
            float min = limits.getMaxValue();
            float zero = limits.getZero();

            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 0, end 100 gives remaining 100 and 100 % 16 = 4, so boundary is
                // 96. Six blocks run, then the tail loop reads 96..99.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    float v0 = arr[i];
                    // v0 > zero is false for NaN, so a NaN is dropped here and cannot affect min
                    // or max.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    float v1 = arr[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    float v2 = arr[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    float v3 = arr[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    float v4 = arr[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    float v5 = arr[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    float v6 = arr[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    float v7 = arr[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    float v8 = arr[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    float v9 = arr[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    float v10 = arr[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    float v11 = arr[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    float v12 = arr[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    float v13 = arr[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    float v14 = arr[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    float v15 = arr[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    i += 16;
                }
            }

            // Tail loop with the same NaN and signed-zero behaviour as the unrolled slots.
            while (i != end) {
                float v = arr[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // Bounds are written as float values; the same crossed-seed result applies when
            // nothing qualified.
            output.setBounds(min, max);

        }

        /**
         * Double version with the same filter rules: NaN, 0.0 and -0.0 are all excluded by the
         * strict greater-than test. Example with a zero of 0: {1e-300, 0.0, 4.5} gives min 1e-300
         * and max 4.5, so values just above zero still count.
         */
        @Override
        public void doubleMinMaxPositive2(double[] arr, int start, int end, Range output) {
            final Limits<Double> limits = Bounds.forType(Double.class);

            // Crossed seeds from Limits for Double; with no accepted element they are written to
            // output as they are.
            double max = limits.getMinValue();
            double min = limits.getMaxValue();
            double zero = limits.getZero();

            int vecSize = 16;
            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 5, end 22 gives remaining 17 and boundary 21. One block covers
                // 5..20 and the tail loop reads index 21.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    double v0 = arr[i];
                    // The strict test keeps NaN and both signed zeros out of min and max.
                    if (v0 > zero) {
                        if(v0 < min) min = v0;
                        if(v0 > max) max = v0;
                    }
                    double v1 = arr[i + 1];
                    if (v1 > zero) {
                        if(v1 < min) min = v1;
                        if(v1 > max) max = v1;
                    }
                    double v2 = arr[i + 2];
                    if (v2 > zero) {
                        if(v2 < min) min = v2;
                        if(v2 > max) max = v2;
                    }
                    double v3 = arr[i + 3];
                    if (v3 > zero) {
                        if(v3 < min) min = v3;
                        if(v3 > max) max = v3;
                    }
                    double v4 = arr[i + 4];
                    if (v4 > zero) {
                        if(v4 < min) min = v4;
                        if(v4 > max) max = v4;
                    }
                    double v5 = arr[i + 5];
                    if (v5 > zero) {
                        if(v5 < min) min = v5;
                        if(v5 > max) max = v5;
                    }
                    double v6 = arr[i + 6];
                    if (v6 > zero) {
                        if(v6 < min) min = v6;
                        if(v6 > max) max = v6;
                    }
                    double v7 = arr[i + 7];
                    if (v7 > zero) {
                        if(v7 < min) min = v7;
                        if(v7 > max) max = v7;
                    }
                    double v8 = arr[i + 8];
                    if (v8 > zero) {
                        if(v8 < min) min = v8;
                        if(v8 > max) max = v8;
                    }
                    double v9 = arr[i + 9];
                    if (v9 > zero) {
                        if(v9 < min) min = v9;
                        if(v9 > max) max = v9;
                    }
                    double v10 = arr[i + 10];
                    if (v10 > zero) {
                        if(v10 < min) min = v10;
                        if(v10 > max) max = v10;
                    }
                    double v11 = arr[i + 11];
                    if (v11 > zero) {
                        if(v11 < min) min = v11;
                        if(v11 > max) max = v11;
                    }
                    double v12 = arr[i + 12];
                    if (v12 > zero) {
                        if(v12 < min) min = v12;
                        if(v12 > max) max = v12;
                    }
                    double v13 = arr[i + 13];
                    if (v13 > zero) {
                        if(v13 < min) min = v13;
                        if(v13 > max) max = v13;
                    }
                    double v14 = arr[i + 14];
                    if (v14 > zero) {
                        if(v14 < min) min = v14;
                        if(v14 > max) max = v14;
                    }
                    double v15 = arr[i + 15];
                    if (v15 > zero) {
                        if(v15 < min) min = v15;
                        if(v15 > max) max = v15;
                    }

                    i += 16;
                }
            }

            // Remainder loop; it also covers slices of 16 or fewer elements, where the unrolled
            // pass is skipped.
            while (i != end) {
                double v = arr[i];
                if (v > zero) {
                    if(v < min) min = v;
                    if(v > max) max = v;
                }

                i++;
            }

            // Only output is changed; the array is read but never written.
            output.setBounds(min, max);
        }

        /**
         * Binary search over array[start .. start + length - 1], assumed ascending. A value below
         * the first element, equal to either end, or above the last element is answered before the
         * loop. Otherwise the loop finds an equal element or ends with temp equal to ends + 1,
         * both inside the slice, and mode picks the answer. For example, {10, 20, 30, 40} with
         * value 25 ends with ends 1 and temp 2.
         */
        private static int searchSortedShort(short[] array, int start, int length, short value, SearchMode searchMode) {
            // An empty slice gives -1 whatever the mode, and the array is never read.
            if(length == 0) {
                return -1;
            }

            int temp = start;

            // Below the first element: Exact reports a miss, and every other mode returns start,
            // the nearest index.
            if(Short.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            // A match on the first element returns at once, which also covers a one-element slice
            // holding the value.
            if(Short.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // Index of the last element. From here on, value is known to be above array[start].
            int last = temp + length-1;
            temp = last;

            if(Short.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // Above the last element: Exact reports a miss, and every other mode returns the last
            // index.
            if(Short.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            // Value now lies strictly between the two end elements, so the loop can neither leave
            // the slice nor end with ends below start.
            temp = start;
            int ends = last;

            while (temp <= ends) {
                // The unsigned shift halves the sum as an unsigned number, so the midpoint stays
                // correct even if temp + ends passes Integer.MAX_VALUE.
                int mid = (temp + ends) >>> 1;
                short midVal = array[mid];

                int compared = Short.compare(midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            // No element equals value, so Exact gives -1.
            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                // After the loop temp is past ends, so the helper receives them in reversed order
                // and swaps them.
                return findNearestShort(array, start, last, temp, ends, value);
            } else {
                // Because temp equals ends + 1, mid equals ends, the last index below value. In
                // the {10, 20, 30, 40} example with 25, mid is 1: RoundDown returns 1 (20) and
                // every other mode returns 2 (30).
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Picks whichever of the two neighbouring indices holds the value closer to value. lower
         * and upper arrive reversed from the search and are swapped first. The subtraction is done
         * in int, so short values cannot overflow. A tie goes to upperIndex because the test is
         * strict: {20, 30} with 25 gives gaps of 5 and 5, so the upper index is returned.
         */
        private static int findNearestShort(short[] array, int first, int last, int lower, int upper, short value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            // From the search the indices already lie within [first, last]; both pass through
            // MathUtils.clamp with first and last as its other arguments.
            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            short upperValue = array[upperIndex];
            return value - array[lowerIndex] < upperValue - value ? lowerIndex : upperIndex;
        }

        /**
         * Long version of the guarded binary search, with the same end checks and mode handling as
         * the short one; Long.compare orders values without narrowing them.
         */
        private static int searchSortedLong(long[] array, int start, int length, long value, SearchMode searchMode) {
            if(length == 0) {
                return -1;
            }

            int temp = start;

            // Below the first element: -1 for Exact, start for any other mode.
            if(Long.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            if(Long.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // Last index of the slice; the next two tests answer a value at or past it.
            int last = temp + length-1;
            temp = last;

            if(Long.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            if(Long.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            temp = start;
            int ends = last;

            // The loop runs only for a value strictly inside the end elements, so its result stays
            // within start..last.
            while (temp <= ends) {
                int mid = (temp + ends) >>> 1;
                long midVal = array[mid];

                int compared = Long.compare(midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            // A miss under Exact; the other modes fall through to nearest or rounding.
            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                // The helper gets temp and ends reversed and sorts them out itself.
                return findNearestLong(array, start, last, temp, ends, value);
            } else {
                // mid works out to ends, the index just below value; RoundDown returns it, and the
                // other modes return ends + 1.
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Chooses between the two indices around value by the smaller long gap. The indices are
         * swapped first when they come in reversed. An equal gap selects upperIndex, because the
         * comparison is strict.
         */
        private static int findNearestLong(long[] array, int first, int last, int lower, int upper, long value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            long upperValue = array[upperIndex];
            return value - array[lowerIndex] < upperValue - value ? lowerIndex : upperIndex;
        }

        /**
         * Float version. Float.compare orders -0.0f below 0.0f and treats NaN as equal to itself
         * and above every other value. So a search for 0.0f does not match a stored -0.0f, and a
         * NaN value sorts past any last element that is not NaN.
         */
        private static int searchSortedFloat(float[] array, int start, int length, float value, SearchMode searchMode) {
            if(length == 0) {
                return -1;
            }

            int temp = start;

            // With a NaN value this test is false, so a NaN search never returns through this
            // branch.
            if(Float.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            if(Float.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            int last = temp + length-1;
            temp = last;

            if(Float.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // A NaN value compares greater than a last element that is not NaN, so it ends here:
            // -1 for Exact, the last index otherwise.
            if(Float.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            temp = start;
            int ends = last;

            while (temp <= ends) {
                int mid = (temp + ends) >>> 1;
                float midVal = array[mid];

                // The same Float.compare ordering is used inside the loop, so the array must be
                // ascending under that ordering, with -0.0f before 0.0f and any NaN at the end.
                int compared = Float.compare(midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                // Nearest passes the final loop bounds to the helper, which chooses by distance.
                return findNearestFloat(array, start, last, temp, ends, value);
            } else {
                // mid equals ends here, the last index holding a smaller value; RoundDown returns
                // it and the other modes return the next index.
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Chooses between the two indices around value by the smaller float gap, swapping them
         * first when they come in reversed.
         */
        private static int findNearestFloat(float[] array, int first, int last, int lower, int upper, float value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            float upperValue = array[upperIndex];
            // !(a >= b) is true when the lower gap is smaller or when either gap is NaN, and in
            // both cases lowerIndex wins. An exact tie selects upperIndex: {1f, 2f} with 1.5f
            // gives gaps of 0.5 and 0.5, so the upper index is returned.
            return !(value - array[lowerIndex] >= upperValue - value) ? lowerIndex : upperIndex;
        }

        /**
         * Double version of the guarded binary search. Double.compare puts -0.0 before 0.0 and NaN
         * after everything, so matches and rounding follow that ordering, not the == operator.
         */
        private static int searchSortedDouble(double[] array, int start, int length, double value, SearchMode searchMode) {
            if(length == 0) {
                return -1;
            }

            int temp = start;

            // Below the first element: -1 for Exact, otherwise start.
            if(Double.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            if(Double.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            int last = temp + length-1;
            temp = last;

            if(Double.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // Past the last element, including a NaN value when the last element is not NaN: -1
            // for Exact, otherwise the last index.
            if(Double.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            temp = start;
            int ends = last;

            while (temp <= ends) {
                int mid = (temp + ends) >>> 1;
                double midVal = array[mid];

                // Equality here means Double.compare returns 0, so 0.0 and -0.0 do not match each
                // other, while NaN matches a stored NaN.
                int compared = Double.compare(midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                // Passes the loop bounds, still reversed, to the helper.
                return findNearestDouble(array, start, last, temp, ends, value);
            } else {
                // mid equals ends, the index just below value; RoundDown returns it, and any other
                // mode returns mid + 1.
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Picks whichever neighbour index is closer to value, in double arithmetic, after swapping
         * the bounds into order.
         */
        private static int findNearestDouble(double[] array, int first, int last, int lower, int upper, double value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            double upperValue = array[upperIndex];
            // The negated test sends a NaN gap and a strictly smaller lower gap to lowerIndex, and
            // an exact tie to upperIndex.
            return !(value - array[lowerIndex] >= upperValue - value) ? lowerIndex : upperIndex;
        }

        /**
         * Int version of the guarded binary search. Example: {1, 4, 9} with value 5 ends the loop
         * with temp 2 and ends 1. RoundDown gives 1, Nearest gives 1 (gap 1 against 4), and the
         * other modes give 2.
         */
        private static int searchSortedInt(int[] array, int start, int length, int value, SearchMode searchMode) {
            if(length == 0) {
                return -1;
            }

            int temp = start;

            // Below the first element: Exact gives -1, and any other mode gives start.
            if(Integer.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            if(Integer.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            int last = temp + length-1;
            temp = last;

            if(Integer.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            // Past the last element: Exact gives -1, and any other mode gives the last index.
            if(Integer.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            temp = start;
            int ends = last;

            // Standard halving over the slice, reached only when value lies strictly between the
            // first and last elements.
            while (temp <= ends) {
                int mid = (temp + ends) >>> 1;
                int midVal = array[mid];

                int compared = Integer.compare(midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                // After a miss, the helper compares the two neighbours of value.
                return findNearestInt(array, start, last, temp, ends, value);
            } else {
                // Since temp equals ends + 1, this mid is ends.
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Chooses between two neighbour indices by the smaller int gap; a tie picks upperIndex.
         * For {1, 4, 9} with 5 the gaps are 1 and 4, so index 1 is returned.
         */
        private static int findNearestInt(int[] array, int first, int last, int lower, int upper, int value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            int upperValue = array[upperIndex];
            return value - array[lowerIndex] < upperValue - value ? lowerIndex : upperIndex;
        }

        /**
         * Byte version of the guarded binary search, with the same end checks and mode rules as
         * the other types.
         */
        private static int searchSortedByte(byte[] array, int start, int length, byte value, SearchMode searchMode) {
            if(length == 0) {
                return -1;
            }

            int temp = start;

            if(Byte.compare(value, array[temp]) < 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            if(Byte.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            int last = temp + length-1;
            temp = last;

            if(Byte.compare(value, array[temp]) == 0)
            {
                return temp;
            }

            if(Byte.compare(value, array[temp]) > 0)
            {
                if (searchMode == SearchMode.Exact) {
                    return -1;
                }
                return temp;
            }

            temp = start;
            int ends = last;

            while (temp <= ends) {
                int mid = (temp + ends) >>> 1;
                // The element is held as an int and cast back to byte for Byte.compare. The value
                // came from a byte, so the cast returns it unchanged.
                int midVal = array[mid];

                int compared = Byte.compare((byte)midVal, value);
                if (compared < 0)
                    temp = mid + 1;
                else if (compared > 0)
                    ends = mid - 1;
                else
                    return mid;
            }

            // Exact miss gives -1; Nearest and the rounding modes follow.
            if (searchMode == SearchMode.Exact) {
                return -1;
            } else if (searchMode == SearchMode.Nearest) {
                return findNearestByte(array, start, last, temp, ends, value);
            } else {
                // mid equals ends, the last index below value; RoundDown returns it, and the other
                // modes return ends + 1.
                int mid = (temp+ends) >>> 1;
                if (searchMode == SearchMode.RoundDown) {
                    return mid;
                }
                return mid + 1;
            }
        }

        /**
         * Picks the closer of two neighbour indices. Byte subtraction is done in int, so the gaps
         * cannot overflow, and a tie picks upperIndex.
         */
        private static int findNearestByte(byte[] array, int first, int last, int lower, int upper, byte value) {
            if (lower > upper) {
                int swap = upper;
                upper = lower;
                lower = swap;
            }

            int upperIndex = MathUtils.clamp(upper, first, last);
            int lowerIndex = MathUtils.clamp(lower, first, last);

            byte upperValue = array[upperIndex];
            return value - array[lowerIndex] < upperValue - value ? lowerIndex : upperIndex;
        }

        /**
         * Walks successive steps and compares each with the one before. Example with tolerance 0:
         * {0, 2, 4, 6} returns 2.0. With tolerance 0.5, {0, 2, 5, 7} sees step 2 then step 3; |2 -
         * 3| = 1 exceeds 0.5, so the result is -2.0. A negative result marks uneven spacing, and
         * its size is the step before the break.
         */
        @Override
        public double byteCalculateIsEvenlySpaced2(byte[] array, int start, int length, double tolerance) {
            // Zero or one element gives 1.0 without reading the array.
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // Two elements give the absolute gap with no tolerance test, so {5, 5} returns 0.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            // Values are widened to double so the step arithmetic and the tolerance comparison
            // share one type.
            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                // Compares the new step with the previous one, not with the first step, so a slow
                // drift that stays within tolerance at each pair still passes.
                double absDelta = Math.abs(diff - delta);

                if (absDelta > tolerance) {
                    // First break found: the result is minus the size of the previous step, and
                    // the rest of the slice is not read.
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            // Every pair of steps was within tolerance; the last step is returned as a
            // non-negative value.
            return Math.abs(diff);
        }

        /**
         * Same spacing test over shorts. Example with tolerance 1.0: {10, 20, 31} has steps 10 and
         * 11, a difference of 1 that is not above 1.0, so the result is 11.0, the last step.
         */
        @Override
        public double shortCalculateIsEvenlySpaced2(short[] array, int start, int length, double tolerance) {
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // Two shorts are subtracted in int, so the gap fits without overflow.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                double absDelta = Math.abs(diff - delta);

                // A step change greater than tolerance stops the walk and returns minus the
                // earlier step.
                if (absDelta > tolerance) {
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            return Math.abs(diff);
        }

        /**
         * Long version. Values become doubles before the step arithmetic, so very large longs lose
         * low bits in that conversion.
         */
        @Override
        public double longCalculateIsEvenlySpaced2(long[] array, int start, int length, double tolerance) {
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // For two elements the gap is taken in long arithmetic and then widened to double.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                double absDelta = Math.abs(diff - delta);

                // A step change greater than tolerance returns minus the previous step.
                if (absDelta > tolerance) {
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            return Math.abs(diff);
        }

        /**
         * Int version of the spacing test. Example with tolerance 0: {3, 6, 9, 12} returns 3.0,
         * and {3, 6, 10} returns -3.0.
         */
        @Override
        public double intCalculateIsEvenlySpaced2(int[] array, int start, int length, double tolerance) {
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // With exactly two ints the gap is computed in int arithmetic before Math.abs.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                double absDelta = Math.abs(diff - delta);

                // Any step change greater than tolerance ends the scan with minus the previous
                // step.
                if (absDelta > tolerance) {
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            return Math.abs(diff);
        }

        /**
         * Float version. absDelta > tolerance is false when absDelta is NaN, so a NaN in the data
         * does not count as a break.
         */
        @Override
        public double floatCalculateIsEvenlySpaced2(float[] array, int start, int length, double tolerance) {
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // Two floats are subtracted in float and then widened for the return.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            // Later values are widened to double, so step arithmetic from here on uses double
            // precision.
            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                double absDelta = Math.abs(diff - delta);

                if (absDelta > tolerance) {
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            return Math.abs(diff);
        }

        /**
         * Double version of the spacing test. Example with tolerance 0.01: {0.0, 0.1, 0.2, 0.3}
         * passes each check and returns the last step, about 0.1.
         */
        @Override
        public double doubleCalculateIsEvenlySpaced2(double[] array, int start, int length, double tolerance) {
            if (length <= 1) {
                return 1.0d;
            }
            else if (length == 2) {
                // Two elements: the absolute difference, with no tolerance test.
                return Math.abs(array[start] - array[start + 1]);
            }

            int end = start + length;

            double last = array[start];
            double current = array[start + 1];

            double diff = current - last;

            int i = start + 2;

            while (i != end) {
                double next = array[i];

                double delta = next - current;
                double absDelta = Math.abs(diff - delta);

                // A step change greater than tolerance returns minus the earlier step; NaN
                // differences never trigger this.
                if (absDelta > tolerance) {
                    return -Math.abs(diff);
                }

                current = next;
                diff = delta;
                i++;
            }
            return Math.abs(diff);
        }

        /**
         * Linear or binary lookup over shorts. With isSorted true the whole job goes to the binary
         * search, whatever the mode. Unsorted data supports only Exact (first equal element) and
         * Nearest (first element with the smallest distance). Any other mode throws
         * UnsupportedOperationException.
         */
        @Override
        public int shortFindIndex2(short[] array, int start, int length, boolean isSorted, short value, SearchMode mode) {
            // value is autoboxed for this call, so it is never null here.
            Checks.check(array, "array");
            Checks.check(value, "value");

            // Sorted data supports every mode through the binary search; unsorted data supports
            // only the two handled below.
            if(isSorted)
                return searchSortedShort(array, start, length, value, mode);

            // Returns the first equal index scanning from start; -1 when absent or when length is
            // 0.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // Distances are taken in int after promotion. The strict < keeps the earliest index on
            // a tie, so {5, 9, 5} with 5 returns start. An empty slice returns -1.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                int minDistance = Integer.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    int diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Reached by any mode other than Exact or Nearest on unsorted data.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * Long lookup with the same split as the short one: binary search when isSorted is true,
         * otherwise a linear scan for Exact or Nearest, with any other mode rejected.
         */
        @Override
        public int longFindIndex2(long[] array, int start, int length, boolean isSorted, long value, SearchMode mode) {
            Checks.check(array, "array");
            Checks.check(value, "value");

            if(isSorted)
                return searchSortedLong(array, start, length, value, mode);

            // First index equal to value, or -1.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // Distances are long values; the first index with the smallest one wins. Example: {10,
            // 4, 6} with value 5 has distances 5, 1 and 1, so start + 1 is returned.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                long minDistance = Long.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    long diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Unsorted data with a rounding mode throws here.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * Float lookup. The sorted path compares with Float.compare, but the unsorted Exact scan
         * uses ==. So unsorted, 0.0f matches -0.0f and a NaN value matches nothing, while the
         * sorted path treats both differently.
         */
        @Override
        public int floatFindIndex2(float[] array, int start, int length, boolean isSorted, float value, SearchMode mode) {
            Checks.check(array, "array");
            Checks.check(value, "value");

            if(isSorted)
                return searchSortedFloat(array, start, length, value, mode);

            // == comparison: a NaN value never matches, and positive and negative zero match each
            // other.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // A NaN or infinite distance is never less than minDistance, which starts at
            // Float.MAX_VALUE, so such elements are never chosen. A slice made only of them gives
            // -1.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                float minDistance = Float.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    float diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Any mode other than Exact or Nearest fails on unsorted floats.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * Double lookup: binary search under Double.compare when isSorted is true, otherwise a
         * linear scan using ==, with the same signed-zero and NaN differences as the float
         * version.
         */
        @Override
        public int doubleFindIndex2(double[] array, int start, int length, boolean isSorted, double value, SearchMode mode) {
            Checks.check(array, "array");
            Checks.check(value, "value");

            if(isSorted)
                return searchSortedDouble(array, start, length, value, mode);

            // First index whose value is == to value; NaN never matches.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // Smallest absolute distance wins, earliest index on ties. Elements with NaN or
            // infinite distance are never chosen, because minDistance starts at Double.MAX_VALUE.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                double minDistance = Double.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    double diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Rounding modes need sorted data, so they are rejected here.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * Int lookup with the shared split: binary search when isSorted is true, otherwise a
         * linear Exact or Nearest scan, and an exception for any other mode.
         */
        @Override
        public int intFindIndex2(int[] array, int start, int length, boolean isSorted, int value, SearchMode mode) {
            Checks.check(array, "array");
            Checks.check(value, "value");

            if(isSorted)
                return searchSortedInt(array, start, length, value, mode);

            // First equal index scanning from start, or -1.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // Smallest absolute int distance, first index on ties. Example: {7, 3, 11} with value
            // 9 has distances 2, 6 and 2, so start is returned.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                int minDistance = Integer.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    int diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Unsorted data with a rounding mode throws UnsupportedOperationException.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * Byte lookup with the shared split between binary search for sorted data and linear scans
         * for unsorted Exact and Nearest.
         */
        @Override
        public int byteFindIndex2(byte[] array, int start, int length, boolean isSorted, byte value, SearchMode mode) {
            Checks.check(array, "array");
            Checks.check(value, "value");

            if(isSorted)
                return searchSortedByte(array, start, length, value, mode);

            // First equal byte from start, or -1 for a miss or an empty slice.
            if(mode == SearchMode.Exact) {
                for (int i = start; i < start + length; i++)
                {
                    if(array[i] == value)
                        return i;
                }

                return -1;
            }
            // Bytes are promoted to int before subtracting, so the distance is at most 255. The
            // earliest index wins ties.
            if(mode == SearchMode.Nearest) {
                int minIndex = -1;
                int minDistance = Integer.MAX_VALUE;
                for (int i = start; i < start + length; i++)
                {
                    int diff = Math.abs(array[i] - value);
                    if (diff < minDistance) {
                        minDistance = diff;
                        minIndex = i;
                    }
                }
                return minIndex;
            }

            // Any other mode on unsorted bytes ends here.
            throw new UnsupportedOperationException(String.format("Unsupported search mode for unsorted data"));
        }

        /**
         * One pass comparing each element with its predecessor; it stops at the first drop.
         * Example: {1, 1, 3} returns true and {1, 3, 2} returns false.
         */
        @Override
        public boolean byteIsSortedAscending2(byte[] array, int start, int length) {
            // For an empty slice the array is not read, so start may equal the array length. A
            // one-element slice also returns true, since the loop body never runs.
            if (length == 0) return true;
            int end = start + length;
            int last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                int current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Short version of the ascending check; values are held as int, and equal neighbours are
         * allowed.
         */
        @Override
        public boolean shortIsSortedAscending2(short[] array, int start, int length) {
            // Empty slice counts as sorted without reading the array.
            if (length == 0) return true;
            int end = start + length;
            int last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                int current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Int version: true unless some element is smaller than the element just before it.
         */
        @Override
        public boolean intIsSortedAscending2(int[] array, int start, int length) {
            // Zero length returns true before array[start] is read.
            if (length == 0) return true;
            int end = start + length;
            int last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                int current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Float version. A comparison with NaN is false, so a NaN never makes this return false:
         * {1f, NaN, 0f} returns true, because neither 1f against NaN nor NaN against 0f is a drop.
         */
        @Override
        public boolean floatIsSortedAscending2(float[] array, int start, int length) {
            // Empty slice: true with no array access.
            if (length == 0) return true;
            int end = start + length;
            float last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                float current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Long version of the single-pass ascending check; equal neighbours pass.
         */
        @Override
        public boolean longIsSortedAscending2(long[] array, int start, int length) {
            // Empty slice is treated as sorted.
            if (length == 0) return true;
            int end = start + length;
            long last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                long current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Double version with the same NaN rule as the float one: a NaN on either side of a
         * comparison never counts as a drop. -0.0 and 0.0 are not less than each other, so either
         * order passes.
         */
        @Override
        public boolean doubleIsSortedAscending2(double[] array, int start, int length) {
            // Zero length returns true without touching the array.
            if (length == 0) return true;
            int end = start + length;
            double last = array[start];
            for(int i = start + 1; i < end; i++)
            {
                double current = array[i];
                if(current < last)
                    return false;
                last = current;
            }
            return true;
        }

        /**
         * Plain min/max over array[start, end), with the same 16-wide unrolling as the positive
         * scans but no sign filter. Example: {4, -7, 9} gives min -7 and max 9. An empty slice
         * sends the crossed seeds from Limits to output.
         */
        @Override
        public void byteMinMax2(byte[] array, int start, int end, Range output) {

            final Limits<Byte> limits = Bounds.forType(Byte.class);

            // The seeds are crossed, so the first element read replaces both.
            byte max = limits.getMinValue();
            byte min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 0, end 20 gives remaining 20 and boundary 16. One block, then
                // four elements in the tail loop.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    byte v0 = array[i];
                    // Both tests run for every element; the first element sets both bounds because
                    // of the crossed seeds.
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    byte v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    byte v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    byte v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    byte v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    byte v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    byte v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    byte v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    byte v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    byte v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    byte v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    byte v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    byte v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    byte v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    byte v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    byte v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Advances by vecSize, while the positive scans use a literal 16; in both
                    // cases the step must equal the sixteen reads above.
                    i+=vecSize;
                }
            }

            // Remainder loop; it also takes the whole slice when it holds 16 or fewer elements.
            // start must not be above end, or i never meets end.
            while (i != end) {
                byte v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            // Bounds go out through the caller's Range; the array is only read.
            output.setBounds(min, max);

        }

        /**
         * Short version of the unfiltered min/max. Example: {-300, 12, 0} gives min -300 and max
         * 12.
         */
        @Override
        public void shortMinMax2(short[] array, int start, int end, Range output) {

            final Limits<Short> limits = Bounds.forType(Short.class);

            // Crossed seeds, replaced by the first element; they are written unchanged for an
            // empty slice.
            short max = limits.getMinValue();
            short min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 2, end 50 gives remaining 48, a whole multiple of 16, so boundary
                // is 50 and the tail loop does nothing.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    short v0 = array[i];
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    short v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    short v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    short v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    short v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    short v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    short v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    short v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    short v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    short v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    short v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    short v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    short v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    short v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    short v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    short v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Step size must stay equal to the number of unrolled reads.
                    i+=vecSize;
                }
            }

            // Tail for elements past boundary, or the whole slice when the blocks were skipped.
            while (i != end) {
                short v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            output.setBounds(min, max);

        }

        /**
         * Int version of the unfiltered min/max. Example: {5, 5, 5} gives min 5 and max 5, and a
         * slice of one element gives that element as both bounds.
         */
        @Override
        public void intMinMax2(int[] array, int start, int end, Range output) {

            final Limits<Integer> limits = Bounds.forType(Integer.class);

            // Crossed seeds from Limits for Integer.
            int max = limits.getMinValue();
            int min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 4, end 21 gives remaining 17 and boundary 20. One block covers
                // 4..19, then the tail loop reads index 20.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    int v0 = array[i];
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    int v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    int v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    int v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    int v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    int v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    int v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    int v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    int v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    int v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    int v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    int v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    int v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    int v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    int v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    int v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Moves one block forward; boundary is reached exactly because it was built
                    // from whole blocks.
                    i+=vecSize;
                }
            }

            // Tail loop for the leftover elements.
            while (i != end) {
                int v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            output.setBounds(min, max);

        }

        /**
         * Long version of the unfiltered min/max, keeping values in long. Example: {-9000000000,
         * 1} gives min -9000000000.
         */
        @Override
        public void longMinMax2(long[] array, int start, int end, Range output) {

            final Limits<Long> limits = Bounds.forType(Long.class);

            // Crossed seeds; output gets them directly when end equals start.
            long max = limits.getMinValue();
            long min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 0, end 16 fails the strict guard, so all sixteen elements go
                // through the tail loop.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    long v0 = array[i];
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    long v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    long v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    long v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    long v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    long v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    long v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    long v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    long v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    long v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    long v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    long v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    long v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    long v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    long v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    long v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Advance by one block of vecSize elements.
                    i+=vecSize;
                }
            }

            // Remainder loop after the blocks.
            while (i != end) {
                long v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            output.setBounds(min, max);

        }

        /**
         * Float version. Comparisons with NaN are false, so NaN elements never become a bound. A
         * slice of only NaN values leaves the crossed seeds in output. Example: {2f, NaN, -1f}
         * gives min -1f and max 2f.
         */
        @Override
        public void floatMinMax2(float[] array, int start, int end, Range output) {

            final Limits<Float> limits = Bounds.forType(Float.class);

            // The seeds come from Limits for Float.
            float max = limits.getMinValue();
            float min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 0, end 35 gives remaining 35 and boundary 32. Two blocks, then
                // indices 32..34 in the tail loop.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    float v0 = array[i];
                    // A NaN v0 fails both tests and is skipped. -0.0f and 0.0f compare equal here,
                    // so whichever is met first stays as the bound.
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    float v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    float v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    float v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    float v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    float v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    float v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    float v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    float v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    float v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    float v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    float v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    float v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    float v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    float v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    float v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Step by one block.
                    i+=vecSize;
                }
            }

            // Tail loop with the same NaN handling as the unrolled slots.
            while (i != end) {
                float v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            output.setBounds(min, max);

        }

        /**
         * Double version of the unfiltered min/max. NaN elements are skipped because every
         * comparison with them is false. Example: {0.5, -0.25, NaN} gives min -0.25 and max 0.5.
         */
        @Override
        public void doubleMinMax2(double[] array, int start, int end, Range output) {

            final Limits<Double> limits = Bounds.forType(Double.class);

            // Crossed seeds from Limits for Double; the first comparable element replaces both.
            double max = limits.getMinValue();
            double min = limits.getMaxValue();

            int vecSize = 16;

            int remaining = end - start;

            int i = start;

            // Unrolled pass over whole blocks of vecSize, the rest is handled one by one below
            if (remaining > vecSize) {
                // Example: start 1, end 34 gives remaining 33 and boundary 33. Two blocks cover
                // 1..32, then index 33 in the tail loop.
                int boundary = start + remaining - (remaining % vecSize);

                while (i != boundary) {
                    double v0 = array[i];
                    if(v0 < min) min = v0;
                    if(v0 > max) max = v0;

                    double v1 = array[i + 1];
                    if(v1 < min) min = v1;
                    if(v1 > max) max = v1;

                    double v2 = array[i + 2];
                    if(v2 < min) min = v2;
                    if(v2 > max) max = v2;

                    double v3 = array[i + 3];
                    if(v3 < min) min = v3;
                    if(v3 > max) max = v3;

                    double v4 = array[i + 4];
                    if(v4 < min) min = v4;
                    if(v4 > max) max = v4;

                    double v5 = array[i + 5];
                    if(v5 < min) min = v5;
                    if(v5 > max) max = v5;

                    double v6 = array[i + 6];
                    if(v6 < min) min = v6;
                    if(v6 > max) max = v6;

                    double v7 = array[i + 7];
                    if(v7 < min) min = v7;
                    if(v7 > max) max = v7;

                    double v8 = array[i + 8];
                    if(v8 < min) min = v8;
                    if(v8 > max) max = v8;

                    double v9 = array[i + 9];
                    if(v9 < min) min = v9;
                    if(v9 > max) max = v9;

                    double v10 = array[i + 10];
                    if(v10 < min) min = v10;
                    if(v10 > max) max = v10;

                    double v11 = array[i + 11];
                    if(v11 < min) min = v11;
                    if(v11 > max) max = v11;

                    double v12 = array[i + 12];
                    if(v12 < min) min = v12;
                    if(v12 > max) max = v12;

                    double v13 = array[i + 13];
                    if(v13 < min) min = v13;
                    if(v13 > max) max = v13;

                    double v14 = array[i + 14];
                    if(v14 < min) min = v14;
                    if(v14 > max) max = v14;

                    double v15 = array[i + 15];
                    if(v15 < min) min = v15;
                    if(v15 > max) max = v15;

                    // Advance one block of vecSize.
                    i+=vecSize;
                }
            }

            // Remainder loop for what the blocks did not cover.
            while (i != end) {
                double v = array[i];
                if(v < min) min = v;
                if(v > max) max = v;

                i++;
            }

            output.setBounds(min, max);

        }

    }

    /**
     * Forwards each call to the static native methods declared at the bottom of SciListUtil. The
     * Java side adds no argument checks of its own, unlike the Checks calls in the managed
     * lookups. The min/max wrappers read a result array, passing element 0 then element 1 to
     * setBounds.
     */
    final static class NativeListOperations implements ListOperations {

        /**
         * start and end are handed to the native call unchanged, and the returned array is
         * unpacked into output.
         */
        @Override
        public void byteMinMaxPositive2(byte[] bytes, int start, int end, Range output) {
            // The returned array must hold at least two elements; a shorter one makes the reads
            // below throw ArrayIndexOutOfBoundsException.
            byte[] minMax = byteMinMaxPositive(bytes, start, end);
            // Element 0 is the first argument to setBounds and element 1 the second, the same
            // order the managed code uses for min and max.
            output.setBounds(minMax[0], minMax[1]);
        }

        /**
         * Int positive min/max through native code, unpacked the same way as the byte wrapper.
         */
        @Override
        public void intMinMaxPositive2(int[] arr, int start, int end, Range output) {
            int[] minMax = intMinMaxPositive(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void shortMinMaxPositive2(short[] arr, int start, int end, Range output) {
            short[] minMax = shortMinMaxPositive(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void longMinMaxPositive2(long[] arr, int start, int end, Range output) {
            long[] minMax = longMinMaxPositive(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void floatMinMaxPositive2(float[] arr, int start, int end, Range output) {
            float[] minMax = floatMinMaxPositive(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void doubleMinMaxPositive2(double[] arr, int start, int end, Range output) {
            double[] minMax = doubleMinMaxPositive(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        /**
         * Unfiltered min/max through native code; output receives elements 0 and 1 of the returned
         * array.
         */
        @Override
        public void byteMinMax2(byte[] bytes, int start, int end, Range output) {
            byte[] minMax = byteMinMax(bytes, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void shortMinMax2(short[] arr, int start, int end, Range output) {
            short[] minMax = shortMinMax(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void longMinMax2(long[] arr, int start, int end, Range output) {
            long[] minMax = longMinMax(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void intMinMax2(int[] arr, int start, int end, Range output) {
            int[] minMax = intMinMax(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void floatMinMax2(float[] arr, int start, int end, Range output) {
            float[] minMax = floatMinMax(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        @Override
        public void doubleMinMax2(double[] arr, int start, int end, Range output) {
            double[] minMax = doubleMinMax(arr, start, end);
            output.setBounds(minMax[0], minMax[1]);
        }

        /**
         * getValue turns the enum into the int code the native side takes. A null mode throws
         * NullPointerException here, before any native code runs.
         */
        @Override
        public int floatFindIndex2(float[] array, int start, int length, boolean isSorted, float value, SearchMode mode) {
            // isSorted and the slice bounds go through unchanged; the native side decides how to
            // search.
            return floatFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        @Override
        public int doubleFindIndex2(double[] array, int start, int length, boolean isSorted, double value, SearchMode mode) {
            // Double lookup forwarded with the int mode code.
            return doubleFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        @Override
        public int shortFindIndex2(short[] array, int start, int length, boolean isSorted, short value, SearchMode mode) {
            // Short lookup forwarded with the int mode code.
            return shortFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        @Override
        public int longFindIndex2(long[] array, int start, int length, boolean isSorted, long value, SearchMode mode) {
            // Long lookup forwarded with the int mode code.
            return longFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        @Override
        public int intFindIndex2(int[] array, int start, int length, boolean isSorted, int value, SearchMode mode) {
            // Int lookup forwarded with the int mode code.
            return intFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        @Override
        public int byteFindIndex2(byte[] array, int start, int length, boolean isSorted, byte value, SearchMode mode) {
            // Byte lookup forwarded with the int mode code.
            return byteFindIndex(array, start, length, isSorted, value, mode.getValue());
        }

        /**
         * The native double comes back as it is; the Java side does no sign or special-case
         * handling.
         */
        @Override
        public double byteCalculateIsEvenlySpaced2(byte[] array, int start, int length, double tolerance) {
            // tolerance is passed straight through to the native function.
            return byteCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        @Override
        public double shortCalculateIsEvenlySpaced2(short[] array, int start, int length, double tolerance) {
            return shortCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        @Override
        public double intCalculateIsEvenlySpaced2(int[] array, int start, int length, double tolerance) {
            return intCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        @Override
        public double longCalculateIsEvenlySpaced2(long[] array, int start, int length, double tolerance) {
            return longCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        @Override
        public double floatCalculateIsEvenlySpaced2(float[] array, int start, int length, double tolerance) {
            return floatCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        @Override
        public double doubleCalculateIsEvenlySpaced2(double[] array, int start, int length, double tolerance) {
            return doubleCalculateIsEvenlySpaced(array, start, length, tolerance);
        }

        /**
         * The boolean is passed straight through; how empty slices and equal neighbours are
         * treated in this variant is decided entirely in native code.
         */
        @Override
        public boolean byteIsSortedAscending2(byte[] array, int start, int length) {
            return byteIsSortedAscending(array, start, length);
        }

        @Override
        public boolean shortIsSortedAscending2(short[] array, int start, int length) {
            return shortIsSortedAscending(array, start, length);
        }

        @Override
        public boolean intIsSortedAscending2(int[] array, int start, int length) {
            return intIsSortedAscending(array, start, length);
        }

        @Override
        public boolean floatIsSortedAscending2(float[] array, int start, int length) {
            return floatIsSortedAscending(array, start, length);
        }

        @Override
        public boolean longIsSortedAscending2(long[] array, int start, int length) {
            return longIsSortedAscending(array, start, length);
        }

        @Override
        public boolean doubleIsSortedAscending2(double[] array, int start, int length) {
            return doubleIsSortedAscending(array, start, length);
        }
    }

    /**
     * Native min/max entry points, declared static and linked against the library that
     * NativeLoader.loadData loads. The wrappers above read elements 0 and 1 of each returned
     * array.
     */
    private static native byte[] byteMinMax(byte[] bytes, int start, int length);
    private static native byte[] byteMinMaxPositive(byte[] bytes, int start, int length);

    private static native short[] shortMinMax(short[] shorts, int start, int length);
    private static native short[] shortMinMaxPositive(short[] shorts, int start, int length);

    private static native int[] intMinMax(int[] ints, int start, int length);
    private static native int[] intMinMaxPositive(int[] ints, int start, int length);

    private static native long[] longMinMax(long[] longs, int start, int length);
    private static native long[] longMinMaxPositive(long[] longs, int start, int length);

    private static native float[] floatMinMax(float[] floats, int start, int length);
    private static native float[] floatMinMaxPositive(float[] floats, int start, int length);

    private static native double[] doubleMinMax(double[] doubles, int start, int length);
    private static native double[] doubleMinMaxPositive(double[] doubles, int start, int length);

    /**
     * Native lookups: the trailing int is the SearchMode code from getValue, and the result is
     * returned to callers as it is.
     */
    private static native int byteFindIndex(byte[] bytes, int start, int length, boolean isSorted, byte value, int mode);
    private static native int shortFindIndex(short[] shorts, int start, int length, boolean isSorted, short value, int mode);
    private static native int intFindIndex(int[] ints, int start, int length, boolean isSorted, int value, int mode);
    private static native int longFindIndex(long[] longs, int start, int length, boolean isSorted, long value, int mode);
    private static native int floatFindIndex(float[] floats, int start, int length, boolean isSorted, float value, int mode);
    private static native int doubleFindIndex(double[] doubles, int start, int length, boolean isSorted, double value, int mode);

    /**
     * Native spacing checks; their double result goes back to callers unchanged.
     */
    private static native double byteCalculateIsEvenlySpaced(byte[] bytes, int start, int length, double tolerance);
    private static native double shortCalculateIsEvenlySpaced(short[] shorts, int start, int length, double tolerance);
    private static native double intCalculateIsEvenlySpaced(int[] ints, int start, int length, double tolerance);
    private static native double longCalculateIsEvenlySpaced(long[] longs, int start, int length, double tolerance);
    private static native double floatCalculateIsEvenlySpaced(float[] floats, int start, int length, double tolerance);
    private static native double doubleCalculateIsEvenlySpaced(double[] doubles, int start, int length, double tolerance);

    /**
     * Native ascending checks, called by the NativeListOperations wrappers with the caller's start
     * and length.
     */
    private static native boolean byteIsSortedAscending(byte[] bytes, int start, int length);
    private static native boolean shortIsSortedAscending(short[] shorts, int start, int length);
    private static native boolean intIsSortedAscending(int[] ints, int start, int length);
    private static native boolean longIsSortedAscending(long[] longs, int start, int length);
    private static native boolean floatIsSortedAscending(float[] floats, int start, int length);
    private static native boolean doubleIsSortedAscending(double[] doubles, int start, int length);

}
