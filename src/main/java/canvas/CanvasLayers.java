package canvas;

import android.graphics.Canvas;

/**
 * Helper class wrapping layer calls on {@link Canvas}.
 */
public abstract class CanvasLayers {

    /** @see Canvas#saveLayerAlpha(float, float, float, float, int) */
    public static int saveLayerAlpha(
            Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        //noinspection deprecation
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

}
