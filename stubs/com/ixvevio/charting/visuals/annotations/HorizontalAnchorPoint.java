/*
 * Stand-in for the chart library's annotation setting (the library is served by no registry).
 * Which point of an annotation sits at its X1.
 */
package com.ixvevio.charting.visuals.annotations;

public enum HorizontalAnchorPoint
{
    Left, Center, Right
}
