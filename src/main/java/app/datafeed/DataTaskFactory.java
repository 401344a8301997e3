/*
 * Builds the four task kinds for DataManager. Energy and site-list tasks get the API URI, key,
 * target system and auth plugin id given to the constructor. Weather tasks use only their call
 * arguments, and the apiKey parameter shadows the field. The fields are protected so a subclass
 * can build its own task types from the same settings.
 */
package app.datafeed;

import java.util.Date;

public class DataTaskFactory {

    protected final String apiUri;
    protected final String apiKey;
    protected final String targetSystem;
    protected final String authPluginGuid;

    public DataTaskFactory(String apiUri, String apiKey, String targetSystem, String authPluginGuid) {
        this.apiUri = apiUri;
        this.apiKey = apiKey;
        this.targetSystem = targetSystem;
        this.authPluginGuid = authPluginGuid;
    }

    public EnergyTask createEnergyTask(String facilityId, java.util.Date fromDate, java.util.Date toDate) {
        return new EnergyTask(apiUri, apiKey, targetSystem, authPluginGuid, facilityId, fromDate, toDate);
    }

    public SiteListTask createSiteListTask() {
        return new SiteListTask(apiUri, apiKey, targetSystem, authPluginGuid);
    }

    public WeatherTask createWeatherTask(String apiKey, double latitude, double longitude) {
        return new WeatherTask(apiKey, latitude, longitude);
    }

    public WeatherRangeTask createWeatherRangeTask(String apiKey, Date fromDate, Date toDate, double latitude, double longitude) {
        return new WeatherRangeTask(apiKey, fromDate, toDate, latitude, longitude);
    }

}
