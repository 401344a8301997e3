/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a group of series a tooltip modifier serves.
 */
package collections;

import java.util.List;

public interface SeriesGroup<T> extends List<T>
{
}
