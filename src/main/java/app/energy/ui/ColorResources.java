/*
 * Holds color resource IDs as static fields. The chart fragment picks positive, neutral or
 * negative for its status text, and the summary fragment uses the light text color on its dark
 * background.
 */
package app.energy.ui;

public abstract class ColorResources {

    public static int colorTextDark = 2131099814;
    public static int colorNegative = 2131099804;
    public static int colorDivider = 2131099787;
    public static int colorPositive = 2131099806;
    public static int colorNeutral = 2131099805;
    public static int colorSecondaryText = 2131099786;
    public static int colorTextLight = 2131099812;
    public static int colorSurface = 2131099782;
    public static int colorOutline = 2131099783;
    public static int colorHighlight = 2131099788;
    public static int colorBackground = 2131099784;
}
