/*
 * Stand-in for the chart library's annotation base (the library is served by no registry), written
 * from the calls of the chart fragments. An annotation is a view placed over the series area at
 * (X1, Y1) (and, for boxes, (X2, Y2)): data values on its axes, or fractions of the area in the
 * Relative coordinate mode. The surface places it with {@link #place}.
 */
package com.ixvevio.charting.visuals.annotations;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvevio.charting.visuals.axes.a_2;

import axis.AnchorSide;
import element.LayoutElement;

public abstract class l_2 extends FrameLayout
{
    private String xAxisId = "DefaultAxisId";
    private String yAxisId = "DefaultAxisId";
    private c_2 coordinateMode = c_2.Absolute;
    private HorizontalAnchorPoint horizontalAnchorPoint = HorizontalAnchorPoint.Left;
    private VerticalAnchorPoint verticalAnchorPoint = VerticalAnchorPoint.Top;
    protected double x1;
    protected double y1;
    protected double x2;
    protected double y2;

    protected l_2(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }

    public String getXAxisId() { return xAxisId; }

    public void setXAxisId(String id) { xAxisId = id; }

    public String getYAxisId() { return yAxisId; }

    public void setYAxisId(String id) { yAxisId = id; }

    public void setCoordinateMode(c_2 mode) { coordinateMode = mode; }

    public void setHorizontalAnchorPoint(HorizontalAnchorPoint point) { horizontalAnchorPoint = point; }

    public void setVerticalAnchorPoint(VerticalAnchorPoint point) { verticalAnchorPoint = point; }

    public void setX1(double x) { x1 = x; }

    public void setY1(double y) { y1 = y; }

    public void setX2(double x) { x2 = x; }

    public void setY2(double y) { y2 = y; }

    /** Told that an axis this annotation refers to moved from one side to another: place it again. */
    public void d(LayoutElement axis, AnchorSide oldSide, AnchorSide newSide)
    {
        requestLayout();
    }

    /** Pixel X of an X value in a series area {@code width} pixels wide. */
    protected final float toPixelX(double x, a_2 xAxis, int width)
    {
        if (coordinateMode == c_2.Relative || xAxis == null)
            return (float) (x * width);
        return xAxis.toPixel(x, width);
    }

    /** Pixel Y of a Y value in a series area {@code height} pixels high. */
    protected final float toPixelY(double y, a_2 yAxis, int height)
    {
        if (coordinateMode == c_2.Relative || yAxis == null)
            return (float) (y * height);
        return yAxis.toPixel(y, height);
    }

    /**
     * Lays the annotation out over a series area {@code width} by {@code height} pixels: the point
     * (X1, Y1) is put at the anchor point of the annotation's measured size.
     */
    public void place(a_2 xAxis, a_2 yAxis, int width, int height)
    {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float x = toPixelX(x1, xAxis, width);
        float y = toPixelY(y1, yAxis, height);
        if (horizontalAnchorPoint == HorizontalAnchorPoint.Center)
            x -= w / 2f;
        else if (horizontalAnchorPoint == HorizontalAnchorPoint.Right)
            x -= w;
        if (verticalAnchorPoint == VerticalAnchorPoint.Center)
            y -= h / 2f;
        else if (verticalAnchorPoint == VerticalAnchorPoint.Bottom)
            y -= h;
        int left = Math.round(x);
        int top = Math.round(y);
        layout(left, top, left + w, top + h);
    }
}
