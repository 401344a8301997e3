/*
 * Stand-in for the chart library's axis setting (the library is served by no registry).
 * Where an axis title sits relative to the axis.
 */
package axis;

public enum TitlePlacement
{
    Auto, Top, Right
}
