/*
 * Holds a mutable pair of comparable bounds, plus a comparator that supplies spans, zero and
 * conversions from double, and notifies registered observers of bound changes. After construction,
 * every bound change goes through setBoundsInternal, setMinValue or setMaxValue, which store the
 * new values first and then call each observer with the old bounds, the new bounds and a change
 * code. intersect, union, set, combine and setBoundsValues route through setBounds, which skips
 * the write when nothing changes.
 */
package range;

import java.util.ArrayList;
import java.util.Objects;

import app.util.CollectionUtils;
import app.util.Preconditions;
import app.util.ValueConverter;
import comparison.RangeComparator;

public abstract class AbstractRange implements Range
{
    /**
     * Guarded by this object's monitor in add, remove and notify. A copy or clone starts with an
     * empty list because the copy constructor passes along only the bounds and the comparator.
     */
    private final ArrayList<RangeObserver> observers = new ArrayList<>();
    protected final RangeComparator comparator;
    private Comparable low;
    private Comparable high;

    @Override
    public abstract Range clone();

    protected AbstractRange(AbstractRange range, RangeComparator comparator)
    {
        this(range.low, range.high, comparator);
    }

    /**
     * Clamps each bound into [min, max]. With bounds 2..12 and limits 5..10 the result is 5..10.
     * With bounds 15..20, both bounds exceed max and collapse to 10..10. The result goes through
     * setBounds, so unchanged bounds notify nobody.
     */
    private void clampTo(Comparable min, Comparable max)
    {
        Comparable lower = this.low;

        if (this.comparator.compare(this.low, min) < 0)
            lower = min;

        if (this.comparator.compare(lower, max) > 0)
            lower = max;

        Comparable upper = this.high;

        if (this.comparator.compare(this.high, max) > 0)
            upper = max;

        if (this.comparator.compare(upper, min) < 0)
            upper = min;

        this.setBounds(lower, upper);
    }

    private synchronized void notifyObservers(Comparable oldLow, Comparable oldHigh, Comparable newLow, Comparable newHigh, int changeType)
    {
        int i = 0;

        // The size is read once before the loop, so an observer added during a callback is not
        // called in this pass.
        for (int count = this.observers.size(); i < count; ++i)
        {
            RangeObserver observer = this.observers.get(i);
            observer.onChanged(oldLow, oldHigh, newLow, newHigh, changeType);
        }
    }

    @Override
    public final void setBounds(Comparable newLow, Comparable newHigh)
    {
        // Objects.equals keeps the check null-safe; when both bounds already match, observers hear
        // nothing.
        if (Objects.equals(this.low, newLow) && Objects.equals(this.high, newHigh))
            return;

        this.setBoundsInternal(newLow, newHigh);
    }

    @Override
    public final void setBoundsDouble(double newLow, double newHigh)
    {
        // Unlike setBoundsValues, this skips the equality check, so observers receive change code
        // 0 even when the converted bounds equal the current ones.
        this.setBoundsInternal((Comparable) this.comparator.fromDouble(newLow), (Comparable) this.comparator.fromDouble(newHigh));
    }

    @Override
    public final boolean isOrdered()
    {
        // Uses the bounds' own compareTo rather than the comparator, so the lower bound must be
        // non-null.
        return this.low.compareTo(this.high) <= 0;
    }

    @Override
    public final void intersect(Comparable min, Comparable max)
    {
        this.setBounds(ValueConverter.max(this.low, min), ValueConverter.min(this.high, max));
    }

    @Override
    public final void union(Comparable min, Comparable max)
    {
        this.setBounds(ValueConverter.min(this.low, min), ValueConverter.max(this.high, max));
    }

    @Override
    public Comparable getSpan()
    {
        return (Comparable) this.comparator.span(this.high, this.low);
    }

    @Override
    public final synchronized void removeObserver(RangeObserver observer)
    {
        this.observers.remove(observer);
    }

    @Override
    public boolean isEmpty()
    {
        // Empty means the span from getSpan compares equal to the comparator's zero; DoubleRange
        // and FloatRange replace this exact test with a near-zero one.
        return this.getSpan().compareTo((Comparable) this.comparator.zero()) == 0;
    }

    @Override
    public boolean isValidRange()
    {
        return ValueConverter.isValid(this.low) && ValueConverter.isValid(this.high);
    }

    public final void setMaxValue(Comparable newHigh)
    {
        if (Objects.equals(this.high, newHigh))
            return;

        Comparable oldHigh = this.high;
        this.high = newHigh;
        // The lower bound is passed as both old and new lower, since only the upper bound moved.
        this.notifyObservers(this.low, oldHigh, this.low, newHigh, 1);
    }

    @Override
    public final void addObserver(RangeObserver observer)
    {
        Preconditions.checkNotNull(observer, "observer");

        synchronized (this)
        {
            CollectionUtils.addUnique(this.observers, observer);
        }
    }

    public final void setMinValue(Comparable newLow)
    {
        if (Objects.equals(this.low, newLow))
            return;

        Comparable oldLow = this.low;
        this.low = newLow;
        this.notifyObservers(oldLow, this.high, newLow, this.high, 2);
    }

    public final void setBoundsInternal(Comparable newLow, Comparable newHigh)
    {
        Comparable oldLow = this.low;
        Comparable oldHigh = this.high;
        this.low = newLow;
        this.high = newHigh;
        this.notifyObservers(oldLow, oldHigh, this.low, this.high, 0);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o != null && this.getClass() == o.getClass())
        {
            AbstractRange that = (AbstractRange) o;
            // Requires exactly the same class, so an IntegerRange never equals an IntegerSpanRange
            // with identical bounds; both bounds must be non-null here and in hashCode.
            return this.high.equals(that.high) && this.low.equals(that.low);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int result = this.high.hashCode();
        result = 31 * result + this.low.hashCode();
        return result;
    }

    @Override
    public final Comparable getLower()
    {
        return this.low;
    }

    @Override
    public final void set(Range range)
    {
        this.setBounds(range.getLower(), range.getUpper());
    }

    @Override
    public final void combine(Range range, CombineMode mode)
    {
        Comparable min;
        Comparable max;

        // Picks the clamp limits. MinMax uses both of the other range's bounds; Max keeps this
        // lower bound with the other's upper; Min takes the other's lower with this upper; any
        // other value acts like MinMax. clampTo then narrows this range into those limits and
        // never widens it.
        switch (mode)
        {
            case MinMax:
                min = range.getLower();

                max = range.getUpper();
                break;
            case Max:
                min = this.low;

                max = range.getUpper();
                break;
            case Min:
                min = range.getLower();

                max = this.high;
                break;
            default:
                min = range.getLower();

                max = range.getUpper();
        }

        this.clampTo(min, max);
    }

    @Override
    public final void setBoundsValues(double newLow, double newHigh)
    {
        this.setBounds((Comparable) this.comparator.fromDouble(newLow), (Comparable) this.comparator.fromDouble(newHigh));
    }

    @Override
    public final Comparable getUpper()
    {
        return this.high;
    }

    @Override
    public String toString()
    {
        // For an IntegerRange over 1..5 this yields "class range.IntegerRange (Min = 1, Max = 5)",
        // since Class.toString puts the word class first.
        return String.format("%s (Min = %s, Max = %s)", this.getClass().toString(), this.low.toString(), this.high.toString());
    }

    @Override
    public final RangeComparator getComparator()
    {
        return this.comparator;
    }

    protected AbstractRange(Comparable start, Comparable end, RangeComparator comparator)
    {
        this.low = start;
        this.high = end;
        this.comparator = comparator;

    }

}
