/*
 * Stand-in for the chart library's growable list of series values (the library is served by no
 * registry). Written from app/chart2, which keeps a series' x and y values in two of these.
 */
package values;

import java.util.ArrayList;

import app.util.ValueConverter;
import range.Range;
import search.SearchMode;

public class ValueList extends ArrayList<Comparable>
{
    public ValueList(int capacity)
    {
        super(capacity);
    }

    /**
     * Index of {@code value}: the exact value or, by {@code mode}, the nearest, the one before or
     * the one after; -1 when there is none. {@code isSorted} allows a binary search.
     */
    public int findIndex(Comparable value, SearchMode mode, boolean isSorted)
    {
        int count = size();
        if (!isSorted)
        {
            for (int i = 0; i < count; i++)
                if (get(i).compareTo(value) == 0)
                    return i;
            return -1;
        }
        int low = 0;
        int high = count - 1;
        while (low <= high)
        {
            int middle = (low + high) >>> 1;
            int compared = get(middle).compareTo(value);
            if (compared == 0)
                return middle;
            if (compared < 0)
                low = middle + 1;
            else
                high = middle - 1;
        }
        // low is now the first index above value and high the last below it
        switch (mode)
        {
            case RoundDown:
                return high >= 0 ? high : (count > 0 ? 0 : -1);
            case RoundUp:
                return low < count ? low : count - 1;
            case Nearest:
                if (high < 0)
                    return low < count ? low : -1;
                if (low >= count)
                    return high;
                double below = ValueConverter.toDouble(value) - ValueConverter.toDouble(get(high));
                double above = ValueConverter.toDouble(get(low)) - ValueConverter.toDouble(value);
                return below <= above ? high : low;
            default:
                return -1;
        }
    }

    /** Sets {@code out} to the smallest and largest of all values. */
    public void fillRange(Range out)
    {
        fillRange(0, size(), out);
    }

    /** Sets {@code out} to the smallest and largest values from {@code start} up to {@code end}. */
    public void fillRange(int start, int end, Range out)
    {
        fill(start, end, out, false);
    }

    /** As fillRange, over the values above zero only. */
    public void fillPositiveRange(int start, int end, Range out)
    {
        fill(start, end, out, true);
    }

    private void fill(int start, int end, Range out, boolean positiveOnly)
    {
        Comparable min = null;
        Comparable max = null;
        for (int i = start; i < end; i++)
        {
            Comparable value = get(i);
            if (positiveOnly && ValueConverter.toDouble(value) <= 0)
                continue;
            if (min == null || value.compareTo(min) < 0)
                min = value;
            if (max == null || value.compareTo(max) > 0)
                max = value;
        }
        if (min != null)
            out.setBounds(min, max);
    }
}
