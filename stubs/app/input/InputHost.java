/*
 * Stand-in for the chart library's input host (the library is served by no registry).
 * Written from app/chart3/ChartSurfaceBase, which implements it.
 */
package app.input;

import android.graphics.PointF;

import view.ViewProvider;

public interface InputHost
{
    void addEventHandler(InputHandler handler);

    void removeEventHandler(InputHandler handler);

    /** True when the point, in this view's coordinates, lies inside it. */
    boolean hitTest(float x, float y);

    /** Translates {@code location} from {@code origin}'s coordinates to this view's; true when inside. */
    boolean onTouchAt(PointF location, ViewProvider origin);
}
