/*
 * Implements the Renderer lookups on top of three SparseArray caches keyed by int hashes and a
 * HashMap of disposable targets. A paint or stroke request is hashed from its style, scope and
 * alpha. On a miss, the subclass factory createPaint or createStroke is called and its result is
 * stored, so later requests with the same key get the same object. Full-opacity lookups forward to
 * the alpha variants with alpha 1. Replaced or removed targets are disposed at once, and dispose
 * releases the cached shapes, strokes, paints and targets.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseArray;

import lifecycle.Disposable;
import lifecycle.DisposableBase;

import java.util.HashMap;

/**
 * Base class for constructing a {@link Renderer} with additional caching features
 */
public abstract class CachingRenderer extends DisposableBase implements Renderer {

    /**
     * A 0..1 rectangle on both axes used for every getBitmapPaint call; it is static, so mutating
     * it would affect every renderer.
     */
    private static RectF unitRect = new RectF(0f, 0f, 1f, 1f);

    private final SparseArray shapeCache = new SparseArray();
    private final SparseArray paintCache = new SparseArray();
    private final SparseArray strokeCache = new SparseArray();
    private final HashMap targets = new HashMap();

    @Override
    public final SolidPaint getPrimitivePaint(PaintStyle style) {
        // Primitive paints are cached under the PerPrimitive scope at full opacity.
        return getPaintWithAlpha(style, CacheScope.PerPrimitive, 1f);
    }

    @Override
    public final AlphaPaint getStroke(StrokeStyle style) {
        return getStrokeWithAlpha(style, 1f);
    }

    @Override
    public final SolidPaint getPaint(PaintStyle style, CacheScope scope) {
        return getPaintWithAlpha(style, scope, 1f);
    }

    @Override
    public final BitmapSource getBitmapPaint(Bitmap bitmap) {
        // Bypasses the caches in this class and passes the unit source rectangle to
        // createBitmapPaint.
        return createBitmapPaint(bitmap, unitRect);
    }

    @Override
    public final SolidPaint getPaintWithAlpha(PaintStyle style, CacheScope scope, float alpha) {
        // The lookup compares only this int key and not the style, so two requests that produce
        // the same key receive whichever paint was stored first.
        int key = paintKey(style, scope, alpha);

        SolidPaint paint = (SolidPaint) paintCache.get(key);
        if (paint == null) {
            paint = createPaint(style, scope, alpha);
            // append is cheapest for keys larger than those already present; for smaller keys
            // SparseArray falls back to an ordinary sorted insert.
            paintCache.append(key, paint);
        }

        return paint;
    }

    // cache key built from the style, scope and alpha hashes
    private int paintKey(PaintStyle style, CacheScope scope, float alpha) {
        // Example: for alpha 0.5, floatToIntBits gives 0x3F000000, which is added to (styleHash *
        // 31 + scopeHash) * 31; alpha 0 and -0f add nothing.
        int hash = style.hashCode();
        hash = hash * 31 + scope.hashCode();

        hash = hash * 31;
        if (alpha != 0f) {
            hash += Float.floatToIntBits(alpha);
        }
        return hash;
    }

    /**
     * Uses the same scheme as paintKey without the scope term; for example, alpha 1 adds
     * 0x3F800000 to styleHash * 31.
     */
    private int strokeKey(StrokeStyle style, float alpha) {
        int hash = style.hashCode();
        hash = hash * 31;
        if (alpha != 0f) {
            hash += Float.floatToIntBits(alpha);
        }
        return hash;
    }

    @Override
    public final AlphaPaint getStrokeWithAlpha(StrokeStyle style, float alpha) {
        int key = strokeKey(style, alpha);

        AlphaPaint paint = (AlphaPaint) strokeCache.get(key);
        if (paint == null) {
            paint = createStroke(style, alpha);
            strokeCache.append(key, paint);
        }

        return paint;
    }

    @Override
    public final Disposable getTarget(CacheKey key) {
        // Returns null when nothing was stored under this key.
        return (Disposable) targets.get(key);
    }

    @Override
    public final void putTarget(CacheKey key, Disposable target) {
        // Whatever target the key held before goes to safeDispose, so callers must stop using a
        // replaced target.
        DisposableBase.safeDispose((Disposable) targets.put(key, target));
    }

    @Override
    public final void removeTarget(CacheKey key) {
        // The removed target is disposed rather than returned to the caller.
        DisposableBase.safeDispose((Disposable) targets.remove(key));
    }

    @Override
    public void dispose() {
        DisposableBase.disposeAll(shapeCache);
        DisposableBase.disposeAll(strokeCache);
        DisposableBase.disposeAll(paintCache);
        DisposableBase.disposeValues(targets);
    }

    /**
     * Factory for paint cache misses; its result is reused for every later request with the same
     * key and is disposed along with the renderer.
     */
    protected abstract SolidPaint createPaint(PaintStyle style, CacheScope scope, float alpha);

    /**
     * Factory for stroke cache misses, with the same reuse and disposal as createPaint.
     */
    protected abstract AlphaPaint createStroke(StrokeStyle style, float alpha);
}
