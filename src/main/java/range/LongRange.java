/*
 * Range over Long bounds with the same span-or-self expansion as IntegerSpanRange, and no
 * reordering.
 */
package range;

import comparison.Comparators;

public class LongRange extends NumberRange
{
    public LongRange()
    {
        this(0L, 0L);
    }

    @Override
    public Range clone()
    {
        return new LongRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        long span = (Long) this.getSpan();

        boolean useSpan = span != 0L;

        // The product is computed in double and truncated toward zero by the long cast, so 10..20
        // with a span of 10 and start 0.25 gives a lower bound of 8.
        long newLower = (Long) this.getLower() - (long) ((double) (useSpan ? span : (Long) this.getLower()) * start);
        long newUpper = (Long) this.getUpper() + (long) ((double) (useSpan ? span : (Long) this.getUpper()) * end);

        this.setBounds(newLower, newUpper);
    }

    public LongRange(Long start, Long end)
    {
        super(start, end, Comparators.longComparator);
    }

    public LongRange(LongRange range)
    {
        super(range, Comparators.longComparator);
    }

}
