/*
 * Fills its bounds with a pill-shaped or half-rounded path, painted with either a linear gradient
 * between two colors at an angle or one solid color. Setters only record values and raise a dirty
 * flag. draw rebuilds both the paint and the path when that flag is set or the bounds size has
 * changed, so a change shows at the next draw. The sentinel color decides the fill: both colors
 * set gives a gradient, only the start color gives a solid fill, and an unset start color draws
 * nothing.
 */
package se.evrivik.lib.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientFillDrawable extends Drawable {
    /**
     * Gradient direction in degrees, stored reduced modulo 360; 0 runs left to right and 90 runs
     * bottom to top.
     */
    private int angle;
    private int width, height;
    private boolean dirty;
    private Orientation orientation = Orientation.Horizontal;
    private int alpha = 0xFF;
    /**
     * Both colors start as the sentinel, so nothing is drawn until a start color is set.
     */
    private int startColor = 0xDEAD00;
    private int endColor = 0xDEAD00;
    private Paint paint;
    private Path path;
    private ColorFilter colorFilter;

    private void updatePaint() {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        int start = startColor;
        int end = endColor;

        // Alpha scaling keeps the sentinel intact: its alpha byte is zero, so withAlpha returns it
        // unchanged and the check below still sees it.
        if (alpha != 0xFF) {
            start = withAlpha(alpha, start);
            end = withAlpha(alpha, end);
        }

        if (start != 0xDEAD00 && end != 0xDEAD00) { // 0xDEAD00 marks an unset color; use a gradient only when both are set
            final double angleRad = (angle / 180.0) * Math.PI;
            final double cos = Math.cos(angleRad);
            final double sin = Math.sin(angleRad);
            // r is the length of the bounds projected onto the gradient direction, so the gradient
            // spans the whole shape at any angle; for 200x100 at angle 0, r is 200.
            final double r = Math.abs(width * cos) + Math.abs(height * sin);
            final double hw = width / 2.;
            final double hh = height / 2.;
            final double hr = r / 2.;
            // Endpoints sit hr on either side of the center along the direction; for 200x100 at
            // angle 0 this gives x0 0, x1 200 and y0 = y1 = 50.
            final double rcos = Math.abs(hr * cos);
            final double rsin = Math.abs(hr * sin);
            final float x0;
            final float x1;

            // Angles pointing into the left half run right to left, so the start point moves right
            // of center.
            if (angle % 360 > 90 && angle % 360 < 270) {
                x0 = (float) (hw + rcos);
                x1 = (float) (hw - rcos);
            } else {
                x0 = (float) (hw - rcos);
                x1 = (float) (hw + rcos);
            }

            final float y0;
            final float y1;
            // Screen y grows downward, so angles up to 180 start below the center and end above
            // it.
            if (angle % 360 > 180) {
                y0 = (float) (hh - rsin);
                y1 = (float) (hh + rsin);
            } else {
                y0 = (float) (hh + rsin);
                y1 = (float) (hh - rsin);
            }

            p.setShader(new LinearGradient(x0, y0, x1, y1, start, end, Shader.TileMode.CLAMP));
        } else {
            // A lone end color is not drawn: paint is cleared and draw skips the shape.
            if (start == 0xDEAD00) {
                paint = null;
                return;
            }
            p.setColor(start);
        }

        p.setStyle(Paint.Style.FILL);
        p.setColorFilter(colorFilter);
        paint = p;
    }

    private void updatePath() {
        final Path p = new Path();
        final float radius, r1, r2, midRadius;

        switch (orientation) {
            default:
            case Horizontal:
                // When taller than wide, radius is the vertical inset that keeps the pill as tall
                // as it is wide, and midRadius is the cap radius. For 200x100, radius is 0 and
                // midRadius 50, so each cap is a semicircle in a 100x100 end square.
                radius = Math.max(0, ((float) height - width) / 2f);
                midRadius = (((float) height) / 2f) - radius;
                p.moveTo(midRadius, radius);
                p.lineTo(width - midRadius, radius);
                p.arcTo(new RectF(width - (midRadius * 2f), radius, width, height - radius), -90, 180, false);
                p.lineTo(midRadius, height - radius);
                p.arcTo(new RectF(0, radius, (midRadius * 2f), height - radius), 90, 180, false);
                break;
            case Vertical:
                // Same pill stood upright: when wider than tall, radius is the horizontal inset
                // and midRadius the radius of the top and bottom caps.
                radius = Math.max(0, ((float) width - height) / 2f);
                midRadius = (((float) width) / 2f) - radius;
                p.moveTo(radius, midRadius);
                p.arcTo(new RectF(radius, 0, width - radius, midRadius * 2f), 180, 180, false);
                p.lineTo(width - radius, height - midRadius);
                p.arcTo(new RectF(radius, height - (midRadius * 2f), width - radius, height), 0, 180, false);
                p.lineTo(radius, midRadius);
                break;
            case HorizontalRightRounded:
                // Flat left edge with a single rounded cap on the right, using the same vertical
                // inset as Horizontal.
                radius = Math.max(0, (height - width) / 2);
                r1 = ((float) height / 2) - radius;
                p.moveTo(0, radius);
                p.lineTo(width - r1, radius);
                p.arcTo(new RectF(width - (r1 * 2), radius, width, height - radius), -90, 180, false);
                p.lineTo(0, height - radius);
                p.lineTo(0, radius);
                break;
            case HorizontalLeftRounded:
                // Mirror image: rounded cap on the left, square corners on the right.
                radius = Math.max(0, (height - width) / 2);
                r2 = ((float) height / 2) - radius;
                p.moveTo(r2, radius);
                p.lineTo(width, radius);
                p.lineTo(width, height - radius);
                p.lineTo(r2, height - radius);
                p.arcTo(new RectF(0, radius, (r2 * 2), height - radius), 90, 180, false);
                break;
        }
        path = p;
    }

    /**
     * Scales the color's own alpha by newAlpha/255 and keeps RGB. Multiply and divide bind tighter
     * than the shift, so newAlpha 128 on an opaque color gives 128*255/255 = 128.
     */
    private int withAlpha(int newAlpha, int baseColor) {
        return newAlpha * (baseColor >>> 24) / 255 << 24 | baseColor & 0x00FFFFFF;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public void draw(Canvas canvas) {
        // Both the path and the gradient endpoints depend on size, so a bounds change alone also
        // forces a rebuild.
        if (dirty || width != getBounds().width() || height != getBounds().height()) {
            dirty = false;
            width = getBounds().width();
            height = getBounds().height();
            updatePaint();
            updatePath();
        }

        if (path != null && paint != null) canvas.drawPath(path, paint);
    }

    public void setAngle(int angle) {
        angle %= 360;
        dirty |= angle != this.angle;
        this.angle = angle;
    }

    public void setEndColor(int endColor) {
        dirty |= endColor != this.endColor;
        this.endColor = endColor;
    }

    public void setOrientation(Orientation orientation) {
        dirty |= orientation != this.orientation;
        this.orientation = orientation;
    }

    public void setStartColor(int startColor) {
        dirty |= startColor != this.startColor;
        this.startColor = startColor;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the low byte is kept, so out-of-range values wrap rather than clamp.
        alpha &= 0xFF;
        dirty |= alpha != this.alpha;
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        dirty |= colorFilter != this.colorFilter;
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    public enum Orientation {Horizontal, Vertical, HorizontalRightRounded, HorizontalLeftRounded}
}
