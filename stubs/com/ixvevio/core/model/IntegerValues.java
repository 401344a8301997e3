/*
 * Stand-in for the chart library's growable array of ints (the library is served by no registry).
 * Written from the callers: UsageChartFragment's palette and app/ui/layout/OrderedGroupLayout.
 */
package com.ixvevio.core.model;

import java.util.Arrays;

public class IntegerValues
{
    private int[] items = new int[16];
    private int size;

    public void add(int value)
    {
        ensure(size + 1);
        items[size++] = value;
    }

    /** Appends {@code length} items of {@code values} from {@code offset}. */
    public void add(int[] values, int offset, int length)
    {
        ensure(size + length);
        System.arraycopy(values, offset, items, size, length);
        size += length;
    }

    public int get(int index)
    {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return items[index];
    }

    /** Sets the count of items, growing the backing array when needed. */
    public void setSize(int newSize)
    {
        ensure(newSize);
        size = newSize;
    }

    public int size()
    {
        return size;
    }

    public void clear()
    {
        size = 0;
    }

    /** The backing array; only the first {@link #size()} items are set. */
    public int[] getItemsArray()
    {
        return items;
    }

    private void ensure(int capacity)
    {
        if (capacity > items.length)
            items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
    }
}
