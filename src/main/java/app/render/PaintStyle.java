/*
 * Base for fill styles: applyToPaint prepares a paint at full opacity for a box given by position
 * and size, while subclasses supply the color and the alpha-aware application.
 */
package app.render;

import android.graphics.Paint;

public abstract class PaintStyle extends Style {
    public final void applyToPaint(Paint paint, int x, int y, int width, int height) {
        applyToPaintWithAlpha(paint, 1f, x, y, width, height);
    }

    public abstract int getColor();

    public abstract void applyToPaintWithAlpha(Paint paint, float alpha, int x, int y, int width, int height);
}
