/*
 * Stand-in for the chart library's axis setting (the library is served by no registry).
 * How an axis title is turned.
 */
package axis;

public enum TitleOrientation
{
    Horizontal
}
