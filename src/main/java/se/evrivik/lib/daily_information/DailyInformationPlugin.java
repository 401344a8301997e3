package se.evrivik.lib.daily_information;

import android.net.Uri;
import android.text.TextUtils;

import logging.Logger2;
import data.dailyinfo.EnergyDataRepository;
import data.dailyinfo.WeatherDataRepository;
import dailyinfo.ui.DailyInformationFragment;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

/**
 * The daily_information plugin.
 */
public class DailyInformationPlugin extends InternalPlugin
{
	private static final String PARAM_ENERGY_API_KEY	= "energy_api_key";
	private static final String PARAM_ENERGY_API_URI	= "energy_api_uri";
	private static final String PARAM_ENERGY_FAKE_DATA	= "energy_fake_data";
	private static final String PARAM_WEATHER_FAKE_DATA	= "weather_fake_data";
	private static final String PARAM_WEATHER_API_KEY = "weather_api_key";
	private static final String PARAM_WEATHER_URI = "weather_uri";
	private static final String PARAM_ENERGY_TARGET_SYSTEM	= "energy_target_system";
	private AuthPlugin authPlugin;
	private String energyApiKey;
	private String energyApiUri;
	private EnergyDataRepository energyHandler;
	private String energyTargetSystem;
	private boolean energyFakeData;
	private String weatherApiKey;
	private String weatherUri;
	private boolean weatherFakeData;

	private WeatherDataRepository weatherHandler;

	//region Constructor
	/**
	 * Class constructor.
	 */
	public DailyInformationPlugin(JSONObject json, Uri rootUri) throws JSONException
	{
		super(json, rootUri);
	}
	//endregion

	//region Methods
	/**
	 * Set the plugin parameters.
	 * @param params JSON string of parameters.
	 */
	@Override
	public void setParams(String params)
	{
		super.setParams(params);

		//region Clear all plugin params before (re-)loading
		final String oldWeatherApiUri = this.weatherUri;
		this.weatherUri = null;
		final String oldWeatherApiKey = this.weatherApiKey;
		this.weatherApiKey = null;
		final boolean oldWeatherFakeData = this.weatherFakeData;
		this.weatherFakeData = false;
		final String oldEnergyApiUri = this.energyApiUri;
		this.energyApiUri = null;
		final String oldEnergyApiKey = this.energyApiKey;
		this.energyApiKey = null;
		final String oldEnergyTargetSystem = this.energyTargetSystem;
		this.energyTargetSystem = null;
		final boolean oldEnergyFakeData = this.energyFakeData;
		this.energyFakeData = false;
		//endregion

		try
		{
			//region Apply new params
			if(!TextUtils.isEmpty(params))
			{
				final JSONObject json = new JSONObject(params);
				//region Weather settings
				this.weatherUri = json.optString(PARAM_WEATHER_URI, this.weatherUri);
				this.weatherApiKey = json.optString(PARAM_WEATHER_API_KEY, this.weatherApiKey);
				this.weatherFakeData = json.optInt(PARAM_WEATHER_FAKE_DATA, 0) != 0;
				//endregion
				//region Energy settings
				this.energyApiUri = json.optString(PARAM_ENERGY_API_URI, this.energyApiUri);
				this.energyApiKey = json.optString(PARAM_ENERGY_API_KEY, this.energyApiKey);
				this.energyTargetSystem = json.optString(PARAM_ENERGY_TARGET_SYSTEM,
					this.energyTargetSystem);
				this.energyFakeData = json.optInt(PARAM_ENERGY_FAKE_DATA, 0) != 0;
				//endregion
			}
			//endregion
		}
		catch(JSONException e)
		{
			Logger2.warnWithException("Could not parse JSON params for plugin: " + getPluginId(), e);
		}

		boolean changed = !Objects.equals(this.energyApiUri, oldEnergyApiUri) || !Objects.equals(this.energyApiKey, oldEnergyApiKey);
		changed = changed || !Objects.equals(this.energyTargetSystem, oldEnergyTargetSystem);
		changed = changed || !Boolean.valueOf(this.energyFakeData).equals(oldEnergyFakeData);
		if(changed && this.energyHandler != null)
		{
			this.energyHandler.onSettingsChanged(this);
		}

		changed = !Objects.equals(this.weatherUri, oldWeatherApiUri) || !Objects.equals(this.weatherApiKey, oldWeatherApiKey);
		changed = changed || !Objects.equals(this.weatherFakeData, oldWeatherFakeData);
		if(changed && this.weatherHandler != null)
		{
			this.weatherHandler.onSettingsChanged(this);
		}
	}

	public AuthPlugin getAuthPlugin()
	{
		if(this.authPlugin == null)
		{
			final AuthPlugin authPlugin = MfrApplication.getInstance().getServerManager()
				.findAuthPlugin(AuthPlugin.class, this);

			if(authPlugin == null)
			{
				Logger2.warn("No auth plugin configured for DailyInformationPlugin: " + getPluginId());
			}
			else
			{
				this.authPlugin = authPlugin;
			}
		}
		return this.authPlugin;
	}

	public String getEnergyApiKey()
	{
		return this.energyApiKey;
	}

	public String getEnergyApiUri()
	{
		return this.energyApiUri;
	}

	/**
	 * Get a handler for accessing energy data.
	 * @return Energy data repository.
	 */
	public EnergyDataRepository getEnergyHandler()
	{
		if(this.energyHandler == null)
		{
			this.energyHandler = new EnergyDataRepository(this);
		}
		return this.energyHandler;
	}

	public String getEnergyTargetSystem()
	{
		return this.energyTargetSystem;
	}

	/**
	 * Create a new fragment object for the plugin.
	 * @return DailyInformationFragment.
	 */
	@Override
	public DailyInformationFragment createFragment()
	{
		return new DailyInformationFragment();
	}

	public String getWeatherApiKey()
	{
		return this.weatherApiKey;
	}

	public WeatherDataRepository getWeatherHandler()
	{
		if(this.weatherHandler == null)
		{
			this.weatherHandler = new WeatherDataRepository(this);
		}
		return this.weatherHandler;
	}

	public String getWeatherUri()
	{
		return this.weatherUri;
	}

	/**
	 * Check if weather data should be faked (fake data enabled or
	 * API key or uri missing).
	 * @return True if the weather config is incomplete.
	 */
	public boolean isWeatherConfigIncomplete()
	{
		return this.weatherFakeData || TextUtils.isEmpty(this.getWeatherApiKey()) ||
			TextUtils.isEmpty(this.getWeatherUri());
	}

	/**
	 * Check if energy data should be faked (fake data enabled or
	 * API uri, key or target system missing).
	 * @return True if the energy config is incomplete.
	 */
	public boolean isEnergyConfigIncomplete()
	{
		return this.energyFakeData || TextUtils.isEmpty(this.getEnergyApiUri()) ||
			TextUtils.isEmpty(this.getEnergyApiKey()) || TextUtils.isEmpty(this.getEnergyTargetSystem());
	}

	/**
	 * Build a fragment to display this plugin.
	 * @param fragmentResId ID for fragment container.
	 * @return The fragment to display this plugin.
	 */
	@Override
	public BasePluginFragment buildFragment(int fragmentResId)
	{
		return super.buildFragment(fragmentResId);
	}
	//endregion
}
