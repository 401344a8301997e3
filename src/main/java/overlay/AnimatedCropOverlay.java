/*
 * Adds an animated outline around the base crop window. Each draw first paints the base overlay.
 * It then reads alpha, inset and stroke factors from the ScanController and draws one rounded
 * rectangle scaled by them, so the controller alone decides the animation's progress.
 */
package overlay;

import resources.Colors;
import resources.Dimens;

import scanner.ScanController;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import se.evrivik.lib.scanner.camera.GraphicOverlay;

/**
 * Extends generic {@link BaseCropOverlay} implementation and implements all animations used in that.
 */
public class AnimatedCropOverlay extends BaseCropOverlay {

    private final ScanController animator;

    // Paint for animation drawing
    private final Paint animPaint;
    private final int insetStep;
    private final int strokeStep;
    private final int baseAlpha;

    public AnimatedCropOverlay(GraphicOverlay overlay, ScanController animator) {
        super(overlay);
        this.animator = animator;

        Resources r = overlay.getResources();

        animPaint = new Paint();
        animPaint.setStyle(Paint.Style.STROKE);
        animPaint.setColor(androidx.core.content.ContextCompat.getColor(overlay.getContext(), Colors.ANIMATED_STROKE_COLOR));

        insetStep = r.getDimensionPixelOffset(Dimens.INSET_STEP);
        strokeStep = r.getDimensionPixelOffset(Dimens.STROKE_STEP);
        // Taken once from the freshly set colour, so every frame scales the original alpha rather
        // than the previous frame's value.
        baseAlpha = animPaint.getAlpha();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float alpha = animator.getAlphaFactor();
        // Grows the window outward on every side: insetStep 10 and factor 0.5 widen each edge by 5
        // pixels, and a factor of 0 traces cropRect itself.
        float insert = insetStep * animator.getInsetFactor();
        float widthDelta = strokeStep * animator.getStrokeFactor();

        animPaint.setAlpha((int) (baseAlpha * alpha));
        animPaint.setStrokeWidth(widthDelta);

        RectF animCrop = new RectF(cropRect.left - insert,
                cropRect.top - insert,
                cropRect.right + insert,
                cropRect.bottom + insert);

        canvas.drawRoundRect(animCrop, cornerRadius, cornerRadius, animPaint);
    }

}
