/*
 * Stand-in for the chart library's range comparator (the library is served by no registry).
 * Written from the callers in range/*: compares bounds and turns doubles into the range's type.
 */
package comparison;

public abstract class RangeComparator
{
    /** Compares two bounds of the range's type. */
    public abstract int compare(Comparable a, Comparable b);

    /** Converts a double to the range's type. */
    public abstract Object fromDouble(double value);

    /** The span from {@code low} to {@code high}, in the range's type. */
    public abstract Object span(Comparable high, Comparable low);

    /** The zero span of the range's type. */
    public abstract Object zero();

    /** The smallest value of the range's type. */
    public abstract Object getMinValue();

    /** The largest value of the range's type. */
    public abstract Object getMaxValue();
}
