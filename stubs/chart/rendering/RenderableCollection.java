/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the series or axes of a surface.
 */
package chart.rendering;

import collections.SeriesGroup;

public interface RenderableCollection<T> extends SeriesGroup<T>
{
}
