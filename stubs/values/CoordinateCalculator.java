/*
 * Stand-in for the chart library's axis coordinate calculator (the library is served by no
 * registry). Written from app/chart2, which reads the visible window of the x axis from it.
 */
package values;

public interface CoordinateCalculator
{
    /** The smallest visible axis value. */
    double getVisibleMin();

    /** The largest visible axis value. */
    double getVisibleMax();

    /** Whether the axis counts values by index instead of by value. */
    boolean isCategoryAxis();
}
