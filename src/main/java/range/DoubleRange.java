/*
 * Range over Double bounds whose expand widens by fractions of the span and whose emptiness test
 * tolerates rounding error.
 */
package range;

import util.FloatUtils;
import comparison.Comparators;

public class DoubleRange extends NumberRange
{
    public DoubleRange()
    {
        this(0.0D, 0.0D);
    }

    @Override
    public Range clone()
    {
        return new DoubleRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        double span = (Double) this.getSpan();
        // A near-empty range scales each bound by itself instead of by the span. For a non-empty
        // example, bounds 2..6 with a span of 4 and expand(0.5, 0.5) give 0..8.
        boolean shouldUseAdditive = this.isEmpty();
        double newLower = (Double) this.getLower() - (shouldUseAdditive ? (Double) this.getLower() : span) * start;
        double newUpper = (Double) this.getUpper() + (shouldUseAdditive ? (Double) this.getUpper() : span) * end;

        if (newLower >= newUpper) {
            double temp = newUpper;
            newUpper = newLower;
            newLower = temp;
        }

        // A range collapsed at zero cannot grow by scaling itself, so 0..0 expanded by any amount
        // ends as -1..1.
        if (FloatUtils.isNearZero(newLower - newUpper) && FloatUtils.isNearZero(newLower)) {
            newLower = -1.0D;
            newUpper = 1.0D;
        }

        this.setBounds(newLower, newUpper);
    }

    @Override
    public boolean isEmpty()
    {
        return FloatUtils.isNearZero((Double) this.getSpan());
    }

    public DoubleRange(Double start, Double end)
    {
        super(start, end, Comparators.doubleComparator);
    }

    public DoubleRange(DoubleRange range)
    {
        super(range, Comparators.doubleComparator);
    }

}
