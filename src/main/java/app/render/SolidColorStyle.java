/*
 * Fill style of one ARGB color, applied as a fill paint with the alpha folded into the color.
 */
package app.render;

import android.graphics.Paint;

import app.graphics.geometry.ColorUtils;

public class SolidColorStyle extends PaintStyle {
    public final int color;

    public SolidColorStyle(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void applyToPaintWithAlpha(Paint paint, float alpha, int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        // The box arguments are unused; alpha is merged into the color through scaleAlpha.
        paint.setColor(ColorUtils.scaleAlpha(color, alpha));
    }

    @Override
    public boolean isVisible() {
        // A color whose alpha byte is zero reports invisible, whatever its RGB.
        return ColorUtils.alphaOf(color) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SolidColorStyle that = (SolidColorStyle) o;
        return color == that.color;
    }

    @Override
    public int hashCode() {
        // The color itself serves as the hash, which matches equals.
        return color;
    }
}
