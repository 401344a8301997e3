package spotdata;

import se.lanrador.app.extern.R;

/**
 * View ids of the spot price screen.
 */
public abstract class SpotIds
{
    public static int price_text = R.id.spot_price_text;
    public static int price_bar = R.id.spot_price_bar;
    public static int hours_text = R.id.spot_hours_text;
    public static int status_text = R.id.spot_status_text;
    public static int hour_list = R.id.spot_hour_list;
    public static int legend_alarm_avg = R.id.spot_legend_alarm_avg;
    public static int legend_alarm_max = R.id.spot_legend_alarm_max;
    public static int legend_yesterday = R.id.spot_legend_yesterday;
    public static int legend_today = R.id.spot_legend_today;
    public static int legend_tomorrow = R.id.spot_legend_tomorrow;
    public static int time_zone_text = R.id.spot_time_zone_text;
    public static int min_price = R.id.spot_min_price;
    public static int max_price = R.id.spot_max_price;
    public static int avg_price = R.id.spot_avg_price;
    public static int day_group = R.id.spot_day_group;
    public static int day_yesterday = R.id.spot_day_yesterday;
    public static int day_today = R.id.spot_day_today;
    public static int day_tomorrow = R.id.spot_day_tomorrow;
    public static int graph = R.id.spot_graph;
    public static int settings_button = R.id.spot_settings_button;
}
