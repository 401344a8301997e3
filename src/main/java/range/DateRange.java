/*
 * Range over Date bounds ordered by the date comparator. Its expand grows the bounds by fractions
 * of their span, measured in milliseconds.
 */
package range;

import java.util.Date;

import util.DefaultDates;
import app.util.ValueConverter;
import comparison.Comparators;

public class DateRange extends AbstractRange
{
    public DateRange()
    {
        // Both bounds start at DefaultDates.DEFAULT_DATE, so the new range is empty.
        this(DefaultDates.DEFAULT_DATE, DefaultDates.DEFAULT_DATE);
    }

    @Override
    public Range clone()
    {
        return new DateRange(this);
    }

    @Override
    public void expand(double start, double end)
    {
        long span;

        if (ValueConverter.isValidDate((Date) getLower()) && ValueConverter.isValidDate((Date) getUpper()))
        {
            span = ((Date) getSpan()).getTime();
            // For an empty range, each bound is scaled by its own epoch milliseconds instead of by
            // the span. For example, bounds of 1000 and 3000 ms with a 2000 ms span and start =
            // end = 0.5 give 0 and 4000.
            boolean defaultToOriginalSpan = this.isEmpty();
            long endTime = (long) (((Date) this.getUpper()).getTime() + end * (defaultToOriginalSpan ? ((Date) this.getUpper()).getTime() : span));

            long startTime = (long) (((Date) this.getLower()).getTime() - start * (defaultToOriginalSpan ? ((Date) this.getLower()).getTime() : span));
            // upper limit for valid timestamps
            if (endTime <= 315555177599999L && startTime >= 0L)
            {
                // The swap and the argument order of setBounds below together make the smaller
                // timestamp the lower bound in every case; results outside the limits leave the
                // range unchanged.
                boolean startBeforeEnd = startTime < endTime;
                if (startBeforeEnd)
                {
                    long tmp = endTime;
                    endTime = startTime;
                    startTime = tmp;
                }
                this.setBounds(new Date(endTime), new Date(startTime));
            }
        }
    }

    @Override
    public double getUpperValue()
    {
        return ((Date) this.getUpper()).getTime();
    }

    @Override
    public double getLowerValue()
    {
        return ((Date) this.getLower()).getTime();
    }

    public DateRange(Date start, Date end)
    {
        super(start, end, Comparators.dateComparator);
    }

    public DateRange(AbstractRange range)
    {
        super(range, Comparators.dateComparator);
    }

}
