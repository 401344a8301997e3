/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: hooks a modifier gets around a render pass.
 */
package chart.framework;

import chart.rendering.RenderContext;

public interface RenderCallbacks
{
    void onRenderStart(RenderContext context);

    void onRenderEnd(RenderContext context);

    void onPreRender(RenderContext context);

    void onPostRender(RenderContext context);

    void onDraw(RenderContext context);
}
