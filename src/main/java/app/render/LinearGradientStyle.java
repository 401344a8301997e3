/*
 * Fill style that paints a clamped linear gradient whose endpoints are fractions of the target box
 * rather than absolute pixels. Each application builds a new LinearGradient sized to the box,
 * moves it to the box origin through a reused matrix, and then sets the paint alpha. Equality and
 * hashing cover the four fractions and both arrays by content.
 */
package app.render;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import app.graphics.geometry.ColorUtils;

import java.util.Arrays;

public class LinearGradientStyle extends PaintStyle {
    /**
     * Fractions of the box width and height; start 0 and end 1 span the full extent.
     */
    public final float startXScale;
    public final float startYScale;

    public final float endXScale;
    public final float endYScale;

    /**
     * Colors and matching stop positions handed to LinearGradient; the arrays are stored by
     * reference, so later changes to them alter equality, hash and output.
     */
    public final int[] colors;
    public final float[] positions;

    /**
     * Scratch matrix reused on every application instead of allocating a new one each time.
     */
    private final android.graphics.Matrix matrix = new android.graphics.Matrix();

    public LinearGradientStyle(float startXScale, float startYScale, float endXScale, float endYScale, int[] colors, float[] positions) {
        this.startXScale = startXScale;
        this.startYScale = startYScale;

        this.endXScale = endXScale;
        this.endYScale = endYScale;

        this.colors = colors;
        this.positions = positions;
    }

    public LinearGradientStyle(float startXScale, float startYScale, float endXScale, float endYScale, int startColor, int endColor) {
        // Two-color shortcut with stops at 0 and 1; for example (0, 0, 1, 0, red, blue) runs red
        // to blue from left to right.
        this(startXScale, startYScale, endXScale, endYScale, new int[]{startColor, endColor}, new float[]{0, 1});
    }

    @Override
    public int getColor() {
        // Reports the first stop color, and throws if the colors array is empty.
        return colors[0];
    }

    @Override
    public void applyToPaintWithAlpha(Paint paint, float alpha, int x, int y, int width, int height) {
        // Example: a 200x100 box with scales (0, 0.5, 1, 0.5) gives a horizontal gradient from
        // (0,50) to (200,50), and CLAMP repeats the edge colors beyond the ends.
        Shader shader = new LinearGradient(
                width * startXScale,
                height * startYScale,
                width * endXScale,
                height * endYScale, colors, positions, Shader.TileMode.CLAMP);

        // setTranslate replaces the whole matrix, so offsets from earlier calls do not accumulate.
        matrix.setTranslate(x, y);
        shader.setLocalMatrix(matrix);

        paint.setShader(shader);
        // Alpha fades the whole paint through the paint alpha, leaving the colors array unchanged.
        paint.setAlpha(ColorUtils.toAlphaByte(alpha));
    }

    @Override
    public boolean isVisible() {
        // Always true, even when every color is fully transparent.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LinearGradientStyle style = (LinearGradientStyle) o;
        return Float.compare(style.startXScale, startXScale) == 0 &&
                Float.compare(style.endXScale, endXScale) == 0 &&
                Float.compare(style.startYScale, startYScale) == 0 &&
                Float.compare(style.endYScale, endYScale) == 0 &&
                Arrays.equals(colors, style.colors) &&
                Arrays.equals(positions, style.positions);
    }

    @Override
    public int hashCode() {
        // A zero scale, including -0f, contributes 0 before the next multiply by 31.
        int result = startXScale != 0 ? Float.floatToIntBits(startXScale) : 0;
        result = 31 * result + (endXScale != 0 ? Float.floatToIntBits(endXScale) : 0);
        result = 31 * result + (startYScale != 0 ? Float.floatToIntBits(startYScale) : 0);
        result = 31 * result + (endYScale != 0 ? Float.floatToIntBits(endYScale) : 0);
        result = 31 * result + Arrays.hashCode(colors);
        result = 31 * result + Arrays.hashCode(positions);
        return result;
    }
}
