/*
 * Source of paints, strokes, bitmap paints and pictures for drawing, plus a keyed store of
 * disposable targets.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import lifecycle.Disposable;

public interface Renderer extends Disposable {

    SolidPaint getPrimitivePaint(PaintStyle style);

    AlphaPaint getStroke(StrokeStyle style);

    SolidPaint getPaint(PaintStyle style, CacheScope scope);

    SolidPaint getPaintWithAlpha(PaintStyle style, CacheScope scope, float alpha);

    AlphaPaint getStrokeWithAlpha(StrokeStyle style, float alpha);

    /**
     * sourceRect selects the bitmap region; CachingRenderer.getBitmapPaint passes a 0..1 unit
     * rectangle.
     */
    BitmapSource createBitmapPaint(Bitmap bitmap, RectF sourceRect);

    BitmapSource getBitmapPaint(Bitmap bitmap);

    SizedPicture getPicture(int width, int height);

    Disposable getTarget(CacheKey cacheKey);

    /**
     * In CachingRenderer, storing a target under a key that is already used disposes the previous
     * target.
     */
    void putTarget(CacheKey cacheKey, Disposable target);

    void removeTarget(CacheKey cacheKey);
}
