/*
 * View ids the fragment looks up with findViewById in its inflated layout and spinner rows,
 * covering the tile container, icons, footer, date, weather, description and selector views.
 */
package dailyinfo.ui;

public abstract class ViewIds
{
    public static int temperatureText = 2131362048;
    public static int humidityText = 2131362047;
    public static int subtitleTextView = 2131362046;
    public static int titleTextView = 2131362045;
    public static int itemTextView = 2131362160;
    public static int dateText = 2131362266;
    public static int primaryTileContainer = 2131362510;
    public static int selectorSpinner = 2131362155;
    public static int secondaryIcon = 2131362507;
    public static int dateContainer = 2131362267;
    public static int primaryIcon = 2131362511;
    public static int extraView = 2131362513;
}
