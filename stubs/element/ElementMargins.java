/*
 * Stand-in for the chart library's measured room of a layout element (the library is served by no
 * registry), written from app/layout: the element's size across its side of the series area and
 * the margins round it, in pixels.
 */
package element;

public class ElementMargins
{
    public int size;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
}
