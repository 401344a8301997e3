/*
 * Stand-in for the chart library's view-container contract (the library is served by no registry),
 * written from app/ui/layout/Managed{Linear,Frame}Layout and ManagedViewGroup, which implement it.
 */
package app.view;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import view.ViewProvider;

public interface ViewContainer extends ViewProvider
{
    void addChild(View view);

    void addChildWithParams(View view, ViewGroup.LayoutParams params);

    void removeChild(View view);

    void clear();

    boolean containsPoint(float x, float y);

    /** Translates {@code point} from this container's coordinates to {@code target}'s. */
    boolean translatePoint(PointF point, ViewProvider target);
}
