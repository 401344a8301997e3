package app.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import view.ViewProvider;

public abstract class ViewUtils {
    /**
     * Sets {@code bounds} to the location of {@code view} relative to the specified view and returns
     * {@code true}.
     */
    public static boolean getBoundsRelativeTo(View view, ViewProvider parent, RectF bounds) {
        return getBoundsRelativeTo(view, parent.getView(), bounds);
    }


    /**
     * Sets {@code bounds} to the location of {@code view} relative to the specified view and returns
     * {@code true}.
     */
    public static boolean getBoundsRelativeTo(View view, View parent, RectF bounds) {
        final int[] tmpLoc = new int[2];

        view.getLocationInWindow(tmpLoc);

        final int targetViewAbsX = tmpLoc[0];
        final int targetViewAbsY = tmpLoc[1];

        parent.getLocationInWindow(tmpLoc);

        final int targetViewRelX = targetViewAbsX - tmpLoc[0];
        final int targetViewRelY = targetViewAbsY - tmpLoc[1];

        bounds.set(
                targetViewRelX, targetViewRelY,
                targetViewRelX + view.getWidth(), targetViewRelY + view.getHeight());

        return true;
    }

    /**
     * Returns {@code true} if {@code (x,y)} is inside {@code v} given a local coordinates.
     */
    public static boolean containsPoint(View v, float x, float y) {
        return x >= 0 && x < v.getWidth() && y >= 0 && y < v.getHeight();
    }

    /**
     * Returns {@code true} if {@code (x,y)} is inside {@code v} given a local coordinates of {@code parent}.
     */
    public static boolean containsPointRelativeTo(View v, float x, float y, ViewProvider parent) {
        return containsPointRelativeTo(v, x, y, parent.getView());
    }

    /**
     * Returns {@code true} if {@code (x,y)} is inside {@code v} given a local coordinates of {@code parent}.
     */
    public static boolean containsPointRelativeTo(View v, float x, float y, View parent) {
        final int[] tmpLoc = new int[2];

        parent.getLocationInWindow(tmpLoc);

        final float absX = x + tmpLoc[0];
        final float absY = y + tmpLoc[1];

        v.getLocationInWindow(tmpLoc);

        final int absLeft = tmpLoc[0];
        final int absTop = tmpLoc[1];
        final int absRight = absLeft + v.getWidth();
        final int absBottom = absTop + v.getHeight();

        return absX >= absLeft && absX < absRight && absY >= absTop && absY < absBottom;
    }

    /**
     * Converts point in {@code v} local coordinates to {@code parent} local coordinates.
     *
     * {@code point} is both an input and an output argument.
     *
     * @return always {@code true}
     */
    public static boolean toLocalPoint(View v, PointF point, ViewProvider parent) {
        return toLocalPoint(v, point, parent.getView());
    }

    /**
     * Converts point in {@code v} local coordinates to {@code parent} local coordinates.
     *
     * {@code point} is both an input and an output argument.
     *
     * @return always {@code true}
     */
    public static boolean toLocalPoint(View v, PointF point, View parent) {
        final int[] tmpLoc = new int[2];

        v.getLocationInWindow(tmpLoc);

        point.x += (float) tmpLoc[0];
        point.y += (float) tmpLoc[1];

        parent.getLocationInWindow(tmpLoc);

        point.x -= (float) tmpLoc[0];
        point.y -= (float) tmpLoc[1];

        return true;
    }
}
