/*
 * Stand-in for the chart library's comparators of range bounds (the library is served by no registry).
 * Written from the callers in range/*.
 */
package comparison;

import java.util.Date;

public final class Comparators
{
    private abstract static class Base extends RangeComparator
    {
        @Override
        public int compare(Comparable a, Comparable b)
        {
            return a.compareTo(b);
        }
    }

    public static final RangeComparator doubleComparator = new Base()
    {
        public Object fromDouble(double value) { return value; }
        public Object span(Comparable high, Comparable low) { return ((Double) high) - ((Double) low); }
        public Object zero() { return 0d; }
        public Object getMinValue() { return -Double.MAX_VALUE; }
        public Object getMaxValue() { return Double.MAX_VALUE; }
    };

    public static final RangeComparator floatComparator = new Base()
    {
        public Object fromDouble(double value) { return (float) value; }
        public Object span(Comparable high, Comparable low) { return ((Float) high) - ((Float) low); }
        public Object zero() { return 0f; }
        public Object getMinValue() { return -Float.MAX_VALUE; }
        public Object getMaxValue() { return Float.MAX_VALUE; }
    };

    public static final RangeComparator integerComparator = new Base()
    {
        public Object fromDouble(double value) { return (int) value; }
        public Object span(Comparable high, Comparable low) { return ((Integer) high) - ((Integer) low); }
        public Object zero() { return 0; }
        public Object getMinValue() { return Integer.MIN_VALUE; }
        public Object getMaxValue() { return Integer.MAX_VALUE; }
    };

    public static final RangeComparator longComparator = new Base()
    {
        public Object fromDouble(double value) { return (long) value; }
        public Object span(Comparable high, Comparable low) { return ((Long) high) - ((Long) low); }
        public Object zero() { return 0L; }
        public Object getMinValue() { return Long.MIN_VALUE; }
        public Object getMaxValue() { return Long.MAX_VALUE; }
    };

    public static final RangeComparator shortComparator = new Base()
    {
        public Object fromDouble(double value) { return (short) value; }
        public Object span(Comparable high, Comparable low) { return (short) (((Short) high) - ((Short) low)); }
        public Object zero() { return (short) 0; }
        public Object getMinValue() { return Short.MIN_VALUE; }
        public Object getMaxValue() { return Short.MAX_VALUE; }
    };

    public static final RangeComparator dateComparator = new Base()
    {
        public Object fromDouble(double value) { return new Date((long) value); }
        public Object span(Comparable high, Comparable low) { return new Date(((Date) high).getTime() - ((Date) low).getTime()); }
        public Object zero() { return new Date(0L); }
        public Object getMinValue() { return new Date(Long.MIN_VALUE); }
        public Object getMaxValue() { return new Date(Long.MAX_VALUE); }
    };
}
