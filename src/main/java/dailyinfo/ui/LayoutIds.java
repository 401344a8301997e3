/*
 * Layout resource ids for the fragment and its spinner rows.
 */
package dailyinfo.ui;

public abstract class LayoutIds
{
    public static int dropDownItemLayout = 2131558458;
    public static int spinnerItemLayout = 2131558459;
    public static int fragmentLayout = 2131558460;
}
