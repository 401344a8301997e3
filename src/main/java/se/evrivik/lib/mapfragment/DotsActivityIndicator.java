/*
 * Draws three dots in a row on a solid coloured panel and pulses them one after another while the
 * view is shown. The constructor reads styled attributes and then builds the view tree and
 * animators in initDots. A repeating master animator counts from 0 to 3 each second and starts
 * each dot's own pulse as its index comes up. updateAnimation, called on visibility changes and on
 * attach and detach, starts or cancels the master animator, and the animating flag keeps it from
 * being started twice.
 */
package se.evrivik.lib.mapfragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import se.evrivik.lib.common.widget.GradientFillDrawable;

public class DotsActivityIndicator extends FrameLayout
{
    /**
     * Alpha per dot by position, faintest first; it needs at least NUM_OF_DOTS entries because
     * initDots indexes it by dot.
     */
    private static final float[] ALPHAS = new float[] {0.2f, 0.5f, 1.0f};
    private final static int NUM_OF_DOTS = 3;
    private int dotDrawableRes;
    /**
     * Sizes in pixels, kept when the matching attribute is absent.
     */
    private int dotSize = 35;
    private int dotMargin = 17;
    private int dotColor;
    private int padding = 35;
    /**
     * True between a start and a cancel made by updateAnimation, so repeated visible events do not
     * restart the master animator.
     */
    private boolean animating;
    private ValueAnimator animator;
    private ArrayList<Animator> dotAnimators;

    public DotsActivityIndicator(
        final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    /**
     * Scale runs 0.7, 0.85, 1.0 over 333 ms and then once back in reverse, so one pulse lasts
     * about 666 ms and ends at the 0.7 scale the dots start at.
     */
    private Animator createPulseAnimator(final View view)
    {
        final ValueAnimator pulseAnimator =
            ValueAnimator.ofFloat(0.7f, 0.85f, 1.0f);

        pulseAnimator.addUpdateListener(new AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation)
            {
                view.setScaleX((float) animation.getAnimatedValue());
                view.setScaleY((float) animation.getAnimatedValue());
            }
        });
        pulseAnimator.setDuration(333);
        pulseAnimator.setRepeatCount(1);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        return pulseAnimator;
    }

    private LinearLayout createContainer()
    {
        final LinearLayout container = new LinearLayout(this.getContext());
        int padding = this.padding;

        container.setPadding(padding, padding, padding, padding);
        final FrameLayout.LayoutParams lp =
            new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER;
        container.setLayoutParams(lp);

        final GradientFillDrawable gradient =
            new GradientFillDrawable();

        // Equal start and end colours give a solid fill of dotColor.
        gradient.setStartColor(this.dotColor);
        gradient.setEndColor(this.dotColor);
        container.setBackground(gradient);
        return container;
    }

    private void initDots()
    {
        this.dotAnimators = new ArrayList<Animator>();
        ViewGroup container =
            this.createContainer();
        final LinearLayout entries = new LinearLayout(this.getContext());
        FrameLayout.LayoutParams lp =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view;

        lp.gravity = Gravity.CENTER;
        entries.setLayoutParams(lp);
        entries.setClipChildren(false);
        entries.setClipToPadding(false);
        container.addView(entries);
        this.addView(container);

        for (int i = 0; i < NUM_OF_DOTS; i++) {
            view = new View(this.getContext());
            final LinearLayout.LayoutParams lp2 =
                new LinearLayout.LayoutParams(
                    this.dotSize, this.dotSize);

            lp2.setMargins(this.dotMargin, this.dotMargin, this.dotMargin, this.dotMargin);
            view.setLayoutParams(lp2);
            view.setAlpha(ALPHAS[i]);
            // Starting at scale 0.7 matches the pulse's first value, so a pulse begins without a
            // jump.
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            view.setBackgroundResource(this.dotDrawableRes);
            entries.addView(view);
            final Animator animator =
                this.createPulseAnimator(view);
            this.dotAnimators.add(animator);
        }

        this.animator = new ValueAnimator();
        // With integer truncation the value is 0, 1 and 2 for each third of the 1000 ms cycle,
        // starting the dots about 333 ms apart; 3 appears only at the cycle's end.
        this.animator = ValueAnimator.ofInt(0, NUM_OF_DOTS);
        this.animator.addUpdateListener(new AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Value 3 has no dot, so it is skipped; a dot whose pulse is still running is not
                // restarted.
                if ((Integer) animation.getAnimatedValue() != NUM_OF_DOTS) {
                    final Animator dot = dotAnimators.get((Integer) animation.getAnimatedValue());
                    if (!dot.isStarted()) {
                        dot.start();
                    }
                }
            }
        });
        this.animator.setRepeatMode(ValueAnimator.RESTART);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setDuration(1000);
        this.animator.setInterpolator(new LinearInterpolator());
        // Starts at once if the view is already visible when built.
        this.updateAnimation(this.getVisibility());
    }

    private void updateAnimation(final int visibility)
    {
        // Calls made before initDots has built the animator are ignored.
        if (this.animator == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (this.animating) {
                return;
            }
            this.animating = true;
            this.animator.start();
        } else if (this.animating) {
            this.animating = false;
            // Only the master animator is cancelled; dot pulses already running finish on their
            // own.
            this.animator.cancel();
        }
    }

    private void readAttributes(
        final Context context, final AttributeSet attrs)
    {
        // The typed array is recycled in finally even when a lookup throws, and initDots runs
        // afterwards so it sees the values read here.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DotsActivityIndicator);

        try {
            this.dotSize =
                a.getDimensionPixelSize(StyleableRes.dotSize, this.dotSize);
            this.dotMargin =
                a.getDimensionPixelOffset(StyleableRes.dotMargin, this.dotMargin);
            this.dotDrawableRes =
                a.getResourceId(StyleableRes.dotDrawable, DrawableIds.defaultDot);
            this.padding =
                a.getDimensionPixelOffset(
                    StyleableRes.padding, this.padding);

            this.dotColor =
                a.getColor(
                    StyleableRes.dotColor,
                    this.getResources().getColor(ColorRes.defaultDotColor));
        } finally {
            a.recycle();
        }
        this.initDots();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        this.updateAnimation(visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Detaching stopped the animator, so reattaching restarts it when the view is visible.
        this.updateAnimation(this.getVisibility());
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Passing GONE stops the animator whatever the actual visibility, so it does not run while
        // detached.
        this.updateAnimation(View.GONE);
        super.onDetachedFromWindow();
    }
}
