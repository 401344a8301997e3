/*
 * Integer range whose expand tests for a zero span directly and never reorders the bounds;
 * RangeFactory creates this type for Integer.
 */
package range;

import comparison.Comparators;

public class IntegerSpanRange extends NumberRange
{
    public IntegerSpanRange()
    {
        this(0, 0);
    }

    @Override
    public Range clone()
    {
        return new IntegerSpanRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        int span = (Integer) this.getSpan();
        // A zero span scales each bound by itself, so 4..4 with expand(0.5, 0.5) gives 4-2=2 and
        // 4+2=6.
        boolean useSpan = span != 0;
        int newLower = (Integer) this.getLower() - (int) ((double) (useSpan ? span : (Integer) this.getLower()) * start);
        int newUpper = (Integer) this.getUpper() + (int) ((double) (useSpan ? span : (Integer) this.getUpper()) * end);
        this.setBounds(newLower, newUpper);
    }

    public IntegerSpanRange(Integer start, Integer end)
    {
        super(start, end, Comparators.integerComparator);
    }

    public IntegerSpanRange(IntegerSpanRange range)
    {
        super(range, Comparators.integerComparator);
    }

}
