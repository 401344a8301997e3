/*
 * Handler registry, surface listener and context binder that also accepts a renderer host and
 * event handlers, and can clear.
 */
package app.chart3;

import app.input.InputHandler;
import app.render2.SurfaceRendererHost;

public interface ChartSurfaceController extends HandlerRegistry, SurfaceListener, ContextAware {
  void setSeries(SurfaceRendererHost rendererSurface);

  void addEventHandler(InputHandler handler);

  void clear();
}
