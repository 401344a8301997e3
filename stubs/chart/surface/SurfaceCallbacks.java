/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: what a surface tells its modifiers.
 */
package chart.surface;

import app.common.ValueHolder;
import chart.gestures.GestureEvent;

public interface SurfaceCallbacks
{
    boolean isVisible();

    boolean isEnabled();

    void onDataChanged();

    void onInvalidate();

    void refreshXAxes();

    void refreshYAxes();

    void onModifierEvent(ValueHolder value);

    void onGestureEvent(GestureEvent evt);
}
