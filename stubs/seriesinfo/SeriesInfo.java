/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: what a tooltip shows of a series hit (the tooltips in com.ixvevio...tooltips).
 */
package seriesinfo;

import android.graphics.PointF;

import hittest.HitTestInfo;

public class SeriesInfo
{
    /** The series the info is about. */
    public final Object renderableSeries;

    /** The hit point, in series-area pixels. */
    public final PointF point = new PointF(Float.NaN, Float.NaN);

    /** The series colour. */
    public int color;

    /** Optional text shown above the value, such as the series name. */
    public CharSequence text;

    /** Index of the hit data point, or -1. */
    public int pointIndex = -1;

    public SeriesInfo(Object renderableSeries, int color, CharSequence text)
    {
        this.renderableSeries = renderableSeries;
        this.color = color;
        this.text = text;
    }

    /** Takes the hit point from a hit test; snapped to the data point when {@code snapToData}. */
    public void updateTooltip(HitTestInfo hitInfo, boolean snapToData)
    {
        pointIndex = hitInfo.pointIndex;
        point.set(hitInfo.hitPoint);
    }

    public CharSequence getValueText()
    {
        return "";
    }

    public void clear()
    {
        pointIndex = -1;
        point.set(Float.NaN, Float.NaN);
    }
}
