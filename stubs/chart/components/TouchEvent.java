/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a touch on the surface handed to its modifiers.
 */
package chart.components;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.util.ViewUtils;
import view.ViewProvider;

public class TouchEvent
{
    /** The motion event, in the coordinates of {@link #source}. */
    public MotionEvent motionEvent;

    /** Set by a modifier that handled the touch. */
    public boolean handled;

    /** The view the motion event's coordinates are relative to. */
    public ViewProvider source;

    public TouchEvent(MotionEvent motionEvent, ViewProvider source)
    {
        this.motionEvent = motionEvent;
        this.source = source;
    }

    /**
     * Sets {@code point} to the touch location in the coordinates of {@code target}; returns true when
     * the point lies inside it.
     */
    public boolean applyTo(PointF point, ViewProvider target)
    {
        point.set(motionEvent.getX(), motionEvent.getY());
        return ViewUtils.toLocalPoint(source.getView(), point, target);
    }
}
