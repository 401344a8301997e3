/*
 * Stand-in for the chart library's redraw-on-data contract (the library is served by no registry).
 */
package app.data;

public interface ChartDataProvider
{
    /** Asks for the chart to be redrawn after its data or layout changed. */
    void invalidateElement();
}
