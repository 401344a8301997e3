/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): the surface a range handler is attached to.
 */
package chart;

public interface ChartSurface
{
    /** Applies pending range changes: the surface updates and redraws. */
    void flush();
}
