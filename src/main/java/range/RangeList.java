/*
 * List that also maps indices to doubles and can be parceled. It adds sum, range equality, item
 * lookup, search, and fill or copy operations over index windows.
 */
package range;

import android.os.Parcelable;

import java.util.List;

import items.ValueItem;
import search.SearchMode;

public interface RangeList extends List, ValueMapper, Parcelable
{
    void add(Range range);

    double sum(int startIndex, int count, double defaultValue);

    boolean isRangeEqual(int index, int count);

    boolean contains(ValueItem item);

    int indexOf(Comparable value, SearchMode searchStrategy, boolean findLast);

    void fill(int startIndex, int count, Range negativeRange);

    void copyRange(int startIndex, int count, Range positiveRange);
}
