/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a series drawn on a surface (UsageChartFragment hit-tests each;
 * chart/layer ranges axes over them).
 */
package app.chart;

import app.energy.sensor.Meter;
import axis.LabelData;
import hittest.HitTestInfo;
import range.Range;

public interface RenderableSeries
{
    String getXAxisId();

    String getYAxisId();

    boolean isVisible();

    /** True when the series takes part in drawing and ranging. */
    boolean isEnabled();

    /** The X axis the series is drawn against, or null when its host does not know it. */
    LabelData getXAxis();

    /** The bounds of the X values, or null without data. */
    Range getXRange();

    /** The bounds of the Y values, or null without data. */
    Range getYRange();

    /** The bounds of the Y values of the points whose X the meter places within the series area. */
    Range getRangeForMeter(Meter xMeter, boolean includeExtremes);

    /** Fills {@code info} with the data point nearest to (x, y), in series-area pixels. */
    void hitTest(HitTestInfo info, float x, float y);
}
