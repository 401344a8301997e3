/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * app/chart3/ChartSurfaceHost: the layer of the adorners (resize grips) of selected annotations.
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;

public class j_2 extends q_2
{
    public j_2(Context context)
    {
        super(context);
    }
}
