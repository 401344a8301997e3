/*
 * Reads the energy and weather API settings from a JSON params string, then lazily builds the
 * settings object and the DataManager that its pages share. setParams clears every parsed value
 * and the cached DataManager before parsing. As a result, the next getDataManager call builds a
 * new manager from the new values. The settings object is created and loaded once per plugin
 * instance and is handed to each DataManager built here. Steps 2 to 4 map to dedicated fragments,
 * and any other step goes to the superclass.
 */
package se.evrivik.lib.energy_usage;

import android.net.Uri;
import android.text.TextUtils;

import app.datafeed.DataManager;
import app.datafeed.DataTaskFactory;
import app.datafeed.FakeDataTaskFactory;
import app.energy.ui.EnergyUsageChartFragment;
import app.energy.ui.EnergyUsageMainFragment;
import app.energy.ui.EnergyUsageSettings;
import app.energy.ui.EnergyUsageSummaryFragment;
import app.energy.ui.SettingsFragment;
import app.energy.ui.UsageChartFragment;
import app.launch.PluginInfo;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

public class EnergyUsagePlugin extends InternalPlugin {

    private String apiUri;
    private String apiKey;
    private String targetSystem;
    private boolean fakeData;
    private String weatherApiUri;
    private String weatherApiKey;

    private EnergyUsageSettings settings;
    private DataManager dataManager;

    public EnergyUsagePlugin(JSONObject json, Uri rootUri) throws JSONException {
        super(json, rootUri);
    }

    @Override
    public void setParams(String params) {

        super.setParams(params);

        // Dropping the cached manager makes getDataManager rebuild it from the values parsed
        // below. The settings object is kept as it is.
        dataManager = null;

        apiUri = null;
        apiKey = null;
        targetSystem = null;
        fakeData = false;
        weatherApiUri = null;
        weatherApiKey = null;

        // Empty params leave every value at the reset defaults above. Malformed JSON fails when
        // the object is built, so it is logged and all values stay reset as well.
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject json = new JSONObject(params);
                // The current null is passed as the fallback, so a missing key leaves the field
                // null rather than setting it to an empty string.
                apiUri = json.optString("energy_api_uri", apiUri);
                apiKey = json.optString("energy_api_key", apiKey);
                targetSystem = json.optString("energy_target_system", targetSystem);
                // Any nonzero integer turns fake data on: 1 or -1 enable it, while 0 or a missing
                // key leave it off.
                fakeData = (0 != json.optInt("energy_fake_data", 0));
                weatherApiUri = json.optString("weather_api_uri", weatherApiUri);
                weatherApiKey = json.optString("weather_api_key", weatherApiKey);
            }
        } catch (JSONException e) {
            Logger2.severe("Could not parse JSON params for plugin: " + getPluginName(), e);
        }
    }

    public String getAuthPluginGuid() {
        // The server manager is asked for an auth plugin tied to this plugin. A null result is
        // logged and passed on to the data task factory.
        final PluginInfo authPlugin = MfrApplication.getInstance().getServerManager().findAuthPlugin(AuthPlugin.class, this);
        if (authPlugin != null) {
            return authPlugin.getGuid();
        } else {
            Logger2.warn("No auth plugin configured for EnergyUsagePlugin: " + getPluginName());
            return null;
        }
    }

    @Override
    public BasePluginFragment getPage() {
        return new UsageChartFragment();
    }

    /**
     * Created and loaded at most once, then reused by every caller and by getDataManager.
     */
    public EnergyUsageSettings getOrCreateSettings() {
        if (settings == null) {
            final MfrApplication app = MfrApplication.getInstance();
            settings = new EnergyUsageSettings(app);
            settings.loadAll(app);
        }
        return settings;
    }

    public DataManager getDataManager() {
        if (dataManager == null) {
            // The factory type, URI, key, target system and auth GUID are all captured on the
            // first call. Later param changes only take effect after setParams clears the cache.
            final DataTaskFactory dataTaskFactory = fakeData ?
                    new FakeDataTaskFactory(apiUri, apiKey, targetSystem, getAuthPluginGuid()) :
                    new DataTaskFactory(apiUri, apiKey, targetSystem, getAuthPluginGuid());
            dataManager = new DataManager(dataTaskFactory, getOrCreateSettings());
        }
        return dataManager;
    }

    public String getWeatherApiKey() {
        return this.weatherApiKey;
    }

    /**
     * Returns true when fake data is on or any of the three energy values is null or empty. For
     * example, a params string with no energy_api_key returns true.
     */
    public boolean isFakeOrIncomplete() {
        return fakeData || TextUtils.isEmpty(apiUri) || TextUtils.isEmpty(apiKey)
                || TextUtils.isEmpty(targetSystem);
    }

    @Override
    public PermissionFragmentBase getSettingsFragment() {
        return new SettingsFragment();
    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public BasePluginFragment getPageForStep(int step) {
        // Steps outside 2 to 4, for example 1 or 5, fall through to the superclass.
        switch (step) {
            case 2:
                return new EnergyUsageSummaryFragment();
            case 3:
                return new EnergyUsageMainFragment();
            case 4:
                return new EnergyUsageChartFragment();
            default:
                return super.getPageForStep(step);
        }
    }
}
