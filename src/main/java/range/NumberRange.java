/*
 * Base for numeric ranges that reports both bounds as doubles through Number.doubleValue. Those
 * methods are final, so all subclasses share the conversion. The constructors pass the bounds and
 * the chosen comparator up unchanged.
 */
package range;

import comparison.RangeComparator;

public abstract class NumberRange extends AbstractRange
{
    protected NumberRange(Number start, Number end, RangeComparator comparator)
    {
        super((Comparable) start, (Comparable) end, comparator);
    }

    @Override
    public final double getUpperValue()
    {
        return ((Number) this.getUpper()).doubleValue();
    }

    @Override
    public final double getLowerValue()
    {
        return ((Number) this.getLower()).doubleValue();
    }

    protected NumberRange(NumberRange range, RangeComparator comparator)
    {
        super(range, comparator);
    }

}
