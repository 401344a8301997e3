package se.evrivik.lib.mapfragment;

import android.content.Context;

import app.auth.AuthRefresher;
import logging.Logger2;
import app.statistics.StatisticsDatabase;
import app.statistics.StatsTracker;
import tasks.Precondition;
import tasks.Task;
import tasks.TaskQueue;
import util.CollectionUtils;
import util.Filters;

/**
 * MfrRegistrar abstracts prefs from application context. This class only deals with the registration
 * handling and distribution. Prefs prefix is handled by the PrefsStore instance.
 */
public class MfrRegistrar {

    private static final String MFR_SERVER_BASE_URL = "se.lib.evrivik.mfr.MfrConfig.ServerBaseUrl";
    private static final String MFR_COMPANY_NAME = "se.lib.evrivik.mfr.MfrConfig.CompanyName";
    private static final String MFR_BUILD_TYPE = "se.lib.evrivik.mfr.MfrConfig.BuildType";

    private final Filters callbacks = new Filters();
    private final PrefsStore prefs;

    /**
     * Creates a distributor which delegates to the application settings key.
     */
    public MfrRegistrar(PrefsStore prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns the default build type to use.
     */
    private BuildType defaultBuildType() {
        return BuildType.Release;
    }

    /**
     * Returns the default company name.
     */
    private String defaultCompanyName(Context ctx) {
        return ctx.getString(ResourceIds.companyName);
    }

    /**
     * Returns the build config server url.
     */
    private String defaultServerUrl(Context ctx) {
        return ctx.getString(ResourceIds.serverBaseUrl);
    }

    /**
     * Check if company configuration have changed. If the configuration have changed
     * {@link #changeServer} is called, which calls {@link #startRegistration} once the previous
     * registration is removed.
     *
     * @return  True if the configuration have changed, false if it's unchanged.
     */
    public boolean updateConfig(Context ctx) {
        String url = defaultServerUrl(ctx);
        String compName = defaultCompanyName(ctx);

        if (prefs.addPrefixIfAbsent(url, compName)) {
            changeServer(ctx, url, compName);
            return true;
        } else if (url.equals(getStoredServerUrl(ctx)) &&
                compName.equals(getStoredCompanyName(ctx))) {
            prefs.putString2(MFR_SERVER_BASE_URL, url);
            prefs.putString2(MFR_COMPANY_NAME, compName);
            prefs.putString2(MFR_BUILD_TYPE, defaultBuildType().name());
        }
        return false;
    }

    /**
     * Gets the selected company name.
     */
    public String getStoredCompanyName(Context ctx) {
        String def = defaultCompanyName(ctx);
        return prefs.getString2(MFR_COMPANY_NAME, def);
    }

    /**
     * Gets the server base url selected.
     */
    public String getStoredServerUrl(Context ctx) {
        String def = defaultServerUrl(ctx);
        return prefs.getString2(MFR_SERVER_BASE_URL, def);
    }

    /**
     * @return True if the device registration (the startup task) is done for the current server.
     */
    public boolean isRegistered(Context ctx) {
        return StartupState.getInstance().isDone();
    }

    /**
     * Gets global registration callbacks. Message types:
     *      {@see RegistrationInfo}.
     */
    public Filters getCallbacks() {
        return callbacks;
    }

    /**
     * Starts registration for a new company. If this registration differs from current server and
     * company, a new registration process will be started.
     */
    public void changeServer(final Context ctx, final String serverUrl, final String companyName) {
        String oldSrvUrl = getStoredServerUrl(ctx);
        String oldCompName = getStoredCompanyName(ctx);

        if (CollectionUtils.areEqual(oldSrvUrl, serverUrl) &&
                CollectionUtils.areEqual(oldCompName, companyName)) {
            return;
        }
        BuildType newType = defaultBuildType();
        BuildType oldType = BuildType.valueOf(prefs.getString2(MFR_BUILD_TYPE, BuildType.Release.name()));
        final BuildType buildType = newType;
        final RegistrationInfo info = new RegistrationInfo(oldSrvUrl, serverUrl,
                oldCompName, companyName, oldType, buildType);

        startUnregistration(ctx, new Task.TaskCallback() {

            @Override
            public void onSuccess() {
                prefs.selectPrefix(serverUrl, companyName);
                prefs.putString2(MFR_SERVER_BASE_URL, serverUrl);
                prefs.putString2(MFR_COMPANY_NAME, companyName);
                prefs.putString2(MFR_BUILD_TYPE, buildType.name());
                startRegistration(ctx, info);
            }

            @Override
            public void onFailure() {
                Logger2.error("Device unregistration failed!");
            }
        });
    }

    /**
     * Starts the registration tasks for current server and client.
     */
    protected void startRegistration(Context context, final RegistrationInfo info) {
        TaskQueue tq = TaskQueue.getInstance();
        RegistrationState.getInstance().reset();
        AuthState.getInstance().reset();
        if (MainBaseActivity.isPushEnabled(context)) {
            PushRegistrationState.getInstance().reset();
        }
        tq.add(new StartupTask(context));
        Task auth = new AuthRefresher(context);

        // Posts the registration info to the callbacks once auth registration succeeded.
        auth.setCallback(new Task.TaskCallback() {

            @Override
            public void onSuccess() {
                callbacks.post(info);
            }

            @Override
            public void onFailure() {
                Logger2.error("Auth registration failed!");
            }
        });
        tq.add(auth);
        if (MainBaseActivity.isPushEnabled(context)) {
            tq.add(FcmRegisterTask.getInstance(context));
        }
    }

    /**
     * Starts the tasks to unregister this device to the previous company namespace.
     */
    protected void startUnregistration(final Context ctx, Task.TaskCallback callback) {
        TaskQueue tq = TaskQueue.getInstance();
        Precondition check = new Precondition();
        MfrApplication refs = (MfrApplication) ctx.getApplicationContext();
        StatisticsDatabase repo = refs.getTaskQueue();

        if (!repo.getUnreportedEvents().isEmpty() && RegistrationState.getInstance().isDone()) {
            tq.add(new DeviceCheckTask(repo, check));
        } else {
            repo.removeUnreportedEvents();
            StatsTracker handler = StatsTracker.getInstance(MfrApplication.getInstance());
            handler.keepAppStopWatch();

            check.fulfill(tq);
        }
        UnregistrationState.getInstance().reset();
        if (MainBaseActivity.isPushEnabled(ctx)) {
            PushUnregistrationState.getInstance().reset();
            tq.add(FcmUnregisterTask.getInstance(ctx));
        }
        Task sync = new FcmSyncTask(ctx, check);
        sync.setCallback(callback);

        tq.add(sync);
    }

    /**
     * Build types stored with a registration.
     */
    public static enum BuildType {
        Debug, Release
    }

    /**
     * Registration helper class for starting and unregistering registrations. The class itself provides no
     * utilities other than simple bundling of properties.
     */
    public static class RegistrationInfo {

        private final BuildType newBuildType;
        private final BuildType oldBuildType;
        private final String oldCompanyName;
        private final String newCompanyName;
        private final String oldServerUrl;
        private final String newServerUrl;

        /**
         * Creates a registration info instance without any built-in functionality other than storing
         * the incoming parameters.
         *
         * @param srvOld        Old server url.
         * @param srvNew        New server url.
         * @param compOld       Old company name.
         * @param compNew       New company name.
         * @param buildTypeOld  Old build type, may be same or different from new.
         * @param buildTypeNew  New build type, may be same or different from old.
         */
        public RegistrationInfo(String srvOld, String srvNew, String compOld, String compNew,
                                BuildType buildTypeOld, BuildType buildTypeNew) {
            this.oldServerUrl = srvOld;
            this.newServerUrl = srvNew;
            this.oldCompanyName = compOld;
            this.newCompanyName = compNew;
            this.oldBuildType = buildTypeOld;
            this.newBuildType = buildTypeNew;
        }

        /**
         * Returns the new build type. This may be different from the old.
         *
         * @return  New build type.
         */
        public BuildType getNewBuildType() {
            return newBuildType;
        }

        /**
         * Gets the new company name.
         *
         * @return  New company namespace.
         */
        public String getNewCompanyName() {
            return newCompanyName;
        }

        /**
         * Returns the new server url to use in server communication.
         *
         * @return  New server url.
         */
        public String getNewServerUrl() {
            return newServerUrl;
        }

        /**
         * Gets the build type of the previous registration.
         *
         * @return  Build type of current/old build.
         */
        public BuildType getOldBuildType() {
            return oldBuildType;
        }
    }

    private static class DeviceCheckTask
            extends Task {

        private final StatisticsDatabase repo;

        DeviceCheckTask(StatisticsDatabase repo, Precondition check) {
            this.repo = repo;
            setPostcondition(check);
        }

        @Override
        protected void execute() {
            repo.sendImmediately(new StatisticsDatabase.StatisticsListener() {

                @Override
                public void onResult(StatisticsDatabase.StatisticsListener.Result result) {
                    StatsTracker handler = StatsTracker.getInstance(MfrApplication.getInstance());
                    handler.keepAppStopWatch();
                    DeviceCheckTask.this.finish();
                }
            });
        }
    }
}
