/*
 * Stand-in for the chart library's modifier surface (the library is served by no registry): the
 * layer over the series area where modifiers and tooltips put their views.
 */
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import app.chart3.ChartModifierSurface;
import app.layout.LayoutBounds;

public class ModifierLayer extends FrameLayout implements ChartModifierSurface
{
    private final Rect bounds = new Rect();

    public ModifierLayer(Context context)
    {
        super(context);
    }

    @Override
    public View getView()
    {
        return this;
    }

    /** Adds a view item (a tooltip or overlay). */
    @Override
    public void attach(Object item)
    {
        if (item instanceof View && ((View) item).getParent() == null)
            addView((View) item);
    }

    @Override
    public void detach(Object item)
    {
        if (item instanceof View)
            removeView((View) item);
    }

    /** Removes every view of the layer. */
    public void clear()
    {
        removeAllViews();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public int getLayoutWidth()
    {
        return bounds.width();
    }

    @Override
    public int getLayoutHeight()
    {
        return bounds.height();
    }

    @Override
    public Rect getLayoutRect()
    {
        return bounds;
    }

    @Override
    public boolean containsPoint(float x, float y)
    {
        return x >= 0 && y >= 0 && x <= bounds.width() && y <= bounds.height();
    }

    @Override
    public void translatePoint(PointF point, LayoutBounds target)
    {
        Rect targetBounds = target.getLayoutRect();
        point.offset(bounds.left - targetBounds.left, bounds.top - targetBounds.top);
    }
}
