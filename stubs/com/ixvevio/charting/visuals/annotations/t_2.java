/*
 * Stand-in for the chart library's stroked annotation (the library is served by no registry),
 * written from chart/annotations/AnnotationBuilder, which sets its stroke.
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.graphics.Paint;

import app.render.StrokeStyle;

public abstract class t_2 extends b_2
{
    protected final Paint paint = new Paint();

    private StrokeStyle stroke;

    protected t_2(Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setStroke(StrokeStyle stroke)
    {
        this.stroke = stroke;
        if (stroke != null)
            stroke.applyToPaint(paint);
        invalidate();
    }

    public StrokeStyle getStroke() { return stroke; }
}
