/*
 * Stand-in for the chart library's facts about a series' x values (the library is served by no
 * registry). Written from app/chart2, whose series and update calculators tell them.
 */
package values;

public interface ValuesInfo
{
    /** Whether every x value is at or above the one before it. */
    boolean isSortedAscending();

    /** Whether the x values step by one spacing. */
    boolean isEvenlySpaced();
}
