/*
 * Stand-in for the chart library's value item (the library is served by no registry).
 * range.RangeList only names the type; no member of it is called.
 */
package items;

public interface ValueItem
{
}
