/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: tooltips that belong to one series.
 */
package payload;

import app.chart.RenderableSeries;
import hittest.HitTestInfo;

public interface SeriesProvider
{
    RenderableSeries getRenderableSeries();

    /** Updates the tooltip from a hit test; snapped to the data point when {@code snapToData}. */
    void updateTooltip(HitTestInfo hitInfo, boolean snapToData);
}
