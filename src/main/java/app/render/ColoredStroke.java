/*
 * Stroke style with a fixed ARGB color, which it adds to the base class's visibility, equality and
 * hash.
 */
package app.render;

import app.graphics.geometry.ColorUtils;

public class ColoredStroke extends StrokeStyle {
    /**
     * Default stroke style is 1px black without anti-aliasing
     */
    public static final ColoredStroke DEFAULT = new ColoredStroke(0xff000000, false, 1f, null);

    /**
     * The ARGB value returned by getColor, which StrokeStyle scales by alpha when it is applied.
     */
    public final int color;

    public ColoredStroke(int color, boolean antiAlias, float strokeWidth, float[] dashIntervals) {
        super(antiAlias, strokeWidth, dashIntervals);
        this.color = color;
    }

    @Override
    public boolean isVisible() {
        // Invisible when the width is not positive or the color's alpha is zero, as with
        // 0x00FF0000.
        return super.isVisible() && ColorUtils.alphaOf(color) > 0;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ColoredStroke that = (ColoredStroke) o;
        return color == that.color;
    }

    @Override
    public int hashCode() {
        // With base hash h the result is h * 31 + color, so strokes that differ only in color
        // usually get different cache keys.
        return super.hashCode() * 31 + color;
    }
}
