/*
 * Turns touches on a frame's edge areas into resize requests on a ResizeController. onDown picks
 * the touched edge, and the other handlers act only when an edge was hit and a controller is set.
 * Scrolls send live offsets and keep a smoothed velocity. onTouchEnd, which the owner must call
 * because the detector has no lift callback, either flings into a repeated resize or commits the
 * last offset. Taps step the size and remember, per edge, the direction that last worked, while
 * double taps resize repeatedly.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Maps an edge area code to the ResizeDirection that stepResize last accepted for that edge.
     */
    private final SparseArray savedStates = new SparseArray<>();
    private final WidgetFrameLayout frame;
    /**
     * Fling threshold in pixels per second, 400 dp scaled by density; for example, density 2 gives
     * 800.
     */
    private final int slopPx;

    private WidgetLayoutFragment.ResizeController callback;
    /**
     * Holds the milliseconds from the gesture's down event to the previous scroll event; zero
     * marks that no scroll has been measured yet.
     */
    private long lastEventTime;
    private int lastDelta;
    private float velocity;
    private int touchArea;
    private boolean scrolling;

    TabGestureListener(Context ctx, WidgetFrameLayout frame) {
        this.frame = frame;

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        slopPx = (int) (metrics.density * 400);
    }

    private int findTouchedArea(MotionEvent ev) {
        Point touchPoint = toPoint(ev);

        // Edge areas: 1 = top, 2 = bottom, 4 = left, 8 = right.
        int[] range = { 1, 2, 4, 8 };
        // Areas are tested in this order, so where rects overlap the first match wins; 0 means no
        // edge was hit.
        for (int area : range) {
            Rect expandRect = frame.getExpandRect(area);
            if (expandRect != null && expandRect.contains(touchPoint.x, touchPoint.y)) {
                return area;
            }
        }

        return 0;
    }

    private WidgetLayoutFragment.ResizeDirection getDirection(boolean forward) {
        // Top and left edges count as the "before" side, and bottom and right edges as the "after"
        // side.
        if (touchArea == 1 || touchArea == 4) {
            return forward ? WidgetLayoutFragment.ResizeDirection.IncreaseBefore : WidgetLayoutFragment.ResizeDirection.DecreaseBefore;
        }

        return forward ? WidgetLayoutFragment.ResizeDirection.IncreaseAfter : WidgetLayoutFragment.ResizeDirection.DecreaseAfter;
    }

    private Point toPoint(MotionEvent ev) {
        // Only the first pointer is used.
        return new Point(Math.round(ev.getX(0)), Math.round(ev.getY(0)));
    }

    public boolean onTouchEnd(MotionEvent ev) {
        // Returns true only when a drag on an edge was in progress, so a lift after a tap or
        // outside any edge is left to others.
        if (touchArea != 0 && callback != null && scrolling) {
            scrolling = false;

            if (Math.abs(velocity) >= slopPx) {
                // Velocity is the raw-axis speed, so for bottom or right a positive value is
                // forward, and for top or left a negative value is. For example, flinging the top
                // edge upward at -900 px/s gives forward and IncreaseBefore.
                boolean forward = ((velocity > 0) == (touchArea == 8 || touchArea == 2));
                callback.resizeRepeatedly(getDirection(forward));

            } else {
                boolean rtl = (touchArea == 8 || touchArea == 2);
                // A slow release commits the last live offset, with the final flag set.
                callback.resizeTo(lastDelta, rtl, true);
            }

            // These are reset so that the next gesture's first scroll sample gets full weight.
            lastDelta = 0;
            lastEventTime = 0;
            velocity = 0;

            return true;
        }

        return false;
    }

    void setCallback(WidgetLayoutFragment.ResizeController callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (touchArea != 0 && callback != null) {
            WidgetLayoutFragment.ResizeDirection action = getDirection(true);
            WidgetLayoutFragment.ResizeDirection counterAction = getDirection(false);

            // The increase is tried first; if the controller refuses it, the opposite direction is
            // tried.
            if (!callback.resizeRepeatedly(action)) {
                callback.resizeRepeatedly(counterAction);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // The edge is recomputed on each down, so a whole gesture stays bound to the edge it
        // started on.
        touchArea = findTouchedArea(ev);
        return (touchArea != 0 && callback != null);
    }

    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distX, float distY) {
        if (touchArea != 0 && callback != null) {
            scrolling = true;

            float start, current;
            if (touchArea == 1 || touchArea == 2) {
                start = ev1.getRawY();
                current = ev2.getRawY();
            } else {
                start = ev1.getRawX();
                current = ev2.getRawX();
            }

            // The offset is in raw screen pixels since the down event. For top and left it is
            // negated, so that moving outward is positive: the top edge moved from rawY 500 to 450
            // gives -50, which becomes 50.
            int newDelta = (int) (current - start);

            boolean rtl = (touchArea == 8 || touchArea == 2);
            if (!rtl) newDelta = -newDelta;

            long diff = ev2.getEventTime() - ev1.getEventTime();
            // Equal timestamps would divide by zero, so such a sample only updates the offset.
            if (diff != lastEventTime) {
                // This is the change in offset per millisecond. For top and left, the sign is
                // flipped back so that the velocity follows the raw axis.
                float ms = (newDelta - lastDelta) / (float) (diff - lastEventTime);
                float newVelocity = 1000 * (rtl ? ms : -ms);

                // Calculate the weight of the new velocity based on when it was updated.
                float weight;
                if (lastEventTime != 0) {
                    long timePassed = diff - lastEventTime;
                    // The weight is the interval over 100 ms, capped at 1. A 16 ms interval gives
                    // 0.16, so the new sample counts 16% and the old velocity 84%.
                    weight = Math.min(1f, timePassed / 100f);
                } else {
                    weight = 1f;
                }

                velocity = (newVelocity * weight) + (velocity * (1f - weight));
            }

            lastDelta = newDelta;
            lastEventTime = diff;

            callback.resizeTo(newDelta, rtl, false);

            return true;
        }

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (touchArea != 0 && callback != null) {
            WidgetLayoutFragment.ResizeDirection action = getDirection(true);
            WidgetLayoutFragment.ResizeDirection counterAction = getDirection(false);

            // With no saved entry, the state defaults to the increase direction, and action ends
            // up as the direction opposite to the state.
            WidgetLayoutFragment.ResizeDirection state = (WidgetLayoutFragment.ResizeDirection) savedStates.get(touchArea, action);
            if (state != counterAction) {
                action = counterAction;
            }

            // The last successful direction is repeated. When it fails, the opposite is tried and
            // saved. For example, taps on the right edge grow it until that fails, then shrink it
            // until that fails.
            if (callback.stepResize(state)) {
                savedStates.put(touchArea, state);
            } else if (callback.stepResize(action)) {
                savedStates.put(touchArea, action);
            }

            return true;
        }

        return false;
    }
}
