/*
 * Stand-in for the chart library's axis setting (the library is served by no registry).
 * When an axis takes its visible range from the data: once, on every change, or never.
 */
package axis;

public enum AutoRangeMode
{
    Once, Always, Never
}
