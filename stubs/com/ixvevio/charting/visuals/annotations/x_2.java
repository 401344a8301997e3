/*
 * Stand-in for the chart library's custom-view annotation (the library is served by no registry),
 * written from the calls of UsageChartFragment: any views added to it, placed at (X1, Y1).
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;

public class x_2 extends l_2
{
    public x_2(Context context)
    {
        super(context);
    }
}
