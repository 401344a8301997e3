/*
 * Turns down and move touches into paired start/end callbacks for drag and press gestures. Each
 * dispatch maps the event into one shared touch point through the modifier surface, tests that
 * point against the surface, then checks it against the layout bounds. It then calls the gesture
 * handler, using the hit result as the start flag. A touch that fails any check calls
 * onTouchUnhandled and reports false.
 */
package chart.modifiers;

import android.graphics.PointF;

import util.callbacks.PairCallback;
import app.chart3.ChartModifierSurface;
import chart.components.TouchEvent;
import app.layout.LayoutBounds;
import app.util.ValueConverter;

public abstract class TouchModifierBase extends GestureModifierBase
{
    /**
     * Reused for every event; hitTest overwrites it before the bounds check reads it.
     */
    private final PointF touchPoint = new PointF(Float.NaN, Float.NaN);

    /**
     * A true flag calls onPressStart and a false flag calls onPressEnd.
     */
    private final PairCallback pressHandler = new PairCallback()
    {
        @Override
        public void accept(Object point, Object flag)
        {
            handle((PointF) point, (Boolean) flag);
        }

        public void handle(PointF point, Boolean flag)
        {
            if (flag)
            {
                onPressStart(point);
            }
            else
            {
                onPressEnd(point);
            }
        }
    };

    /**
     * A true flag calls onDragStart and a false flag calls onDragEnd.
     */
    private final PairCallback dragHandler = new PairCallback()
    {
        @Override
        public void accept(Object point, Object flag)
        {
            handle((PointF) point, (Boolean) flag);
        }

        public void handle(PointF point, Boolean flag)
        {
            if (flag)
            {
                onDragStart(point);
            }
            else
            {
                onDragEnd(point);
            }
        }
    };

    private final PairCallback flingHandler = new PairCallback()
    {
        @Override
        public void accept(Object point, Object flag)
        {
            handle((PointF) point, (Boolean) flag);
        }

        public void handle(PointF point, Boolean flag)
        {
            if (flag)
            {
                onFlingStart(point);
            }
            else
            {
                onFlingEnd(point);
            }
        }
    };

    private boolean dispatchTouch(TouchEvent evt, PairCallback handler)
    {
        // A missing modifier surface or an invisible modifier rejects the touch before hitTest,
        // which would throw on a null surface.
        boolean handled = getModifierSurface() != null && isVisible();

        if (handled)
        {
            // The containment result decides both how strictly the bounds are checked and whether
            // the handler gets a start or an end.
            boolean inBounds = hitTest(touchPoint, evt);
            handled = isWithinBounds(touchPoint, inBounds);
            if (handled)
            {
                // Example: a point inside the surface calls the start callback; a point outside it
                // whose x still lies within the layout width calls the end callback.
                handler.accept(touchPoint, inBounds);
            }
        }

        if (!handled)
        {
            // Subclasses get onTouchUnhandled for every rejected touch, whatever the reason.
            onTouchUnhandled();
        }

        return handled;
    }

    protected abstract void onDragEnd(PointF point);

    protected abstract void onDragStart(PointF point);

    protected abstract void onPressEnd(PointF point);

    protected abstract void onFlingEnd(PointF p);

    protected abstract void onPressStart(PointF point);

    /**
     * When b is false only x is range-checked. Example: with width 200 and height 100, the point
     * (50, 150) passes when b is false and fails when b is true, because 150 > 100. A NaN or
     * infinite coordinate always fails.
     */
    protected boolean isWithinBounds(PointF point, boolean b)
    {
        LayoutBounds surface = getModifierSurface();
        boolean ok = ValueConverter.isFinite(point.x) && ValueConverter.isFinite(point.y) && point.x >= 0f && point.x <= surface.getLayoutWidth();
        if (b)
        {
            ok = ok && point.y >= 0f && point.y <= surface.getLayoutHeight();
        }

        return ok;
    }

    protected boolean hitTest(PointF touchPoint, TouchEvent evt)
    {
        ChartModifierSurface surface = getModifierSurface();

        if (surface == null)
        {
            // Throws rather than returning false; dispatchTouch checks for a null surface before
            // calling this.
            throw new UnsupportedOperationException("ModifierSurface should be not null");
        }

        // Writes the event's position, as mapped for this surface, into the shared point.
        evt.applyTo(touchPoint, surface);

        return surface.containsPoint(touchPoint.x, touchPoint.y);
    }

    protected abstract void onTouchUnhandled();

    @Override
    protected boolean onTouchDown(TouchEvent evt)
    {
        // A down is routed to the drag handler, while a move below goes to the press handler.
        return dispatchTouch(evt, dragHandler);
    }

    @Override
    protected boolean onTouchMove(TouchEvent evt)
    {
        return dispatchTouch(evt, pressHandler);
    }

    protected abstract void onFlingStart(PointF p);
}
