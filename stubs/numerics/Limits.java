/*
 * Stand-in for the chart library's numeric limits (the library is served by no registry), written
 * from com/ixvevio/data/model/SciListUtil: the least and greatest values of a number type and its zero.
 */
package numerics;

public final class Limits<T extends Number>
{
    private final T minValue;
    private final T maxValue;
    private final T zero;

    Limits(T minValue, T maxValue, T zero)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.zero = zero;
    }

    /** The least value of the type (for floating types the most negative finite one). */
    public T getMinValue() { return minValue; }

    public T getMaxValue() { return maxValue; }

    public T getZero() { return zero; }
}
