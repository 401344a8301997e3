/*
 * String resource ids that the fragment uses for empty-state texts, toast messages and the format
 * patterns passed to getString together with the temperature, humidity and description values.
 */
package dailyinfo.ui;

public abstract class StringIds
{
    public static int humidityFormat = 2131886282;
    public static int humidityEmptyText = 2131886284;
    public static int weatherUnavailableMessage = 2131886291;
    public static int locationAddedMessage = 2131886289;
    public static int noLocationsMessage = 2131886288;
    public static int timeEmptyText = 2131886280;
    public static int descriptionEmptyText = 2131886281;
    public static int descriptionFormat = 2131886277;
    public static int temperatureEmptyText = 2131886287;
    public static int temperatureFormat = 2131886285;
    public static int noDescriptionMessage = 2131886278;
    public static int emptyDataText = 2131886276;
}
