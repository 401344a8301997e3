package weather;

import se.lanrador.app.extern.R;

/**
 * Resources of the weather service.
 */
public abstract class WeatherResources {
    /**
     * Base address of the point forecast service (a setting: string resource weather_base_url).
     */
    public static int baseUrl = R.string.weather_base_url;
}
