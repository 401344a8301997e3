package app.coordinates;

/**
 * The two coordinate systems a CoordinateProvider can report: Cartesian and Polar.
 */
public enum CoordinateSystem {
    Cartesian,
    Polar
}
