package spotdata;

import se.lanrador.app.extern.R;

/**
 * String resources of the spot price screen.
 */
public abstract class SpotStrings
{
    public static int default_region = R.string.spot_default_region;
    public static int hour_range_format = R.string.spot_hour_range_format;
    public static int price_format = R.string.spot_price_format;
    public static int time_format = R.string.spot_time_format;
    public static int utc_label = R.string.spot_utc_label;
    public static int time_zone_format = R.string.spot_time_zone_format;
    public static int loading_prices = R.string.spot_loading_prices;
    public static int no_prices = R.string.spot_no_prices;
    public static int price_url_format = R.string.spot_price_url_format;
}
