/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the axes of a surface.
 */
package chart.axes;

import chart.rendering.RenderableCollection;
import layout.LayoutElement;

public interface AxisList extends RenderableCollection<LayoutElement>
{
}
