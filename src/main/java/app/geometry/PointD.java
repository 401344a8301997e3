/*
 * Immutable pair of double coordinates; it is abstract, so only subclasses are created.
 */
package app.geometry;

public abstract class PointD {
    public final double x, y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
