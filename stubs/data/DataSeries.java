/*
 * Stand-in for the chart library's data-series contract (the library is served by no registry).
 * Written from UsageChartFragment, which counts the points of a series.
 */
package data;

public interface DataSeries
{
    /** The count of data points. */
    int getCount();
}
