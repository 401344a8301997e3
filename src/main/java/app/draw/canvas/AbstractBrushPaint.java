/*
 * Base for fill paints that keep a PaintStyle, an alpha value and a CacheScope. Before a subclass
 * fills a path or rectangle, it calls drawPathShape or drawRectShape, which apply the style to the
 * inherited Paint over an area chosen by the scope. With PerPrimitive that area is the shape's own
 * bounds; with any other scope it is the whole canvas. equals and hashCode use the same three
 * values, so paints built from equal inputs compare equal.
 */
package app.draw.canvas;

import app.render.CacheScope;
import app.render.PaintStyle;
import app.render.SolidPaint;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

abstract class AbstractBrushPaint extends PaintHolder implements SolidPaint {
    protected final PaintStyle brush;
    /**
     * Holds the alpha passed to the constructor; this is the value handed to applyToPaintWithAlpha
     * as the alpha.
     */
    protected final float strokeWidth;
    protected final CacheScope units;
    private final RectF bounds = new RectF();
    private final boolean isSolid;

    protected AbstractBrushPaint(PaintStyle brush, float alpha, CacheScope units) {
        this.brush = brush;
        this.strokeWidth = alpha;
        this.units = units;
        this.isSolid = alpha == 0 && brush.isVisible();
    }

    /**
     * computeBounds writes into the one reused bounds field, and each coordinate is cast to int. A
     * path spanning x 10.7 to 20.2 gives left 10 and width (int) 9.5 = 9.
     */
    protected final void drawPathShape(Canvas canvas, Path path) {
        if (units == CacheScope.PerPrimitive) {
            path.computeBounds(this.bounds, true);

            this.brush.applyToPaintWithAlpha(paint, strokeWidth, (int) bounds.left, (int) bounds.top, (int) bounds.width(), (int) bounds.height());
        } else {
            this.brush.applyToPaintWithAlpha(paint, strokeWidth, 0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }

    /**
     * The rectangle is used as given, with the same int truncation as paths, so the caller should
     * pass it with left <= right and top <= bottom.
     */
    protected final void drawRectShape(Canvas canvas, RectF rect) {
        if (units == CacheScope.PerPrimitive) {
            this.brush.applyToPaintWithAlpha(paint, strokeWidth, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        } else {
            this.brush.applyToPaintWithAlpha(paint, strokeWidth, 0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }

    @Override
    public void dispose() {

    }

    public abstract void drawPath(Canvas canvas, Path path);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractBrushPaint that = (AbstractBrushPaint) o;

        // Float.compare treats 0.0f and -0.0f as different, and NaN as equal to itself.
        if (Float.compare(that.strokeWidth, strokeWidth) != 0) return false;
        if (!brush.equals(that.brush)) return false;
        return units == that.units;
    }

    @Override
    public int hashCode() {
        int result = brush.hashCode();
        // Only +0.0f hashes to 0; any other value, including -0.0f, uses its bit pattern, which
        // keeps the hash consistent with Float.compare in equals.
        result = 31 * result + (strokeWidth != +0.0f ? Float.floatToIntBits(strokeWidth) : 0);
        result = 31 * result + units.hashCode();
        return result;
    }

    public abstract void drawRect(Canvas canvas, RectF rect);
}
