/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a series drawn on a surface (UsageChartFragment hit-tests each).
 */
package app.chart;

import hittest.HitTestInfo;

public interface RenderableSeries
{
    String getXAxisId();

    String getYAxisId();

    boolean isVisible();

    /** Fills {@code info} with the data point nearest to (x, y), in series-area pixels. */
    void hitTest(HitTestInfo info, float x, float y);
}
