/*
 * Stand-in for the chart library's axis collection of a surface (the library is served by no
 * registry). Axes added are told whether they are X axes and that they are attached; the surface
 * redraws on every change.
 */
package com.ixvevio.charting.visuals.axes;

import java.util.ArrayList;

import chart.axes.AxisList;
import layout.LayoutElement;

public class AxisCollection extends ArrayList<LayoutElement> implements AxisList
{
    private final boolean xAxes;
    private final Runnable onChanged;

    public AxisCollection(boolean xAxes, Runnable onChanged)
    {
        this.xAxes = xAxes;
        this.onChanged = onChanged;
    }

    @Override
    public boolean add(LayoutElement axis)
    {
        a_2 a = (a_2) axis;
        a.setXAxis(xAxes);
        a.setAttached(true);
        boolean added = super.add(axis);
        onChanged.run();
        return added;
    }

    @Override
    public void clear()
    {
        for (LayoutElement axis : this)
            ((a_2) axis).setAttached(false);
        super.clear();
        onChanged.run();
    }

    /** The axis with id {@code id}, or null. */
    /** The axis with the id; with {@code required} a missing one is an error rather than null. */
    public a_2 getAxisById(String id, boolean required)
    {
        a_2 axis = findAxis(id);
        if (axis == null && required)
            throw new IllegalArgumentException("No axis with id " + id);
        return axis;
    }

    public a_2 findAxis(String id)
    {
        for (LayoutElement axis : this)
        {
            if (((a_2) axis).getAxisId().equals(id))
                return (a_2) axis;
        }
        return null;
    }
}
