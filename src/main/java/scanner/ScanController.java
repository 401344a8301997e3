package scanner;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import se.evrivik.lib.scanner.camera.GraphicOverlay;

/**
 * Runs the pulse of the scan window while codes are being detected. The detectors call
 * onDetecting on every frame without a confirmed code and onDetected once one is confirmed; the
 * crop overlay reads the alpha, inset and stroke factors on each draw.
 */
public class ScanController {

    private static final long FADE_IN_MS = 333;
    private static final long FADE_OUT_MS = 500;
    private static final long EXPAND_MS = 833;
    private static final long CYCLE_MS = 1333;

    private final AnimatorSet animatorSet;
    private float alphaFactor = 0f;
    private float insetFactor = 0f;
    private float strokeFactor = 1f;

    public ScanController(final GraphicOverlay overlay) {
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f).setDuration(FADE_IN_MS);
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaFactor = (float) animation.getAnimatedValue();
                overlay.postInvalidate();
            }
        });
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f).setDuration(FADE_OUT_MS);
        fadeOut.setStartDelay(FADE_IN_MS);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaFactor = (float) animation.getAnimatedValue();
                overlay.postInvalidate();
            }
        });
        ValueAnimator expand = ValueAnimator.ofFloat(0f, 1f).setDuration(EXPAND_MS);
        expand.setInterpolator(new FastOutSlowInInterpolator());
        expand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                insetFactor = (float) animation.getAnimatedValue();
                overlay.postInvalidate();
            }
        });
        ValueAnimator thin = ValueAnimator.ofFloat(1f, 0.5f).setDuration(EXPAND_MS);
        thin.setInterpolator(new FastOutSlowInInterpolator());
        thin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeFactor = (float) animation.getAnimatedValue();
                overlay.postInvalidate();
            }
        });
        // keeps each cycle the same length so restarts come at a steady pace
        ValueAnimator pause = ValueAnimator.ofInt(0, 0).setDuration(CYCLE_MS);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(fadeIn, fadeOut, expand, thin, pause);
    }

    /** Starts a pulse unless one is running. */
    public void onDetecting() {
        if (!this.animatorSet.isRunning())
            this.animatorSet.start();
    }

    /** Stops the pulse and resets the factors. */
    public void onDetected() {
        this.animatorSet.cancel();
        this.alphaFactor = 0f;
        this.insetFactor = 0f;
        this.strokeFactor = 1f;
    }

    public float getAlphaFactor() {
        return this.alphaFactor;
    }

    public float getInsetFactor() {
        return this.insetFactor;
    }

    public float getStrokeFactor() {
        return this.strokeFactor;
    }
}
