/*
 * Stand-in for the chart library's view-component contract (the library is served by no registry).
 * Written from app/draw/canvas/RenderSurface, its implementer.
 */
package lifecycle;

import android.graphics.PointF;

import view.ViewProvider;

public interface ViewComponent extends ViewProvider
{
    /** True when the point, in this view's coordinates, lies inside it. */
    boolean isPointInside(float x, float y);

    /** Translates {@code point} from {@code parent}'s coordinates to this view's; true when inside. */
    boolean hitTestPoint(PointF point, ViewProvider parent);
}
