/*
 * Exposes a CoordinateSystem; CoordinateTracker in this package implements it.
 */
package app.coordinates;

public interface CoordinateProvider {
    CoordinateSystem getCoordinateSystem();
}
