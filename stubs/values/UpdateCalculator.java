/*
 * Stand-in for the chart library's update calculator (the library is served by no registry).
 * Written from app/chart2's ColumnDataSeries: told of each change to the x values, it keeps
 * the facts of ValuesInfo up to date.
 */
package values;

import java.util.Collection;

public interface UpdateCalculator extends ValuesInfo
{
    /** {@code x} was appended to {@code data}. */
    void onAppend(ValueList data, Comparable x, boolean initialized);

    /** {@code values} were added to {@code data} from {@code startIndex} on. */
    void onInsert(ValueList data, int startIndex, Collection values, boolean initialized);

    /** A value was removed. */
    void onRemove();

    /** The values were cleared. */
    void clear();
}
