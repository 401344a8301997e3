/*
 * Stand-in for the chart library's annotation style (the library is served by no registry), built by
 * chart/style/ThemeChartStyle from the theme's annotation colours.
 */
package com.ixvevio.charting.visuals.annotations;

public class h_2 implements r_2
{
    public final int foregroundColor;
    public final float strokeWidth;
    public final int accentColor;
    public final int gestureThreshold;

    public h_2(int foregroundColor, float strokeWidth, int accentColor, int gestureThreshold)
    {
        this.foregroundColor = foregroundColor;
        this.strokeWidth = strokeWidth;
        this.accentColor = accentColor;
        this.gestureThreshold = gestureThreshold;
    }
}
