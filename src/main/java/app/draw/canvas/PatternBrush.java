/*
 * Gradient fill that reapplies the style to the Paint before every draw. The style is applied over
 * the shape's bounds or over the whole canvas, depending on the cache scope. getTypeId reports the
 * first gradient colour, so colors must have at least one entry.
 */
package app.draw.canvas;

import app.render.CacheScope;
import app.render.LinearGradientStyle;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class PatternBrush extends AbstractBrushPaint {
    protected PatternBrush(LinearGradientStyle brush, float alpha, CacheScope units) {
        super(brush, alpha, units);
    }

    @Override
    public void drawPath(Canvas canvas, Path path) {
        // The style must be applied before drawing so the gradient matches this path's area rather
        // than the previous shape's.
        drawPathShape(canvas, path);
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawRect(Canvas canvas, RectF rect) {
        drawRectShape(canvas, rect);
        canvas.drawRect(rect, paint);
    }

    @Override
    public int getTypeId() {
        return ((LinearGradientStyle) brush).colors[0];
    }
}
