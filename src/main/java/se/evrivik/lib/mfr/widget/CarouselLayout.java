/*
 * Linear layout that watches touch streams for a fast, mostly horizontal swipe and reports it to a
 * WidgetCallback. Both interception and its own touch handling feed events into one detector. The
 * detector records the down position and tracks velocity with a pooled VelocityTracker. It calls
 * onHide for a rightward swipe and onShow for a leftward one. The tracker goes back to the pool
 * when a gesture ends or the view leaves the window.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

/**  * A carousel layout that detects horizontal swipes
 */
public class CarouselLayout extends LinearLayout {
    /**
     * Minimum horizontal travel in pixels, fixed at construction from 50 dp; at a density of 2
     * this is 100 px.
     */
    private final float swipeThresholdPx;

    private float downX;

    private float downY;

    private WidgetCallback swipeListener;

    private boolean touchActive;

    private VelocityTracker velocityTracker;

    public CarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeThresholdPx = dpToPx();

    }

    private float dpToPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
    }

    /**
     * Returns true only on the move event that completes a swipe, which lets onInterceptTouchEvent
     * take the stream from the children. With no listener set, nothing is tracked at all.
     */
    private boolean handleMotion(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        if (swipeListener == null) {
            // No active listener
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release the velocity tracker when the gesture ends
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(ev);
                    // Units of 1000 make getXVelocity report pixels per second, so the 800 limit
                    // below is in px/s.
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;

                    // Horizontal travel must exceed twice the vertical travel, the dp threshold
                    // and 800 px/s; e.g. dx = -120 and dy = 30 with a 100 px threshold pass, and
                    // onShow is called.
                    if (Math.abs(dx) > Math.abs(dy * 2)
                            && Math.abs(dx) > swipeThresholdPx
                            && Math.abs(velocityTracker.getXVelocity()) > 800) {
                        if (dx > 0) {
                            swipeListener.onHide();
                        } else {
                            swipeListener.onShow();
                        }
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleMotion(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchActive opens on each down and closes once a swipe has fired, so later moves of the
        // same gesture cannot report a second swipe through this method.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        }
        if (touchActive) {
            if (handleMotion(event)) {
                touchActive = false;
            }
        }
        return touchActive;
    }

    /**
     * Set the swipe listener
     *
     * @param listener The swipe listener to callback
     */
    public void setOnSwipeListener(WidgetCallback listener) {
        this.swipeListener = listener;
    }
}
