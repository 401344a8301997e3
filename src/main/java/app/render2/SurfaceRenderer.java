/*
 * Draws one chart surface per frame while holding the surface's read lock. Each frame builds a
 * fresh RenderParams and checks that the render view, axes and managers exist. prepareFrame then
 * locks the series, validates axis ranges, measures the layout, locks the axes, and prepares axes,
 * series and annotations, recording problems as warnings or errors. Only if that succeeds do axes
 * and series get their render pass and the layers get painted. The border array, clip canvas,
 * layer cache and deferred list are scratch state reused from frame to frame.
 */
package app.render2;

import app.chart.RenderableSeries;
import app.chart.collections.AnnotationCollection;
import app.chart.collections.AxisCollection;
import app.chart.collections.RenderableSeriesCollection;
import app.chart3.ChartSurfaceHost;
import app.common.ReadWriteLocking;
import app.elements.LabelData;
import app.elements.LayoutElement;
import app.layout.LayoutParticipant;
import app.plugin.PluginListener;
import app.render.AlphaPaint;
import app.render.DelegatingCanvas;
import app.render.PaintStyle;
import app.render.RenderCanvas;
import app.render.RenderView;
import app.render.Renderer;
import app.render.StrokeStyle;
import app.render.ViewRenderer;
import app.util.CollectionUtils;
import app.util.Logger2;
import util.callbacks.Predicate;
import util.callbacks.Size;

import android.graphics.Rect;

import com.ixvevio.charting.visuals.annotations.AnnotationSurfaceEnum;
import com.ixvevio.charting.visuals.annotations.l_2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public final class SurfaceRenderer implements ViewRenderer {
    /**
     * Passes a LayoutElement whose hasValidRange is true; validateRanges applies it to every X and
     * Y axis.
     */
    private static final Predicate seriesFilter = new Predicate() {
        @Override
        public boolean test(Object o) {
            return matches((LayoutElement) o);
        }

        public boolean matches(LayoutElement layoutElement) {
            return layoutElement.hasValidRange();
        }
    };
    /**
     * Passes a RenderableSeries that has a data series assigned.
     */
    private static final Predicate dataFilter = new Predicate() {
        @Override
        public boolean test(Object o) {
            return matches((RenderableSeries) o);
        }

        public boolean matches(RenderableSeries renderableSeries) {
            return renderableSeries.hasDataSeries();
        }
    };

    private final ChartSurfaceHost surface;
    /**
     * Holds the four border edges as 16 floats and is refilled each time the border is drawn.
     */
    private final float[] borderVertices = new float[16];
    /**
     * Reused wrapper that renderClipped aims at the series area rectangle of the real canvas and
     * releases afterwards.
     */
    private final DelegatingCanvas clipCanvas = new DelegatingCanvas();
    /**
     * Collects axis drawing callbacks during renderAxisLayer, which paints and empties it in the
     * same call.
     */
    private final LayeredRenderer layerCache = new LayeredRenderer();
    /**
     * Always empty between frames, because renderSeries clears it in a finally block.
     */
    private final ArrayList /*<RenderableSeries>*/ deferredSeries = new ArrayList();
    private BackgroundRenderer overlayRenderer;
    /**
     * Copied from the view's isReady in attach and passed as the cached flag of each frame's
     * RenderParams.
     */
    private boolean skipRender;

    public SurfaceRenderer(ChartSurfaceHost surface) {
        this.surface = surface;
    }

    /**
     * First pass, before any layer is painted: X axes, then Y axes, then series each get render
     * with this frame's params.
     */
    private void renderAxesAndSeries(Renderer renderer, RenderParams renderParams) {
        renderEach(surface.getXAxes(), renderer, renderParams);
        renderEach(surface.getYAxes(), renderer, renderParams);
        renderEach(surface.getRenderableSeries(), renderer, renderParams);
    }

    /**
     * Fixed paint order: surface layer 0 comes before the background overlay, layer 1 before the
     * series area, layer 2 before the axes, and layer 3 last.
     */
    private void renderLayers(RenderCanvas canvas, Renderer renderer) {
        surface.renderLayer(canvas, renderer, 0);
        renderOverlay(canvas, renderer);
        surface.renderLayer(canvas, renderer, 1);
        renderClipped(canvas, renderer);
        surface.renderLayer(canvas, renderer, 2);
        renderAxes(canvas, renderer);
        surface.renderLayer(canvas, renderer, 3);
    }

    /**
     * Draws each axis onto the canvas; unlike renderEach, this pass takes no RenderParams.
     */
    private static void renderAll(RenderCanvas canvas, Renderer renderer, AxisCollection collection) {
        for (int i = 0, n = collection.size(); i < n; i++) {
            ((LayoutElement) collection.get(i)).render(canvas, renderer);
        }
    }

    /**
     * Looks up each annotation's X and Y axes by id. When both are found it calls b2 with them;
     * otherwise it adds one warning per missing axis, writing a null id as the text null. Every
     * annotation, resolved or not, counts toward the BelowChart check, and that error is added
     * only when cached is false. Example: one annotation with an unknown Y id that uses
     * BelowChart, with cached false, gives one warning and one error.
     */
    private static void validateAnnotations(AnnotationCollection annotations, AxisCollection xAxes, AxisCollection yAxes, RenderParams renderParams) {
        boolean hasBelowChart = false;
        for (int i = 0; i < annotations.size(); i++) {
            l_2 annotation = (l_2) annotations.get(i);
            String xAxisId = annotation.getXAxisId();
            String yAxisId = annotation.getYAxisId();
            LayoutElement xAxis = xAxes.findAxis(xAxisId);
            LayoutElement yAxis = yAxes.findAxis(yAxisId);

            if (xAxis != null && yAxis != null) {
                annotation.b2(xAxis, yAxis);
            } else {
                if (xAxis == null) {
                    renderParams.addWarning(String.format("Could not draw an annotation of type %s. XAxis with Id == %s doesn't exist. Please ensure that the XAxisId property is set to a valid value.",
                            annotation.getClass().getSimpleName(), xAxisId == null ? "null" : xAxisId));
                }
                if (yAxis == null) {
                    renderParams.addWarning(String.format("Could not draw an annotation of type %s. YAxis with Id == %s doesn't exist. Please ensure that the YAxisId property is set to a valid value.",
                            annotation.getClass().getSimpleName(), yAxisId == null ? "null" : yAxisId));
                }
            }

            hasBelowChart |= (annotation.getAnnotationSurface() == AnnotationSurfaceEnum.BelowChart);
        }

        if (hasBelowChart && !renderParams.cached) {
            renderParams.addError("One of the annotations uses AnnotationSurfaceEnum.BelowChart which is not supported by RenderSurfaceGL. To fix this please try to use AnnotationSurfaceEnum.AboveChart for all annotations or switch to RenderSurface or GLTextureView by calling setRenderSurface() on chart instance");
        }
    }

    private static void prepareAxes(AxisCollection collection, RenderParams renderParams) {
        for (int i = 0, n = collection.size(); i < n; i++) {
            ((LayoutElement) collection.get(i)).prepare(renderParams);
        }
    }

    /**
     * Attaches X axes and then Y axes through the same attach call; detachAxes undoes this with
     * separate detachX and detachY calls.
     */
    private static void attachAxes(AxisCollection xAxes, AxisCollection yAxes, PluginListener viewportManager) {
        for (int i = 0, n = xAxes.size(); i < n; i++) {
            viewportManager.attach((LabelData) xAxes.get(i));
        }
        for (int i = 0, n = yAxes.size(); i < n; i++) {
            viewportManager.attach((LabelData) yAxes.get(i));
        }
    }

    /**
     * Each item must implement Renderable; any other item makes the cast throw, which renderFrame
     * catches and logs before any layer is painted.
     */
    private static void renderEach(List list, Renderer renderer, RenderParams renderParams) {
        for (int i = 0, n = list.size(); i < n; i++) {
            Renderable renderable = (Renderable) list.get(i);
            renderable.render(renderer, renderParams);
        }
    }

    private static void detachAxes(AxisCollection xAxes, AxisCollection yAxes, PluginListener viewportManager) {
        for (int i = 0, n = xAxes.size(); i < n; i++) {
            viewportManager.detachX((LabelData) xAxes.get(i));
        }
        for (int i = 0, n = yAxes.size(); i < n; i++) {
            viewportManager.detachY((LabelData) yAxes.get(i));
        }
    }

    /**
     * Does the same axis lookup as validateAnnotations, but for series. A series whose two axes
     * both resolve gets validate with them; otherwise it gets one warning per missing axis. The
     * loop never stops early.
     */
    private static void validateRenderableSeries(RenderableSeriesCollection renderableSeries, AxisCollection xAxes, AxisCollection yAxes, RenderParams renderParams) {
        int size = renderableSeries.size();
        for (int i = 0; i < size; i++) {
            RenderableSeries series = (RenderableSeries) renderableSeries.get(i);
            String xAxisId = series.getXAxisId();
            String yAxisId = series.getYAxisId();
            LayoutElement xAxis = xAxes.findAxis(xAxisId);
            LayoutElement yAxis = yAxes.findAxis(yAxisId);

            if (xAxis != null && yAxis != null) {
                series.validate(xAxis, yAxis, renderParams);
            } else {
                if (xAxis == null) {
                    renderParams.addWarning(String.format("Could not draw a renderable series of type %s. XAxis with Id == %s doesn't exist. Please ensure that the XAxisId property is set to a valid value.",
                            series.getClass().getSimpleName(), xAxisId == null ? "null" : xAxisId));
                }
                if (yAxis == null) {
                    renderParams.addWarning(String.format("Could not draw a renderable series of type %s. YAxis with Id == %s doesn't exist. Please ensure that the YAxisId property is set to a valid value.",
                            series.getClass().getSimpleName(), yAxisId == null ? "null" : yAxisId));
                }
            }
        }
    }

    /**
     * Both sides must be at least 2: 300 by 1 fails with an error, while 2 by 2 passes.
     */
    private static boolean validateViewport(Size viewportSize, RenderParams renderParams) {
        boolean valid = (viewportSize.width >= 2 && viewportSize.height >= 2);
        if (!valid) {
            renderParams.addError("IxveVioSurface Viewport Size is not valid (e.g. 0 sized)");
        }
        return valid;
    }

    /**
     * Only the axis check decides the result; a missing series or missing data only adds warnings,
     * so valid axes still allow a blank frame. Example: valid axes with no series give two
     * warnings and true. An X axis without a valid range gives one error and false, and the Y axes
     * are then not tested.
     */
    private static boolean validateRanges(RenderableSeriesCollection renderableSeries, AxisCollection xAxes, AxisCollection yAxes, RenderParams renderParams) {
        boolean validXAxes = CollectionUtils.allMatch(xAxes, seriesFilter);
        boolean axisVisibleRangesValid = validXAxes && CollectionUtils.allMatch(yAxes, seriesFilter);
        boolean hasSeries = !CollectionUtils.isNullOrEmpty(renderableSeries);
        boolean hasData = hasSeries && CollectionUtils.allMatch(renderableSeries, dataFilter);
        if (!axisVisibleRangesValid) {
            renderParams.addError("VisibleRange on one or more X or Y Axes is null, zero or undefined.");
        }
        if (!hasSeries) {
            renderParams.addWarning("IxveVioSurface.RenderableSeries collection is null or empty. Please ensure that you have set some RenderableSeries with RenderableSeries.DataSeries assigned, or you have set Axis.VisibleRange for all axes in order to view a blank chart.");
        }
        if (!hasData) {
            renderParams.addWarning("None of the IxveVioSurface.RenderableSeries has a DataSeries assigned");
        }
        return axisVisibleRangesValid;
    }

    /**
     * Checks in a fixed order and returns at the first failure, so each frame reports at most one
     * of these errors.
     */
    private static boolean validateSurface(ChartSurfaceHost surface, RenderParams renderParams) {
        RenderView renderSurface = surface.getRenderSurface();
        AbstractCollection xAxes = surface.getXAxes();
        AbstractCollection yAxes = surface.getYAxes();
        PluginListener viewportManager = surface.getViewportManager();
        LayoutParticipant layoutManager = surface.getLayoutManager();
        if (renderSurface == null) {
            renderParams.addError("IxveVioSurface.RenderSurface is null. Please ensure either the default RenderSurface is set, or a custom one has been assigned to IxveVioSurface.RenderSurface");
            return false;
        } else if (xAxes == null || yAxes == null) {
            renderParams.addError("IxveVioSurface.XAxes or IxveVioSurface.YAxes property is null. Please ensure that the IxveVioSurface.XAxes and IxveVioSurface.YAxes properties have been set, e.g. check for binding errors if using MVVM");
            return false;
        } else if (xAxes.isEmpty()) {
            renderParams.addError("IxveVioSurface has no XAxes. Please ensure IxveVioSurface.XAxis is set, or IxveVioSurface.XAxes has at least one axis");
            return false;
        } else if (yAxes.isEmpty()) {
            renderParams.addError("IxveVioSurface has no YAxes. Please ensure IxveVioSurface.YAxis is set, or IxveVioSurface.YAxes has at least one axis");
            return false;
        } else if (viewportManager == null) {
            renderParams.addError("IxveVioSurface.ViewportManager is null. Please ensure either the default ViewportManager is set, or a custom one has been assigned to IxveVioSurface.ViewportManager");
            return false;
        } else if (layoutManager == null) {
            renderParams.addError("IxveVioSurface.LayoutManager is null. Please ensure either the default LayoutManager is set, or a custom one has been assigned to IxveVioSurface.LayoutManager");
            return false;
        }
        return true;
    }

    /**
     * Series read locks are taken first and held for the whole call; axis locks are held only
     * around preparation. Try-with-resources releases both even when a step throws. A false result
     * means the frame must not be drawn, and the reasons are in renderParams.
     */
    static boolean prepareFrame(ChartSurfaceHost surface, RenderParams renderParams, int canvasWidth, int canvasHeight) throws Exception {
        RenderableSeriesCollection renderableSeries = surface.getRenderableSeries();
        AxisCollection xAxes = surface.getXAxes();
        AxisCollection yAxes = surface.getYAxes();
        PluginListener viewportManager = surface.getViewportManager();
        LayoutParticipant layoutManager = surface.getLayoutManager();
        AnnotationCollection annotations = surface.getAnnotations();
        try (SeriesBinding ignored = new SeriesBinding(renderableSeries)) {
            // Axes stay attached to the viewport manager while ranges are validated, and are
            // detached only once the ranges pass.
            attachAxes(xAxes, yAxes, viewportManager);
            boolean valid = validateRanges(renderableSeries, xAxes, yAxes, renderParams);
            if (valid) {
                detachAxes(xAxes, yAxes, viewportManager);
                // The layout is measured from the canvas size only after the ranges are valid, and
                // its result becomes the frame's viewport.
                Size viewportSize = layoutManager.measureLayout(canvasWidth, canvasHeight);
                valid = validateViewport(viewportSize, renderParams);
                if (valid) {
                    // Axis read locks cover storing the viewport and preparing or validating axes,
                    // series and annotations, and are released when this block ends.
                    try (AxesBinding ignored2 = new AxesBinding(xAxes, yAxes)) {
                        renderParams.setViewport(viewportSize);
                        prepareAxes(xAxes, renderParams);
                        prepareAxes(yAxes, renderParams);
                        validateRenderableSeries(renderableSeries, xAxes, yAxes, renderParams);
                        validateAnnotations(annotations, xAxes, yAxes, renderParams);
                    }
                }
            }
            // Warnings from series or annotation checks do not change this; only range or viewport
            // failures make it false.
            return valid;
        }
    }

    private void renderAxes(RenderCanvas canvas, Renderer renderer) {
        renderAll(canvas, renderer, surface.getXAxes());
        renderAll(canvas, renderer, surface.getYAxes());
    }

    private void renderOverlay(RenderCanvas canvas, Renderer renderer) {
        if (overlayRenderer != null) {
            overlayRenderer.renderBackground(canvas, renderer);
        }
    }

    /**
     * Aims the shared clip canvas at the series area layout rectangle, draws the whole area
     * through it, then releases it for reuse.
     */
    private void renderClipped(RenderCanvas canvas, Renderer renderer) {
        Rect layoutRect = surface.getRenderableSeriesArea().getLayoutRect();
        clipCanvas.beginRect(canvas, layoutRect, true);
        renderSeriesArea(clipCanvas, renderer);
        clipCanvas.release();
    }

    /**
     * Works in the wrapped canvas's own size. The fill comes first, then the axis layers, then the
     * series, and the border last so it is drawn over them.
     */
    private void renderSeriesArea(RenderCanvas canvas, Renderer renderer) {
        int viewportWidth = canvas.getCanvasWidth();
        int viewportHeight = canvas.getCanvasHeight();
        PaintStyle fillStyle = surface.getRenderableSeriesAreaFillStyle();
        if (fillStyle != null && fillStyle.isVisible()) {
            canvas.fillRect(0.0f, 0.0f, viewportWidth, viewportHeight, renderer.getPrimitivePaint(fillStyle));
        }
        renderAxisLayer(canvas, renderer);
        renderSeries(canvas, renderer);
        StrokeStyle borderStyle = surface.getRenderableSeriesAreaBorderStyle();
        if (borderStyle != null && borderStyle.isVisible()) {
            AlphaPaint stroke = renderer.getStroke(borderStyle);
            // Edges are inset by half the stroke width so the whole stroke falls inside the area.
            // The 16 floats are eight x,y points taken in pairs for the top, bottom, left and
            // right edges. Example: width 100, height 50 and stroke 4 give sw 2, so the top is at
            // y 2, the bottom at y 48, the left at x 2 and the right at x 98.
            float sw = stroke.getStrokeWidth() / 2.0f;
            borderVertices[0] = 0.0f;
            borderVertices[1] = sw;
            borderVertices[2] = viewportWidth;
            borderVertices[3] = sw;
            borderVertices[4] = 0.0f;
            borderVertices[5] = viewportHeight - sw;
            borderVertices[6] = viewportWidth;
            borderVertices[7] = viewportHeight - sw;
            borderVertices[8] = sw;
            borderVertices[9] = sw;
            borderVertices[10] = sw;
            borderVertices[11] = viewportHeight - sw;
            borderVertices[12] = viewportWidth - sw;
            borderVertices[13] = sw;
            borderVertices[14] = viewportWidth - sw;
            borderVertices[15] = viewportHeight - sw;
            canvas.drawLines(borderVertices, 0, 16, stroke);
        }
    }

    /**
     * Each axis records its drawing into layerCache through renderTo. The finally block paints and
     * empties the layers even if an axis throws, so callbacks never carry over into the next
     * frame.
     */
    private void renderAxisLayer(RenderCanvas canvas, Renderer renderer) {
        try {
            AxisCollection xAxes = surface.getXAxes();
            for (int i = 0, n = xAxes.size(); i < n; i++) {
                ((LayoutElement) xAxes.get(i)).renderTo(canvas, renderer, layerCache);
            }
            AxisCollection yAxes = surface.getYAxes();
            for (int i = 0, n = yAxes.size(); i < n; i++) {
                ((LayoutElement) yAxes.get(i)).renderTo(canvas, renderer, layerCache);
            }
        } finally {
            layerCache.render(canvas, renderer);
            layerCache.dispose();
        }
    }

    /**
     * Null entries are skipped, and a null or empty collection draws nothing. Deferred series are
     * drawn after all the others and keep their relative order: A deferred, B, and C deferred draw
     * as B, A, C.
     */
    private void renderSeries(RenderCanvas canvas, Renderer renderer) {
        RenderableSeriesCollection renderableSeries = surface.getRenderableSeries();
        if (CollectionUtils.isNullOrEmpty(renderableSeries)) {
            return;
        }
        try {
            for (int i = 0, n = renderableSeries.size(); i < n; i++) {
                RenderableSeries series = (RenderableSeries) renderableSeries.get(i);
                if (series != null) {
                    if (series.isDeferred()) {
                        deferredSeries.add(series);
                    } else {
                        series.render(canvas, renderer);
                    }
                }
            }
            for (int i = 0, n = deferredSeries.size(); i < n; i++) {
                ((RenderableSeries) deferredSeries.get(i)).render(canvas, renderer);
            }
        } finally {
            deferredSeries.clear();
        }
    }

    @Override
    public void attach(RenderView renderView) {
        // A ready view gets no background overlay, and its frames report cached as true; otherwise
        // a new BackgroundRenderer is made on every attach.
        skipRender = renderView.isReady();
        overlayRenderer = skipRender ? null : new BackgroundRenderer(surface);
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        // The new bounds are not stored; the surface layout is only marked invalid.
        surface.invalidateLayout();
    }

    @Override
    public void render(RenderCanvas canvas, Renderer renderer) {
        // The read lock covers the whole frame, including the closing of RenderParams, and is
        // released in finally. Exceptions are logged, not rethrown.
        Lock readLock = surface.getLock().readLock();
        readLock.lock();
        try (RenderParams renderParams = new RenderParams(skipRender)) {
            renderFrame(canvas, renderer, renderParams);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void detach(RenderView renderView) {
        if (overlayRenderer != null) {
            overlayRenderer.dispose();
            overlayRenderer = null;
        }
    }

    /**
     * Returns early, with the error recorded in renderParams, when the surface is incomplete. The
     * beginRendering scope is closed after drawing or on failure, and exceptions here are logged
     * rather than passed to the caller.
     */
    void renderFrame(RenderCanvas canvas, Renderer renderer, RenderParams renderParams) {
        if (!validateSurface(surface, renderParams)) {
            return;
        }
        try (AutoCloseable ignored = surface.beginRendering()) {
            if (prepareFrame(surface, renderParams, canvas.getCanvasWidth(), canvas.getCanvasHeight())) {
                renderAxesAndSeries(renderer, renderParams);
                renderLayers(canvas, renderer);
            }
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    /**
     * Read-locks every non-null axis, X axes then Y axes. Close unlocks them in the same order and
     * clears the list, so a second close does nothing.
     */
    private static class AxesBinding implements AutoCloseable {
        private final ArrayList /*<ReadWriteLocking>*/ attached;

        @Override
        public void close() {
            for (int i = 0, n = attached.size(); i < n; i++)
                ((ReadWriteLocking) attached.get(i)).unlockRead();
            attached.clear();
        }

        private AxesBinding(AxisCollection xAxes, AxisCollection yAxes) {
            int xAxisCount = xAxes.size();
            int yAxisCount = yAxes.size();
            attached = new ArrayList(xAxisCount + yAxisCount);
            for (int i = 0; i < xAxisCount; i++) {
                LabelData xAxis = (LayoutElement) xAxes.get(i);
                if (xAxis != null) {
                    ReadWriteLocking lock = xAxis.getLock();
                    attached.add(lock);
                    lock.lockRead();
                }
            }
            for (int i = 0; i < yAxisCount; i++) {
                LabelData yAxis = (LayoutElement) yAxes.get(i);
                if (yAxis != null) {
                    ReadWriteLocking lock = yAxis.getLock();
                    attached.add(lock);
                    lock.lockRead();
                }
            }
        }
    }

    /**
     * Read-locks only the non-null series that have a data series; other series are neither locked
     * nor unlocked.
     */
    private static class SeriesBinding implements AutoCloseable {
        private final ArrayList /*<ReadWriteLocking>*/ attached;

        public SeriesBinding(RenderableSeriesCollection collection) {
            int size = collection.size();
            attached = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                RenderableSeries renderableSeries = (RenderableSeries) collection.get(i);
                if (renderableSeries != null && renderableSeries.hasDataSeries()) {
                    ReadWriteLocking lock = renderableSeries.getLock();
                    attached.add(lock);
                    lock.lockRead();
                }
            }
        }

        @Override
        public void close() {
            for (int i = 0, n = attached.size(); i < n; i++)
                ((ReadWriteLocking) attached.get(i)).unlockRead();
            attached.clear();
        }
    }
}
