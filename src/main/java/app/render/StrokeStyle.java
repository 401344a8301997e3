/*
 * Base for line styles that holds anti-aliasing, width and optional dash intervals, with
 * subclasses supplying the color. Applying it turns a Paint into a butt-capped stroke paint whose
 * color has the given alpha folded in. Equality and hashing cover the three fields, with dashes
 * compared by content.
 */
package app.render;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import app.graphics.geometry.ColorUtils;

import java.util.Arrays;

public abstract class StrokeStyle extends Style {

    public final boolean antiAlias;
    public final float strokeWidth;
    /**
     * Null means a solid line; the array is stored by reference.
     */
    public final float[] dashIntervals;

    protected StrokeStyle(boolean antiAlias, float strokeWidth, float[] dashIntervals) {
        this.antiAlias = antiAlias;
        this.strokeWidth = strokeWidth;
        this.dashIntervals = dashIntervals;
    }

    public abstract int getColor();

    public final void applyToPaint(Paint paint) {
        applyToPaintWithAlpha(paint, 1f);
    }

    public final void applyToPaintWithAlpha(Paint paint, float alpha) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ColorUtils.scaleAlpha(getColor(), alpha));
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(antiAlias);
        paint.setStrokeCap(Paint.Cap.BUTT);

        // Only dashed strokes set a path effect; otherwise the paint's existing effect is left as
        // it is.
        if (dashIntervals != null) {
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));
        }
    }

    @Override
    public boolean isVisible() {
        // A zero or negative width is invisible; subclasses such as ColoredStroke add the color
        // check.
        return strokeWidth > 0f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class comparison keeps instances of different subclasses unequal even when their
        // fields match.
        if (o == null || getClass() != o.getClass()) return false;
        StrokeStyle that = (StrokeStyle) o;
        return antiAlias == that.antiAlias &&
                Float.compare(that.strokeWidth, strokeWidth) == 0 &&
                Arrays.equals(dashIntervals, that.dashIntervals);
    }

    @Override
    public int hashCode() {
        int result = (antiAlias ? 1 : 0);
        // A zero width, including -0f, contributes 0 to the hash.
        result = 31 * result + (strokeWidth != 0 ? Float.floatToIntBits(strokeWidth) : 0);
        result = 31 * result + (dashIntervals != null ? Arrays.hashCode(dashIntervals) : 0);
        return result;
    }
}
