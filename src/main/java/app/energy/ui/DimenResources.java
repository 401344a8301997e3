/*
 * Holds dimension resource IDs. setupGraphs reads the graph height and the six padding and margin
 * values to shape the chart's graph container.
 */
package app.energy.ui;

public abstract class DimenResources {
    public static int dimenTiny = 2131165376;
    public static int dimenSmall = 2131165372;
    public static int dimenMedium = 2131165373;
    public static int dimenLarge = 2131165374;
    public static int dimenXLarge = 2131165375;
    public static int dimenIconSize = 2131165382;
    public static int dimenPaddingTop = 2131165399;
    public static int dimenPaddingBottom = 2131166319;
    public static int dimenPaddingStart = 2131165402;
    public static int dimenPaddingEnd = 2131166320;
    public static int dimenMarginTop = 2131166322;
    public static int dimenMarginBottom = 2131166321;
    public static int dimenGraphHeight = 2131165398;
    /**
     * Unlike the other fields, this ID comes from another package's generated R class rather than
     * a literal.
     */
    public static int dimenAnnotationWidth = se.lanrador.app.extern.R.dimen.power_energy_dimenAnnotationWidth;
}
