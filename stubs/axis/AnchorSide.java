/*
 * Stand-in for the chart library's axis setting (the library is served by no registry).
 * Where an axis sits beside the series area.
 */
package axis;

public enum AnchorSide
{
    Auto, Left, Right, Top, Bottom
}
