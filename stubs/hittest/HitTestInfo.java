/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the result of a hit test on a series (UsageChartFragment reads isHit and pointIndex).
 */
package hittest;

import android.graphics.PointF;

public class HitTestInfo
{
    /** True when the tested point hit a data point. */
    public boolean isHit;

    /** Index of the hit data point in its data series, or -1. */
    public int pointIndex = -1;

    /** Location of the hit data point, in series-area pixels. */
    public final PointF hitPoint = new PointF(Float.NaN, Float.NaN);

    /** X and Y values of the hit data point. */
    public Comparable xValue;
    public Comparable yValue;

    public void reset()
    {
        isHit = false;
        pointIndex = -1;
        hitPoint.set(Float.NaN, Float.NaN);
        xValue = null;
        yValue = null;
    }
}
