/*
 * Stand-in for the chart library's annotation setting (the library is served by no registry).
 * Coordinate mode of an annotation: data values on its axes (Absolute) or fractions 0 to 1 of the series area (Relative).
 */
package com.ixvevio.charting.visuals.annotations;

public enum c_2
{
    Absolute, Relative
}
