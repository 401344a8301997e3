/*
 * Draws the surface's background drawable as one image covering the surface, storing the
 * rasterized image with the renderer under its own CacheKey. It redraws only when the renderer has
 * no entry of the current size, or when the key built from the drawable, width and height has
 * changed since the last redraw.
 */
package app.render2;

import tokens.BaseToken;
import app.chart3.ChartSurfaceHost;
import app.graphics.geometry.CacheLookup;
import app.render.CacheKey;
import app.render.RenderCanvas;
import app.render.Renderer;
import app.render.Sized;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

final class BackgroundRenderer extends BaseToken {
    private final ChartSurfaceHost surface;
    private final CacheKey cacheKey = new CacheKey();
    /**
     * Starts as computeKey(null, -1, -1), which is -32.
     */
    private int cachedKey = computeKey(null, -1, -1);

    BackgroundRenderer(ChartSurfaceHost surface) {
        this.surface = surface;
    }

    /**
     * Mixes the drawable's hash with the width and height using a multiplier of 31; a null
     * drawable counts as 0. So null at 100 by 50 gives 31 times 100 plus 50, which is 3150.
     */
    private static int computeKey(Drawable drawable, int width, int height) {
        int hash = 31 * ((drawable != null) ? drawable.hashCode() : 0) + width;
        return 31 * hash + height;
    }

    /**
     * Rasterizes a mutated copy so that setBounds leaves the surface's own drawable unchanged; a
     * drawable without constant state is drawn itself, at the view's own size, which the view gives
     * its background anyway. A null drawable leaves the bitmap clear. The bitmap is recycled as soon
     * as getBitmapPaint returns, even on failure.
     */
    private static Sized drawToBitmap(Renderer renderer, Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            if (drawable != null) {
                Drawable.ConstantState state = drawable.getConstantState();
                Drawable clone = (state != null) ? state.newDrawable().mutate() : drawable;
                clone.setBounds(0, 0, width, height);
                clone.draw(canvas);
            }
            return renderer.getBitmapPaint(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    final void renderBackground(RenderCanvas canvas, Renderer renderer) {
        Drawable background = surface.getView().getBackground();
        int viewportWidth = surface.getView().getWidth();
        int viewportHeight = surface.getView().getHeight();
        int backgroundKey = computeKey(background, viewportWidth, viewportHeight);
        Sized resource = CacheLookup.getEntryOfSize(renderer, cacheKey, viewportWidth, viewportHeight, Sized.class);
        if (resource == null || cachedKey != backgroundKey) {
            resource = drawToBitmap(renderer, background, viewportWidth, viewportHeight);
            renderer.putTarget(cacheKey, resource);
            cachedKey = backgroundKey;
        }
        canvas.drawImage(resource, 0.0f, 0.0f);
    }

    @Override
    public void dispose() {

    }
}
