/*
 * Range over Short bounds whose expansion is computed in double, then narrowed back to short.
 */
package range;

import comparison.Comparators;

public class ShortRange extends NumberRange
{
    public ShortRange()
    {
        this((short) 0, (short) 0);
    }

    @Override
    public Range clone()
    {
        return new ShortRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        short span = (Short) this.getSpan();
        // The double result is truncated to int and then narrowed to short, which keeps only the
        // low 16 bits, so values beyond short's range wrap around. For example, bounds 10..20 with
        // a span of 10 and start 0.5 give 10-5=5.
        short newLower = (short) ((int) ((double) ((Short) this.getLower()) - (double) (span == 0 ? (Short) this.getLower() : span) * start));
        short newUpper = (short) ((int) ((double) ((Short) this.getUpper()) + (double) (span == 0 ? (Short) this.getUpper() : span) * end));
        this.setBounds(newLower, newUpper);
    }

    public ShortRange(Short start, Short end)
    {
        super(start, end, Comparators.shortComparator);
    }

    public ShortRange(ShortRange range)
    {
        super(range, Comparators.shortComparator);
    }

}
