/*
 * Stand-in for the chart library's annotation with bounds (the library is served by no registry),
 * written from chart/annotations/AnnotationBuilder, which sets the bounds as Comparable values
 * (numbers or dates).
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;

import app.util.ValueConverter;

public abstract class b_2 extends l_2
{
    protected b_2(Context context)
    {
        super(context);
    }

    public void setX1(Comparable x) { setX1(ValueConverter.toDouble(x)); }

    public void setY1(Comparable y) { setY1(ValueConverter.toDouble(y)); }

    public void setX2(Comparable x) { setX2(ValueConverter.toDouble(x)); }

    public void setY2(Comparable y) { setY2(ValueConverter.toDouble(y)); }
}
