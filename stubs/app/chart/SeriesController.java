/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its caller app/chart/SeriesUtil: a series that can be told to refresh itself.
 */
package app.chart;

public interface SeriesController
{
    void refresh();
}
