/*
 * Stand-in for the chart library's growable array of doubles (the library is served by no registry).
 * Written from the callers: the chart fragments and chart/label/*.
 */
package com.ixvevio.core.model;

import java.util.Arrays;

public class DoubleValues
{
    private double[] items = new double[16];
    private int size;

    public void add(double value)
    {
        ensure(size + 1);
        items[size++] = value;
    }

    public double get(int index)
    {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return items[index];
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
    public double[] getItemsArray()
    {
        return items;
    }

    private void ensure(int capacity)
    {
        if (capacity > items.length)
            items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
    }
}
