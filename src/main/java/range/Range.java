/*
 * Contract for a mutable, observable range of two comparable bounds, with a comparator, double
 * conversions and set operations, plus a clone that returns Range rather than Object.
 */
package range;

import comparison.RangeComparator;

public interface Range extends Cloneable
{
    void setBounds(Comparable newLow, Comparable newHigh);

    void setBoundsDouble(double newLow, double newHigh);

    Range clone();

    boolean isOrdered();

    void intersect(Comparable min, Comparable max);

    void union(Comparable min, Comparable max);

    /**
     * Implementations here scale each bound by the span, or by the bound itself when the span is
     * empty.
     */
    void expand(double startScale, double endScale);

    Comparable getSpan();

    void removeObserver(RangeObserver observer);

    boolean isEmpty();

    boolean isValidRange();

    void addObserver(RangeObserver observer);

    Comparable getLower();

    void set(Range range);

    void combine(Range range, CombineMode mode);

    void setBoundsValues(double newLow, double newHigh);

    Comparable getUpper();

    double getUpperValue();

    double getLowerValue();

    RangeComparator getComparator();
}
