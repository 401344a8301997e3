/*
 * Text appearance made of typeface, pixel size, ARGB color and anti-aliasing, applied either to a
 * Paint or to a TextView. Visibility depends only on the color's alpha, and equality and hashing
 * cover all four fields.
 */
package app.render;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.graphics.geometry.ColorUtils;

import java.util.Objects;

public class TextStyle extends Style {

    /**
     * Default text style is 16px black
     */
    public static final TextStyle DEFAULT = new TextStyle(16f, 0xff000000);

    public final Typeface typeface;
    public final float textSize;

    public final int color;

    public final boolean antiAlias;

    public TextStyle(float textSize, int color) {
        this(Typeface.DEFAULT, textSize, color, true);
    }

    /**
     * typeface must not be null, because equals calls typeface.equals on it.
     */
    public TextStyle(Typeface typeface, float textSize, int color, boolean antiAlias) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.color = color;
        this.antiAlias = antiAlias;
    }

    public void applyToPaint(Paint paint) {
        paint.setTypeface(typeface);
        // The color is applied unchanged, since this style has no alpha variant.
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setAntiAlias(antiAlias);
    }

    public void applyToView(TextView view) {
        // The size is set in pixels, so the same number matches the Paint text size instead of
        // being scaled as sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(color);
        view.setTypeface(typeface);

        Paint paint = view.getPaint();
        // Anti-aliasing is set on the view's own paint, and only when the view returns one.
        if (paint != null) {
            paint.setAntiAlias(antiAlias);
        }
    }

    @Override
    public boolean isVisible() {
        return ColorUtils.alphaOf(color) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextStyle textStyle = (TextStyle) o;
        return Float.compare(textStyle.textSize, textSize) == 0 &&
                color == textStyle.color &&
                antiAlias == textStyle.antiAlias &&
                typeface.equals(textStyle.typeface);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the float, int and boolean fields into a new array on every call.
        return Objects.hash(typeface, textSize, color, antiAlias);
    }
}
