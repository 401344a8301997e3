/*
 * Range over Integer bounds that keeps expand results ordered and counts only non-negative bounds
 * as valid.
 */
package range;

import comparison.Comparators;

public class IntegerRange extends NumberRange
{
    public IntegerRange()
    {
        this(0, 0);
    }

    @Override
    public Range clone()
    {
        return new IntegerRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        int span = (Integer) this.getSpan();
        boolean shouldUseAbsolute = this.isEmpty();

        // The int cast truncates toward zero. For example, bounds 10..20 with a span of 10 and
        // expand(0.25, 0.25) give 10-2=8 and 20+2=22.
        int newLower = (Integer) this.getLower() - (int) ((double) (shouldUseAbsolute ? (Integer) this.getLower() : span) * start);
        int newUpper = (Integer) this.getUpper() + (int) ((double) (shouldUseAbsolute ? (Integer) this.getUpper() : span) * end);

        // After the swap, newLower holds the larger value, which is why setBounds below receives
        // newUpper first, as the lower bound.
        if (newLower < newUpper) {
            int temp = newLower;
            newLower = newUpper;
            newUpper = temp;
        }

        this.setBounds(newUpper, newLower);
    }

    @Override
    public boolean isValidRange()
    {
        // Negative bounds make the range invalid even when the base check passes.
        return super.isValidRange()
                && (Integer) this.getLower() >= 0
                && (Integer) this.getUpper() >= 0;
    }

    public IntegerRange(Integer start, Integer end)
    {
        super(start, end, Comparators.integerComparator);
    }

    public IntegerRange(IntegerRange range)
    {
        super(range, Comparators.integerComparator);
    }

}
