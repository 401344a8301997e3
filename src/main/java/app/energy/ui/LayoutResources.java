/*
 * Layout resource IDs, each inflated by a fragment's onCreateView for the chart, main, settings
 * and summary screens.
 */
package app.energy.ui;

public abstract class LayoutResources
{
   public static int chartLayout = 2131558510;
    public static int listItemLayout = 2131558507;
    public static int mainLayout = 2131558508;
    public static int rowLayout = 2131558511;
    public static int settingsLayout = 2131558509;
    public static int summaryLayout = 2131558513;
}
