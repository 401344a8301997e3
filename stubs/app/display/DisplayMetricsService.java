/*
 * Stand-in for the chart library's display-metrics service (the library is served by no registry).
 * The surface registers app.common.DisplayMetricsHolder under this type; no caller in this tree asks
 * it for anything yet.
 */
package app.display;

public interface DisplayMetricsService
{
}
