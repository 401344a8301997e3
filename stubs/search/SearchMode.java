/*
 * Stand-in for the chart library's search modes (the library is served by no registry).
 * How a search over sorted values treats a value that is not held exactly.
 */
package search;

public enum SearchMode
{
    Exact,
    Nearest,
    RoundDown,
    RoundUp;

    /** The code of the mode passed to the native search. */
    public int getValue()
    {
        return ordinal();
    }
}
