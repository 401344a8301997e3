/*
 * Stand-in for the chart library's box annotation (the library is served by no registry), written
 * from the calls of the chart fragments: the outline of the box from (X1, Y1) to (X2, Y2), a line
 * when the box has no width or height. H3() hides it and o() shows it.
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.graphics.Canvas;

import com.ixvevio.charting.visuals.axes.a_2;

public class s_2 extends t_2
{
    public s_2(Context context)
    {
        super(context);
    }

    /** Hides the box. */
    public void H3() { setVisibility(GONE); }

    /** Shows the box. */
    public void o() { setVisibility(VISIBLE); }

    @Override
    public void place(a_2 xAxis, a_2 yAxis, int width, int height)
    {
        float left = Math.min(toPixelX(x1, xAxis, width), toPixelX(x2, xAxis, width));
        float right = Math.max(toPixelX(x1, xAxis, width), toPixelX(x2, xAxis, width));
        float top = Math.min(toPixelY(y1, yAxis, height), toPixelY(y2, yAxis, height));
        float bottom = Math.max(toPixelY(y1, yAxis, height), toPixelY(y2, yAxis, height));
        // Half the stroke on each side so that a line on the area's edge stays visible.
        int half = (int) Math.ceil(paint.getStrokeWidth() / 2);
        layout(Math.round(left) - half, Math.round(top) - half, Math.round(right) + half, Math.round(bottom) + half);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getStroke() == null || !getStroke().isVisible())
            return;
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
