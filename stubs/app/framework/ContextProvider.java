/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * app/chart3/ChartSurfaceHost: holders of an Android context.
 */
package app.framework;

public interface ContextProvider
{
}
