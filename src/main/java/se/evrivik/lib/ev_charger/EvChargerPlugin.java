/*
 * Plugin entry point for the charger feature: it parses its parameter JSON, returns the fragments
 * the host asks for, and lazily creates and caches one instance each of the enode ApiClient, the
 * error reporter and the services built on them. Most getters create their object on first call
 * from other getters and then return the cached one; getEnodeClient and getEnodeSdk sit at the
 * bottom of that chain. The user id is never stored: getUserId looks it up through the authorised
 * launch-condition plugin each time, and the client receives it as a method reference.
 */
package se.evrivik.lib.ev_charger;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.auth.AuthData;
import app.auth.AuthManager;
import app.auth.AuthPluginInfo;
import app.charging.ChargingClientSource;
import app.charging.ChargingSettings;
import app.charging.DataSource;
import app.charging.DefaultChargingRepository;
import app.charging.EnodeFacade;
import app.charging.ErrorReporter;
import app.charging.InterventionsSource;

import enode.charger.LocationModel;

import app.enode.EnodeConfigHeaderProvider;

import controllers.ChargingController;
import controllers.LinkController;
import controllers.ScheduleManager;
import controllers.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

import logging.Logger2;

/**
 * Plugin implementation for the charger functionality.
 */
public class EvChargerPlugin extends InternalPlugin {
    /**
     * Site location properties value.
     */
    public static class EnodeLocation {
        private final String name;
        private final String timezoneName;
        private final double latitude;
        private final double longitude;

        /**
         * All four keys are required, since getString and getDouble throw JSONException when one
         * is missing; setParams catches that and leaves enodeLocation null.
         */
        EnodeLocation(final JSONObject jObj) throws JSONException {
            name = jObj.getString("name");
            latitude = jObj.getDouble("latitude");
            longitude = jObj.getDouble("longitude");
            timezoneName = jObj.getString("timezoneName");
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public String getTimezoneName() {
            return timezoneName;
        }

        /**
         * Copies the site into a new LocationModel for the given user; no id is set here.
         */
        public LocationModel toEnodeLocation(String userId) {
            LocationModel enode = new LocationModel();
            enode.setUserId(userId);
            enode.setName(getName());
            enode.setLatitude(getLatitude());
            enode.setLongitude(getLongitude());
            enode.setTimezoneName(getTimezoneName());
            return enode;
        }
    }

    /**
     * Raw list of String GUIDs from plan_action_plugin_guids; null until the first setParams,
     * after which the same list is cleared and refilled.
     */
    private List planActionGuids;
    private ApiClient enodeClient;
    private EnodeFacade enodeAccount;
    private LinkController chargingManager;
    private ScheduleManager scheduleManager;
    private StatisticsManager statisticsManager;
    private ChargingController chargingController;
    private InterventionsSource userApi;
    private ErrorReporter enodeSdk;
    private ChargingClientSource schedulesApi;
    private ErrorReporter.ErrorListener dialogListener;
    private DataSource chargerService;

    /**
     * Enode configuration from the plugin parameters.
     */
    private String enodeConfig;

    /**
     * Null unless the params hold a complete enode_location object.
     */
    private EnodeLocation enodeLocation;

    public EvChargerPlugin(JSONObject jObj, Uri imageBaseUri) throws JSONException {
        super(jObj, imageBaseUri);
    }

    /**
     * Built once, against the application singleton, on first use.
     */
    private ErrorReporter.ErrorListener getDialogListener() {
        if (dialogListener == null) {
            MfrApplication app = MfrApplication.getInstance();
            dialogListener = new DialogListener(app);
        }
        return dialogListener;
    }

    /**
     * Passed to the header provider as a method reference, not a value, so reads through it see
     * later setParams changes.
     */
    private String getEnodeConfig() {
        return enodeConfig;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setParams(String params) {
        // The base class handles the params first. Every field parsed here is then reset, so
        // nothing from an earlier call survives, even for empty params.
        super.setParams(params);
        enodeConfig = null;
        if (planActionGuids == null) {
            // Clearing rather than replacing keeps the list live for holders of an earlier
            // reference from getPlanActionGuids.
            planActionGuids = new ArrayList();
        } else {
            planActionGuids.clear();
        }
        enodeLocation = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jObj = new JSONObject(params);
                // The fallback is the value just reset to null, so a missing key leaves
                // enodeConfig null.
                enodeConfig = jObj.optString("enode_config", enodeConfig);
                JSONArray jArr = jObj.optJSONArray("plan_action_plugin_guids");
                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); i++) {
                        try {
                            // A bad entry is logged and skipped; later entries are still read.
                            planActionGuids.add(jArr.getString(i));
                        } catch (JSONException e) {
                            Logger2.error("Could not get String from JSONArray!", e);
                        }
                    }
                }
                // jObj is reused for the nested object; if the key is missing or not an object,
                // enodeLocation stays null.
                jObj = jObj.optJSONObject("enode_location");
                if (jObj != null) {
                    enodeLocation = new EnodeLocation(jObj);
                }

            } catch (Exception e) {
                // Fields set before the failure are kept, e.g. a location missing latitude still
                // leaves the config and GUIDs parsed.
                String m = "Plugin " + getName() + " could not parse parameters: " + params;
                Logger2.warning(m, e);
            }
        }
    }

    /**
     * Retrieve authorization information from an authorized charging plugin that matches
     * one or more of the authorization plugins defined by this plugin properties.
     *
     * @return An instance of AuthData with the information retrieved from an authorized charging
     * plugin that matches a set of plugins referred by this plugin authorization plugin properties.
     */
    public AuthData findChargerInfo() {
        // Returns the auth data of the first launch-condition plugin, in list order, that the
        // loader reports as authorised, or null if there are none or none is authorised.
        List<AuthPluginInfo> authPlugins = getLaunchConditions();
        if (authPlugins == null || authPlugins.isEmpty()) {
            return null;
        }
        MfrApplication app = MfrApplication.getInstance();
        AuthManager plugins = app.getPluginLoader();
        for (AuthPluginInfo apInfo : authPlugins) {
            if (plugins.isAuthorized(apInfo)) {
                return plugins.getAuthData(apInfo.getPluginId());
            }

        }
        return null;
    }

    @Override
    public BasePluginFragment createFragment() {
        ChargerHostFragment fragment = new ChargerHostFragment();
        return fragment;
    }

    public EnodeFacade getEnodeAccount() {
        if (this.enodeAccount == null) {
            // Built from the shared client and error reporter, creating either one on demand.
            this.enodeAccount = EnodeFacade.create(getEnodeClient(), getEnodeSdk());
        }
        return this.enodeAccount;
    }

    public ChargingController getChargingController() {
        if (chargingController == null) {
            // getChargerSite() is evaluated once here, so the controller keeps the settings for
            // the user id current at first call; the link controller and statistics manager below
            // do the same.
            chargingController = ChargingController.create(getEnodeAccount(), getChargerSite());
        }
        return chargingController;
    }

    public ApiClient getEnodeClient() {
        if (enodeClient == null) {
            // Both the user id and the config header are passed as method references rather than
            // values.
            enodeClient = new ApiClient(this::getUserId, new EnodeConfigHeaderProvider(this::getEnodeConfig));
        }
        return enodeClient;
    }

    @Override
    public BasePluginFragment createPanel() {
        ChargingPluginFragment fragment = new ChargingPluginFragment();
        return fragment;
    }

    public String getUserId() {
        // Queries authorisation on each call, so the result becomes null whenever no
        // launch-condition plugin is authorised.
        AuthData data = findChargerInfo();
        if (data == null) {
            return null;
        }
        return data.getUserId();
    }

    public ErrorReporter getEnodeSdk() {
        if (enodeSdk == null) {
            enodeSdk = ErrorReporter.create(MfrApplication.getInstance(), getDialogListener());
        }
        return enodeSdk;
    }

    public ChargingSettings getChargerSite() {
        // Not cached: builds new settings from the current user id on every call, passing a null
        // id when no plugin is authorised.
        return ChargingSettings.forStation(getUserId());
    }

    public InterventionsSource getEnodeUserService() {
        if (userApi == null) {
            // Built once from getEnodeClient().interventions() and the shared error reporter.
            userApi = InterventionsSource.Companion.create(getEnodeClient().interventions(), getEnodeSdk());
        }
        return userApi;
    }

    public LinkController getChargingManager() {
        if (chargingManager == null) {
            chargingManager = LinkController.create(MfrApplication.getInstance().getPrefs(), getEnodeClient().links(), getEnodeAccount(), getChargerSite(), getEnodeSdk());
        }
        return chargingManager;
    }

    public EnodeLocation getEnodeLocation() {
        return enodeLocation;
    }

    public ChargingClientSource getSchedulesApi() {
        if (schedulesApi == null) {
            schedulesApi = ChargingClientSource.create(getEnodeClient(), getEnodeSdk());
        }
        return schedulesApi;
    }

    public ScheduleManager getScheduleManager() {
        if (scheduleManager == null) {
            scheduleManager = ScheduleManager.create(getSchedulesApi());
        }
        return scheduleManager;
    }

    /**
     * The live list, not a copy; null before the first setParams.
     */
    public List getPlanActionGuids() {
        return planActionGuids;
    }

    public DataSource getEnodeChargers() {
        if (chargerService == null) {
            chargerService = new DefaultChargingRepository(getEnodeClient(), getEnodeSdk());
        }
        return chargerService;
    }

    public StatisticsManager getStatisticsManager() {
        if (statisticsManager == null) {
            statisticsManager = StatisticsManager.create(getEnodeAccount(), getChargerSite());
        }
        return statisticsManager;
    }

    @Override
    public BasePluginFragment createActionFragment(int userAction) {
        // Codes without a case here, e.g. 1 or 7, fall through to the base class.
        switch (userAction) {
            case 2:
                return new ChargerOverviewFragment();
            case 3:
                return new ChargerStatusFragment();
            case 4:
                return new DateRangeFragment();
            case 5:
                return new ChargingTimesFragment();
            case 6:
                return new ChargerSettingsFragment();
            case 10:
                return new StationListFragment();
            case 11:
                return new ChargerHostFragment2();
            case 12:
                return new ChargingTimeFragment();
            case 13:
                return new ChargerTimeFragment();
        }
        return super.createActionFragment(userAction);
    }

    @Override
    public boolean isUserRequestable() {
        return true;
    }

    /**
     * Shows each reported error as a ChargerInfoDialogFragment on the host's current activity,
     * with the title and message passed as arguments.
     */
    private static class DialogListener implements ErrorReporter.ErrorListener {

        private final MfrApplication host;

        DialogListener(MfrApplication host) {
            this.host = host;
        }

        @Override
        public void onError(ErrorReporter.ErrorMessage error) {
            FragmentActivity activity = host.getAccount();
            // With no activity the error is dropped, not queued.
            if (activity == null) {
                return;
            }
            FragmentManager fragments = activity.getSupportFragmentManager();
            String tag = ChargerInfoDialogFragment.TAG;
            // While one dialog is up, later errors are dropped and only the first message is seen.
            if (fragments.findFragmentByTag(tag) != null) {
                // Dialog is already shown
                return;
            }
            Bundle args = new Bundle();
            args.putString(ChargerInfoDialogFragment.TITLE_KEY, error.title);
            args.putString(ChargerInfoDialogFragment.MESSAGE_KEY, error.message);
            ChargerInfoDialogFragment fragment = new ChargerInfoDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragments, tag);
        }
    }
}
