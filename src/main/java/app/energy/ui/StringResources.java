/*
 * String resource IDs for labels and format strings, passed to getString. The format entries
 * receive the plugin title, facility address, month name, a decimal total or a whole-number
 * percent.
 */
package app.energy.ui;

public abstract class StringResources {
    public static int noDataMessage = 2131886448;
    public static int buttonLabel = 2131886449;
    public static int deficitFormat = 2131886456;
    public static int balancedLabel = 2131886457;
    public static int surplusFormat = 2131886458;
    public static int dateLabelFormat = 2131886459;
    public static int totalLabelFormat = 2131886454;
    public static int statusFormat = 2131886455;
    public static int subtitle = 2131886445;
    public static int dialogTitle = 2131887174;
    public static int unknownLabel = 2131886441;
    public static int sumFormat = 2131886460;
    public static int errorText = 2131886462;
    public static int heading = 2131886444;
    public static int hint = 2131886446;
}
