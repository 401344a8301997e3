/*
 * Drawable resource IDs for the chart image targets and the summary background.
 */
package app.energy.ui;

public abstract class DrawableResources {
    public static int barChartIcon = 2131230988;
    public static int lineChartIcon = 2131231014;
    public static int darkBackground = 2131230888;
}
