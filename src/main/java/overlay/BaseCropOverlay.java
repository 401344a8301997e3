/*
 * Draws a dim layer over the whole view with a rounded window cut out of it and outlined. The
 * constructor reads colours and sizes from resources into paints. It computes the window rectangle
 * once, from the overlay's size and orientation at that moment. draw then fills, erases the window
 * and strokes its edge, in that order. cropRect, cornerRadius and cornerPaint are package-visible
 * so subclasses can draw around the same window.
 */
package overlay;

import resources.Colors;
import resources.Dimens;
import resources.Integers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import se.evrivik.lib.scanner.camera.GraphicOverlay;

/**
 * Abstract superclass for all crop overlays
 */
public abstract class BaseCropOverlay extends GraphicOverlay.Graphic {

    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint clearPaint;
    final RectF cropRect;
    final int cornerRadius;
    final Paint cornerPaint;

    /**
     * Constructs a crop overlay object.
     *
     * @param overlay the graphic overlay that attaches this child
     */
    protected BaseCropOverlay(GraphicOverlay overlay) {
        super(overlay);

        Context context = overlay.getContext();

        strokePaint = new Paint();
        strokePaint.setColor(androidx.core.content.ContextCompat.getColor(context, Colors.STROKE_COLOR));
        strokePaint.setStyle(Paint.Style.STROKE);
        // getDimensionPixelOffset truncates to whole pixels; the clear and corner paints copy this
        // width so all outlines match.
        strokePaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(Dimens.STROKE_WIDTH));

        fillPaint = new Paint();
        fillPaint.setColor(androidx.core.content.ContextCompat.getColor(context, Colors.FILL_COLOR));

        clearPaint = new Paint();
        clearPaint.setStrokeWidth(strokePaint.getStrokeWidth());
        // With the CLEAR transfer mode, whatever this paint draws sets the covered pixels to
        // transparent instead of painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cornerRadius = context.getResources().getDimensionPixelOffset(Dimens.CORNER_RADIUS);

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(strokePaint.getStrokeWidth());
        cornerPaint.setPathEffect(new CornerPathEffect(cornerRadius));

        // Apply crop window in constructor. Note: the crop rectangle will need to be moved if
        // the window is resized or rotated.
        this.cropRect = computeCropRect(overlay);
    }

    /**
     * Each percent is the window's share of the full view dimension, halved to get the distance
     * from centre. E.g. a 1000x2000 view with width 80 and height 50 gives dX 400 and padY 500.
     * Portrait takes the smaller, 400, for the square (100,600)-(900,1400); landscape gives
     * (100,500)-(900,1500). An overlay reporting 0 width and height yields an empty rectangle at
     * the origin.
     */
    public static RectF computeCropRect(GraphicOverlay overlay) {
        int heightPercent = overlay.getContext().getResources().getInteger(Integers.HEIGHT_PERCENT);
        int widthPercent = overlay.getContext().getResources().getInteger(Integers.WIDTH_PERCENT);
        float screenWidth = overlay.getWidth();
        float screenHeight = overlay.getHeight();
        float padY = screenHeight * heightPercent / 100 * .5f;
        float dX = screenWidth * widthPercent / 100 * .5f;
        float centreX = screenWidth / 2;
        float centreY = screenHeight / 2;

        // In portrait the crop area is a square
        if (isPortrait(overlay.getContext())) {
            float dXY = Math.min(padY, dX);
            return new RectF(centreX - dXY, centreY - dXY, centreX + dXY, centreY + dXY);
        }


        return new RectF(centreX - dX, centreY - padY, centreX + dX, centreY + padY);
    }

    private static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the surrounding rectangle boundaries.
        canvas.drawRect(0F, 0F, canvas.getWidth(), canvas.getHeight(), fillPaint);

        // Draws rounded rectangle for clearing
        clearPaint.setStyle(Paint.Style.FILL);
        // Erasing the filled window and then the stroke band along its edge means the outline is
        // drawn onto transparent pixels, not blended with the fill colour.
        canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, clearPaint);

        // Draws rounded rectangle for stroke
        clearPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, clearPaint);
        canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, strokePaint);
    }
}
