/*
 * Stand-in for the chart library's label-provider contract with an axis (the library is served by no
 * registry). An axis attaches its label provider and asks it to update before drawing.
 */
package core;

import axis.LabelData;

public interface AxisLabelSupport
{
    void attachTo(LabelData axis);

    void detach();

    /** Recomputes the labels from the axis's ticks. */
    void update();
}
