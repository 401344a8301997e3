/*
 * Stand-in for the chart library's default update calculator (the library is served by no
 * registry): checks each new x value against the ones before it. Until the series is initialized
 * every change rechecks all values.
 */
package values;

import java.util.Collection;

import app.util.ValueConverter;

public class DefaultUpdateCalculator implements UpdateCalculator
{
    private static final double SPACING_TOLERANCE = 1e-6;

    private boolean sortedAscending = true;

    private boolean evenlySpaced = true;

    @Override
    public boolean isSortedAscending()
    {
        return sortedAscending;
    }

    @Override
    public boolean isEvenlySpaced()
    {
        return evenlySpaced;
    }

    @Override
    public void onAppend(ValueList data, Comparable x, boolean initialized)
    {
        check(data, data.size() - 1, initialized);
    }

    @Override
    public void onInsert(ValueList data, int startIndex, Collection values, boolean initialized)
    {
        check(data, startIndex, initialized);
    }

    @Override
    public void onRemove()
    {
        // a removed value leaves a gap: the spacing is no longer known to be even
        evenlySpaced = false;
    }

    @Override
    public void clear()
    {
        sortedAscending = true;
        evenlySpaced = true;
    }

    private void check(ValueList data, int from, boolean initialized)
    {
        if (!initialized)
        {
            clear();
            from = 0;
        }
        for (int i = Math.max(from, 1); i < data.size(); i++)
        {
            sortedAscending &= data.get(i - 1).compareTo(data.get(i)) <= 0;
            if (i > 1)
            {
                double spacing = ValueConverter.toDouble(data.get(1)) - ValueConverter.toDouble(data.get(0));
                double step = ValueConverter.toDouble(data.get(i)) - ValueConverter.toDouble(data.get(i - 1));
                evenlySpaced &= Math.abs(step - spacing) <= SPACING_TOLERANCE * Math.abs(spacing);
            }
        }
    }
}
