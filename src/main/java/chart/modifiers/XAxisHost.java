/*
 * Surface host that can also report its x axis as a layout element.
 */
package chart.modifiers;

import layout.LayoutElement;
import chart.surface.SurfaceAware;

public interface XAxisHost extends SurfaceHost, SurfaceAware
{
    LayoutElement getXAxis();
}
