/*
 * An Android View that hosts a ViewRenderer. In onDraw, when a renderer is set and the startup
 * check passed, it attaches the frame's Canvas to a CanvasDrawContext and lets a Paintable drawer
 * run the renderer with the drawing and render contexts. It detaches the canvas in a finally
 * block, even after an error. In edit mode the drawer routes drawing through a DelegatingCanvas
 * over the view's bounds; otherwise it calls the renderer directly. setRenderer detaches the old
 * renderer and attaches the new one, and both contexts are disposed when the view leaves the
 * window.
 */
package app.draw.canvas;

import view.ViewProvider;

import app.render.DelegatingCanvas;
import app.render.Paintable;
import app.render.RenderCanvas;
import app.render.RenderView;
import app.render.Renderer;
import app.render.ViewRenderer;

import app.util.Logger2;
import app.util.ViewUtils;

import app.validation.Validator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

public class RenderSurface extends View implements RenderView {
    private final CanvasDrawContext drawContext;
    private final CanvasRenderContext renderContext;
    private final Paintable surfaceRenderer;
    private ViewRenderer renderer;

    private boolean initialized;

    public RenderSurface(Context context) {
        super(context);

        this.drawContext = new CanvasDrawContext();
        this.renderContext = new CanvasRenderContext();
        // The drawer is chosen once at construction and does not change afterwards.
        this.surfaceRenderer = this.isInEditMode() ? new TransformingDrawer(this) : new DirectDrawer(this);
        // The check runs only here; if it fails, initialized stays false and onDraw never draws.
        initialize();
    }

    @Override
    public final boolean isPointInside(float x, float y) {
        return ViewUtils.containsPoint(this, x, y);
    }

    @Override
    public final boolean hitTestPoint(PointF point, ViewProvider vp) {
        return ViewUtils.toLocalPoint(this, point, vp);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public void requestRedraw() {
        // postInvalidate is used because it can be called from threads other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.drawContext.dispose();
        this.renderContext.dispose();
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Draws nothing until a renderer is set and the startup check has passed.
        if (this.renderer == null || !initialized) {
            return;
        }

        // Exceptions are logged, not rethrown, so a failing frame does not propagate out of
        // onDraw.
        try {
            drawContext.attachCanvas(canvas, getWidth(), getHeight());
            surfaceRenderer.render(drawContext, renderContext);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        } finally {
            // Runs even after an exception, so the context never keeps the frame's canvas.
            drawContext.clearCanvas();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // The size change is passed on only if a renderer is already set; one set later does not
        // receive it from here.
        if (this.renderer != null) {
            this.renderer.setBounds(width, height, oldWidth, oldHeight);
        }
    }

    @Override
    public void setRenderer(ViewRenderer paintable) {
        // Setting the same renderer again skips the detach and attach.
        if (renderer == paintable) {
            return;
        }

        if (renderer != null) {
            renderer.detach(this);
        }
        renderer = paintable;
        if (renderer != null) {
            renderer.attach(this);
        }
    }

    private void initialize() {
        new InitialAttachChecker().check(this);
    }

    // Sets the surface's initialized flag from the validator's checks.
    private static final class InitialAttachChecker extends Validator {
        /**
         * Only a RenderSurface is affected. The flag becomes true only when both isValid and
         * hasFeature with the default feature return true.
         */
        public void check(Object view) {
            if (view instanceof RenderSurface) {
                ((RenderSurface) view).initialized = isValid() && hasFeature(Validator.DEFAULT_FEATURE);
            }
        }
    }

    private static class DirectDrawer implements Paintable {
        private final RenderSurface surface;

        DirectDrawer(RenderSurface surface) {
            this.surface = surface;
        }

        @Override
        public void render(RenderCanvas context, Renderer viewportController) {
            // Reads surface.renderer at draw time, so it uses whichever renderer is set at that
            // moment; onDraw has already checked that it is not null.
            surface.renderer.render(context, viewportController);
        }
    }

    private static class TransformingDrawer implements Paintable {
        private final RenderSurface surface;
        private final DelegatingCanvas delegatingCanvas = new DelegatingCanvas();

        private final Rect bounds = new Rect();

        TransformingDrawer(RenderSurface surface) {
            this.surface = surface;
        }

        @Override
        public void render(RenderCanvas context, Renderer viewportController) {
            // getLeft and the related values are the view's position within its parent, so the
            // delegating canvas covers the view's placement, not just its size.
            bounds.set(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom());
            delegatingCanvas.beginRect(context, bounds, false);
            surface.renderer.render(delegatingCanvas, viewportController);
            // Released after each frame so the next render can begin a new rectangle.
            delegatingCanvas.release();
        }
    }
}
