/*
 * Extends ThemedChartSurface with the parts of a full chart surface: the series, annotation and
 * axis collections, the series area with its border and fill styles, the overlay and underlay
 * annotation surfaces, the adorner layer, the render surface and the viewport manager. There are
 * two layout setters, setLayout and setLayoutManager, and both take a LayoutManager, while
 * getLayoutManager returns a LayoutParticipant.
 */
package app.chart3;

import collection.AnnotationCollection;
import com.ixvevio.charting.visuals.axes.AxisCollection;
import com.ixvevio.charting.visuals.renderableSeries.SeriesCollection;
import app.framework.ContextProvider;
import app.framework.SurfaceProvider;
import app.framework.ThemeProvider;
import app.layout.LayoutParticipant;
import app.layout.LayoutParticipant;
import app.render.PaintStyle;
import app.render.RenderCanvas;
import app.render.RenderView;
import app.render.Renderer;
import app.render.StrokeStyle;
import app.plugin.PluginListener;

import com.ixvevio.charting.visuals.annotations.j_2;
import com.ixvevio.charting.visuals.annotations.q_2;

public interface ChartSurfaceHost
    extends ThemedChartSurface, ContextProvider, ThemeProvider, SurfaceProvider {
  void setLayout(LayoutParticipant layout);

  /**
   * The render canvas and its renderer are supplied together with an int z-order.
   */
  void setRenderSurface(RenderCanvas canvas, Renderer renderer, int zOrder);

  j_2 getAdornerLayer();

  q_2 getAnnotationOverlaySurface();

  q_2 getAnnotationUnderlaySurface();

  AnnotationCollection getAnnotations();

  LayoutParticipant getLayoutManager();

  RenderView getRenderSurface();

  SeriesCollection getRenderableSeries();

  ChartModifierHost getRenderableSeriesArea();

  StrokeStyle getRenderableSeriesAreaBorderStyle();

  PaintStyle getRenderableSeriesAreaFillStyle();

  PluginListener getViewportManager();

  AxisCollection getXAxes();

  AxisCollection getYAxes();

  void setLayoutManager(LayoutParticipant layoutManager);
}
