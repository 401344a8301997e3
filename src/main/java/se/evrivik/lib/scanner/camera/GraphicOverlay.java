/*
 * Draws a set of graphics over the camera preview and maps image coordinates to view coordinates.
 * setCameraInfo records the frame size, swapped in portrait, and each onDraw turns that size into
 * per-axis scale factors that scaleX, scaleY and translateRect then apply. A lock guards the
 * graphics list, which add and clear change and onDraw iterates.
 */
package se.evrivik.lib.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.common.images.Size;

import java.util.ArrayList;
import java.util.List;

public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private int imageWidth;
    private int imageHeight;
    private final List graphics = new ArrayList<>();
    // Scale factors from image coordinates to overlay view coordinates.
    private float widthScale = 1;
    private float heightScale = 1;

    public GraphicOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Adding does not request a redraw, so the graphic appears on the next draw; clear posts an
     * invalidate, which can be called from any thread.
     */
    public void add(final Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public RectF translateRect(final Rect rect) {
        return new RectF(
                scaleX(rect.left),
                scaleY(rect.top),
                scaleX(rect.right),
                scaleY(rect.bottom)
        );
    }

    /**
     * Uses the scale from the most recent onDraw, so it returns the input unchanged until a draw
     * has run with known image dimensions.
     */
    public float scaleX(final float horizontal) {
        return horizontal * widthScale;
    }

    public float scaleY(final float vertical) {
        return vertical * heightScale;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // For example, a 640x480 preview in portrait gives an image of 480x640; a 1080x1440 view
        // then yields both scales of 2.25, so x 100 maps to 225.
        if (imageWidth > 0 && imageHeight > 0) {
            widthScale = (float) getWidth() / imageWidth;
            heightScale = (float) getHeight() / imageHeight;
        }

        synchronized (lock) {
            for (final Graphic graphic: (List<Graphic>) graphics) {
                graphic.draw(canvas);
            }
        }
    }

    public void setCameraInfo(@NonNull final CameraInfo cameraInfo) {
        final Size size = cameraInfo.getPreviewSize();
        if (isPortrait()) {
            imageWidth = size.getHeight();
            imageHeight = size.getWidth();
        } else {
            imageWidth = size.getWidth();
            imageHeight = size.getHeight();
        }
    }

    /**
     * Subclasses get the overlay for coordinate scaling, and draw runs inside onDraw while the
     * lock is held.
     */
    public abstract static class Graphic {
        protected final GraphicOverlay overlay;
        protected final Context context;

        protected Graphic(final GraphicOverlay camera) {
            this.overlay = camera;
            context = overlay.getContext();
        }

        public abstract void draw(Canvas canvas);
    }
}
