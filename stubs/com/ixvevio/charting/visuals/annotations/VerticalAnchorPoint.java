/*
 * Stand-in for the chart library's annotation setting (the library is served by no registry).
 * Which point of an annotation sits at its Y1.
 */
package com.ixvevio.charting.visuals.annotations;

public enum VerticalAnchorPoint
{
    Top, Center, Bottom
}
