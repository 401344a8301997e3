/*
 * Stand-in for the chart library's date axis data (the library is served by no registry).
 */
package axis;

import range.Range;

public interface DateTimeAxisData extends LabelData
{
    Range getVisibleRange();

    String getTimeTextFormat();
}
