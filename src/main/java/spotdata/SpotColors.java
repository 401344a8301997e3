package spotdata;

import se.lanrador.app.extern.R;

/**
 * Colors of the spot price screen.
 */
public abstract class SpotColors
{
    public static int current_hour_background = R.color.spot_current_hour_background;
    public static int hour_background = R.color.spot_hour_background;
    public static int current_hour_text = R.color.spot_current_hour_text;
    public static int hour_text = R.color.spot_hour_text;
    public static int price_above_average = R.color.spot_price_above_average;
    public static int price_below_average = R.color.spot_price_below_average;
    public static int alarm_avg = R.color.spot_alarm_avg;
    public static int alarm_max = R.color.spot_alarm_max;
    public static int yesterday = R.color.spot_yesterday;
    public static int today = R.color.spot_today;
    public static int tomorrow = R.color.spot_tomorrow;
}
