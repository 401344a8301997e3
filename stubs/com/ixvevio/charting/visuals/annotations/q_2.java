/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * app/chart3/ChartSurfaceHost: a layer of annotations laid over the series area.
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import app.layout.LayoutBounds;

public class q_2 extends FrameLayout implements LayoutBounds
{
    private final Rect bounds = new Rect();

    public q_2(Context context)
    {
        super(context);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public int getLayoutWidth() { return bounds.width(); }

    @Override
    public int getLayoutHeight() { return bounds.height(); }

    @Override
    public Rect getLayoutRect() { return bounds; }
}
