/*
 * Solid colour fill. Its colour, with the alpha scaled by the given alpha, is set on the Paint
 * once at construction, so each draw needs no per-shape setup and the cache scope has no effect.
 * getTypeId returns the style's colour without that alpha scaling.
 */
package app.draw.canvas;

import app.graphics.geometry.ColorUtils;
import app.render.CacheScope;
import app.render.SolidColorStyle;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class SolidBrush extends AbstractBrushPaint {
    protected SolidBrush(SolidColorStyle brush, float alpha, CacheScope units) {
        super(brush, alpha, units);
        this.paint.setColor(ColorUtils.scaleAlpha(brush.color, alpha));
    }

    @Override
    public void drawPath(Canvas canvas, Path path) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawRect(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, paint);
    }

    @Override
    public final int getTypeId() {
        return ((SolidColorStyle) brush).color;
    }
}
