/*
 * Stand-in for the chart library's numeric axis (the library is served by no registry), written from
 * the calls of the chart fragments. Its labels come from a NumericAxisLabelProvider unless one is set.
 */
package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import axis.LabelMode;
import axis.NumericAxisData;
import chart.label.NumericAxisLabelProvider;
import range.DoubleRange;

public class f_2 extends a_2 implements NumericAxisData
{
    private LabelMode labelMode = LabelMode.None;

    public f_2(Context context)
    {
        super(context, new DoubleRange(0d, 10d));
        J1(new NumericAxisLabelProvider());
    }

    @Override
    public LabelMode getLabelMode()
    {
        return labelMode;
    }
}
