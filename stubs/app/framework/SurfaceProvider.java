/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * app/chart3/ChartSurfaceHost: holders of a render surface.
 */
package app.framework;

import app.render.RenderView;

public interface SurfaceProvider
{
    RenderView getRenderSurface();
}
