/*
 * Immutable rectangle of doubles that caches its midpoint and tests whether points or rectangles
 * lie inside it or overlap it.
 */
package app.geometry;

public class RectD {
    public final double left, top, right, bottom;
    public final double centerX, centerY;

    /**
     * Arguments run left, right, top, bottom, which is not the field order.
     */
    public RectD(double left, double right, double top, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.centerX = 0.5 * (left + right);
        this.centerY = 0.5 * (top + bottom);
    }

    public boolean contains(double x, double y) {
        return (left <= x && x <= right && top <= y && y <= bottom);
    }

    public boolean containsRect(RectD rect) {
        return (rect.left >= left && rect.right <= right
                && rect.top >= top && rect.bottom <= bottom);
    }

    public boolean containsPoint(PointD point) {
        return contains(point.x, point.y);
    }

    /**
     * Bounds are strict, so rectangles that only share an edge do not intersect, while the
     * contains checks count edges as inside.
     */
    public boolean intersects(double left, double right, double top, double bottom) {
        return (left < this.right && this.left < right
                && top < this.bottom && this.top < bottom);
    }

    public boolean intersectsRect(RectD rect) {
        return intersects(rect.left, rect.right, rect.top, rect.bottom);
    }
}
