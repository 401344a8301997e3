/*
 * Stand-in for the chart library's growable list of dates (the library is served by no registry).
 * Written from the chart fragments, which fill one before appending it to a data series.
 */
package values;

import java.util.ArrayList;
import java.util.Date;

public class DateValues
{
    private final ArrayList<Date> items = new ArrayList<>();

    public void add(Date date)
    {
        items.add(date);
    }

    public Date get(int index)
    {
        return items.get(index);
    }

    public int size()
    {
        return items.size();
    }
}
