/*
 * Stand-in for the chart library's base of label providers bound to an axis (the library is served by
 * no registry). Written from the callers in chart/label/*: the subclass reads the axis through
 * the field {@code axis}, which holds the axis data type given to the constructor.
 */
package core;

import app.util.Preconditions;
import axis.LabelData;

public abstract class AxisDataSeries implements AxisLabelSupport
{
    private final Class<?> axisType;

    /** The axis this provider is attached to, or null. */
    protected LabelData axis;

    protected AxisDataSeries(Class<?> axisType)
    {
        this.axisType = axisType;
    }

    @Override
    public void attachTo(LabelData axis)
    {
        this.axis = (LabelData) Preconditions.cast(axis, axisType);
    }

    @Override
    public void detach()
    {
        this.axis = null;
    }
}
