/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in chart/layer: the series of a surface, as a list.
 */
package chart.series;

import java.util.List;

import app.chart.RenderableSeries;

public interface RenderableSeriesCollection extends List<RenderableSeries>
{
}
