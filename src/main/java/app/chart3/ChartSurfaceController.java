/*
 * Handler registry, surface listener and context binder that also accepts a renderer host and
 * event handlers, and can clear.
 */
package app.chart3;

import app.handlers.EventHandler;
import app.render2.SurfaceRendererHost;

public interface ChartSurfaceController extends HandlerRegistry, SurfaceListener, ContextAware {
  void setSeries(SurfaceRendererHost rendererSurface);

  void addEventHandler(EventHandler handler);

  void clear();
}
