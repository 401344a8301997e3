/*
 * A plugin configured from a JSON params string. setParams resets every field and parses the known
 * keys, then appends "v2" to the API URI. If any energy setting changed and a DongleManager
 * already exists, it is refreshed. Backend headers, meter helper, usage monitor, auth plugin,
 * settings and dongle manager are built lazily on first get and cached. setParams clears the
 * backend, meter helper, usage monitor and settings so they rebuild from the new values, while the
 * auth plugin and dongle manager are kept. createFragment maps ids 2 to 15 to this plugin's
 * fragments.
 */
package se.evrivik.lib.power_usage;

import dongle.DongleManager;
import dongle.DongleType;
import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

public class PowerUsagePlugin extends InternalPlugin {

	private String			apiUri;
	private String			apiBackend;
	private String 			defaultDongle;
	private DongleType 	defaultDongleType;
	private String			energyApiKey;
	private String			energyApiUri;
	private String			energyTargetSystem;
	private boolean			energyFakeData;
	private PowerUsageSetting api;
	/**
	 * Holds the strings of the "helpers" array. Each setParams installs a new list, so a reference
	 * returned earlier keeps the old contents.
	 */
	private ArrayList helpers;
	/**
	 * Created once and cleared in place, so a map returned earlier by getInfoUris sees the new
	 * entries.
	 */
	private Map	infoUris;
	private PowerUsageRequestHeaders backend;
	private AuthPlugin	authPlugin;
	private DongleManager changeListener;
	private	AlarmClient		meterHelper;
	private PowerUsageMonitor 	usageProvider;
	private String usageHelp;

	public PowerUsagePlugin(JSONObject pluginObj, Uri repoUri) throws JSONException {
		super(pluginObj, repoUri);
	}

	/**
	 * Matches "yggio" anywhere in the backend name, in any case; a true result selects
	 * DsmrPowerSource in getUsageProvider.
	 */
	private boolean isYggio() {
		return apiBackend != null && apiBackend.toLowerCase().contains("yggio");
	}

	@Override
	public void setParams(String params) {
		super.setParams(params);

		// Resetting apiUri before parsing keeps "v2" from being appended again to a URI that
		// already has it.
		apiUri				= null;
		apiBackend 			= null;
		backend				= null;
		meterHelper			= null;
		usageProvider		= null;
		api					= null;
		defaultDongle		= null;
		defaultDongleType	= DongleType.Smartgateways_P1;
		helpers 			= new ArrayList();

		if (infoUris	== null)
			infoUris	= new EnumMap(InfoType.class);

		infoUris.clear();

		// The previous energy values are kept so the change check at the end can compare old and
		// new.
		boolean	hadEnergyFakeData	= energyFakeData;

		energyFakeData	= false;

		String	hadEnergyApi	= energyApiKey;
		String	hadTarget		= energyTargetSystem;
		String	hadUri			= energyApiUri;

		MfrApplication context	= MfrApplication.getInstance();

		energyApiKey		= null;
		energyTargetSystem 	= null;
		energyApiUri		= null;
		usageHelp			= context.getString(PowerUsageStrings.usageHelpDefault);

		if (!TextUtils.isEmpty(params)) {
			try {
				JSONObject onj	= new JSONObject(params);

				// A missing key leaves the value at its reset default: null, or Smartgateways_P1
				// for the dongle type.
				apiUri				= onj.optString("api_uri", 		apiUri);
				apiBackend			= onj.optString("api_backend", 	apiBackend);
				defaultDongle		= onj.optString("default_dongle", 	defaultDongle);
				defaultDongleType	= DongleType.fromName(onj.optString("default_dongle_type", 	defaultDongleType.name()));
				energyApiUri		= onj.optString("energy_api_uri", 	energyApiUri);
				energyApiKey		= onj.optString("energy_api_key", 	energyApiKey);
				energyTargetSystem	= onj.optString("energy_target_system", 	energyTargetSystem);
				// Any nonzero integer turns fake data on; a missing key gives 0, which means off.
				energyFakeData		= 0 != onj.optInt("energy_fake_data", 	0);

				JSONArray array	= onj.optJSONArray("helpers");

				if (array != null) {
					for (int i = 0; i < array.length(); ++i)
						helpers.add(array.getString(i));
				}

				array	= onj.optJSONArray("info");

				if (array != null) {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject	parent	= array.getJSONObject(i);

						// getString throws when "name" or "uri" is missing. The catch then stops
						// parsing, so later info entries and usage_help keep their defaults, while
						// fields already parsed are kept.
						String	name 		= parent.getString("name");
						InfoType infoType 	= InfoType.fromName(name);

						// Unknown names are logged and skipped. A repeated name overwrites the
						// earlier URI.
						if (infoType == InfoType.UNKNOWN) {
							Logger2.warn(String.format(Locale.US,
							                        "Unknown info type: %s", name));
						} else {
							String uri	= parent.getString("uri");

							infoUris.put(infoType, uri);
						}
					}
				}

				usageHelp			= onj.optString("usage_help", 		usageHelp);
			} catch (Exception ex) {
				Logger2.warnException("Plugin " + getName() + " could not parse parameters", ex);
			}
		}

		try {
			// Appends a path segment, e.g. a path of /api becomes /api/v2. If parsing fails, the
			// error is logged and apiUri keeps its unappended value.
			apiUri	= Uri.parse(apiUri).buildUpon().appendPath("v2").toString();
		} catch (Exception ex) {
			Logger2.error("Error appending proxy version " +
					"to API URI: " + apiUri, ex);
		}

		if (!Boolean.valueOf(hadEnergyFakeData).equals(energyFakeData) ||
		    !Objects.equals(hadEnergyApi, energyApiKey) ||
		    !Objects.equals(hadTarget, energyTargetSystem) ||
		    !Objects.equals(hadUri, energyApiUri)) {
			// Only notifies when getChangeListener has already created a manager; otherwise the
			// change goes unreported.
			if (changeListener != null)
				changeListener.refresh(this);
		}
	}

	/**
	 * Stays null until getBackend can build a backend, and is then created once and reused.
	 */
	public AlarmClient getMeterHelper() {
		PowerUsageRequestHeaders backend	= getBackend();

		if ((meterHelper == null) && (backend != null))
			meterHelper	= new AlarmClient(backend, this);

		return meterHelper;
	}

	/**
	 * Needs apiUri, apiBackend and an auth plugin. While any is missing it returns null and tries
	 * again on the next call.
	 */
	public PowerUsageRequestHeaders getBackend() {
		PluginInfo	apiPlugin	= getAuthPlugin();

		if (backend == null) {
			if ((apiUri != null) && (apiBackend != null) && (apiPlugin != null))
				backend	= new PowerUsageRequestHeaders(apiUri, apiBackend, apiPlugin.getGuid());
		}

		return backend;
	}

	@Override
	public BasePluginFragment createMainFragment() {
		return new PowerUsageSceneFragment();
	}

	/**
	 * Only a successful lookup is cached. A miss logs a warning and searches again on every call.
	 */
	public AuthPlugin getAuthPlugin() {
		if (authPlugin == null) {
			MfrApplication	context		= MfrApplication.getInstance();
			AuthPlugin pluginInfo		= context.getServerManager().findAuthPlugin(AuthPlugin.class,
			                                                       this);

			if (pluginInfo != null)
				authPlugin	= pluginInfo;
			else
				Logger2.warn("No auth plugin configured for PowerUsagePlugin: " + getName());
		}

		return authPlugin;
	}

	/**
	 * The implementation is chosen by isYggio at first call and cached until setParams clears it.
	 */
	public PowerUsageMonitor getUsageProvider() {
		if (usageProvider == null) {
			PowerUsageRequestHeaders backend	= getBackend();
			PowerUsageSetting	   setting		= getApi();

			if (isYggio())
				usageProvider	= new DsmrPowerSource(backend, setting);
			else
				usageProvider	= new MqttPowerSource(backend, setting);
		}

		return usageProvider;
	}

	public String getDefaultDongle() {
		return defaultDongle;
	}

	public DongleType getDefaultDongleType() {
		return defaultDongleType;
	}

	public String getEnergyApiKey() {
		return energyApiKey;
	}

	public String getEnergyApiUri() {
		return energyApiUri;
	}

	public String getEnergyTargetSystem() {
		return energyTargetSystem;
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	public DongleManager getChangeListener() {
		if (changeListener == null)
			changeListener	= new DongleManager(this);

		return changeListener;
	}

	public ArrayList getHelpers() {
		return helpers;
	}

	public Map getInfoUris() {
		return infoUris;
	}

	public PowerUsageSetting getApi() {
		if (api == null) {
			MfrApplication context	= MfrApplication.getInstance();

			// The setting instance is selected by defaultDongle, so it must be read after
			// setParams has parsed that value.
			api	= PowerUsageSetting.getInstance(defaultDongle);
			api.init(context);
		}

		return api;
	}

	@Override
	public PowerUsageSettingsFragment createSettingsFragment() {
		return new PowerUsageSettingsFragment();
	}

	public String getUsageHelp() {
		return usageHelp;
	}

	/**
	 * True when fake data is on, or when the energy URI, key or target system is null or empty.
	 */
	public boolean isFakeOrUnconfigured() {
		return energyFakeData || TextUtils.isEmpty(getEnergyApiUri()) ||
		                          TextUtils.isEmpty(getEnergyApiKey()) ||
		                          TextUtils.isEmpty(getEnergyTargetSystem());
	}

	public enum InfoType {
		TOTAL_POWER_METER,
		PHASE_LOAD,
		HISTORY,
		WIZARD,
		SETTINGS_FACILITY,
		SETTINGS_POWER_THRESHOLD,
		UNKNOWN;

		/**
		 * Case-insensitive match on the constant name, e.g. "phase_load" gives PHASE_LOAD. A name
		 * with no match returns UNKNOWN.
		 */
		public static InfoType fromName(String name) {
			for(InfoType value: values()) {
				if(value.name().equalsIgnoreCase(name))
					return value;
			}

			return UNKNOWN;
		}
	}

	/**
	 * Ids 2 to 15 each create a new fragment of this plugin; any other id falls through to the
	 * superclass.
	 */
	@Override
	public BasePluginFragment createFragment(int pluginId) {
		if (pluginId == 2)
			return new PowerUsageTotalPowerMeterFragment();
		if (pluginId == 3)
			return new PhaseScaleFragment();
		if (pluginId == 4)
			return new PowerUsageHistoryFragment();
		if (pluginId == 5)
			return new TotalPowerHistoryFragment ();
		if (pluginId == 6)
			return new PowerUsageChartFragment();
		if (pluginId == 7)
			return new PhaseHistoryFragment();
		if (pluginId == 8)
			return new PowerUsageWebAppFragment();
		if (pluginId == 9)
			return new PowerUsageHelperFragment();
		if (pluginId == 10)
			return new PowerUsageFacilitySettingsFragment();
		if (pluginId == 11)
			return new DongleHotspotFragment ();
		if (pluginId == 12)
			return new WifiSelectionFragment ();
		if (pluginId == 13)
			return new SetupDongleWizardStep3Fragment();
		if (pluginId == 14)
			return new PowerUsageListFragment();
		if (pluginId == 15)
			return new PowerUsageFragment();

		return super.createFragment(pluginId);
	}
}
