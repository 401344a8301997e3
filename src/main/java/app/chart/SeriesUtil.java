/*
 * Static helper that forwards a refresh request to a SeriesController.
 */
package app.chart;

abstract class SeriesUtil
{
    static void refresh(SeriesController pSeries)
    {
        pSeries.refresh();
    }
}
