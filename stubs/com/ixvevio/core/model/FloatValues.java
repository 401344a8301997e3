/*
 * Stand-in for the chart library's growable array of floats (the library is served by no registry).
 * Written from the callers: app/draw/canvas/CanvasDrawContext and DrawingHelper.
 */
package com.ixvevio.core.model;

import java.util.Arrays;

public class FloatValues
{
    private float[] items = new float[16];
    private int size;

    /** Appends all of {@code values}. */
    public void add(float[] values)
    {
        ensure(size + values.length);
        System.arraycopy(values, 0, items, size, values.length);
        size += values.length;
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
    public float[] getItemsArray()
    {
        return items;
    }

    private void ensure(int capacity)
    {
        if (capacity > items.length)
            items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
    }
}
