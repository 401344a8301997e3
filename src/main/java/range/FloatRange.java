/*
 * Range over Float bounds with a near-zero emptiness test and expansion scaled by the span.
 */
package range;

import util.FloatUtils;
import comparison.Comparators;

public class FloatRange extends NumberRange
{
    public FloatRange()
    {
        this(0.0F, 0.0F);
    }

    @Override
    public Range clone()
    {
        return new FloatRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        Float span = (Float) this.getSpan();
        // An empty range scales by each bound's own value, so 5..5 with expand(0.2, 0.2) becomes
        // 4..6. Unlike DoubleRange there is no swap and no zero fallback, so 0..0 stays 0..0.
        boolean shouldUseAbsolute = this.isEmpty();
        float newLower = (Float) this.getLower() - (float) start * (shouldUseAbsolute ? (Float) this.getLower() : span);
        float newUpper = (Float) this.getUpper() + (float) end * (shouldUseAbsolute ? (Float) this.getUpper() : span);
        this.setBounds(newLower, newUpper);
    }

    @Override
    public boolean isEmpty()
    {
        return FloatUtils.isNearZero((Float) this.getSpan());
    }

    public FloatRange(Float start, Float end)
    {
        super(start, end, Comparators.floatComparator);
    }

    public FloatRange(FloatRange range)
    {
        super(range, Comparators.floatComparator);
    }

}
