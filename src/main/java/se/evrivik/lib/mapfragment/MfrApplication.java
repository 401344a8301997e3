package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.auth.AuthManager;
import base.BaseApplication;
import bus.ContextDispatcher;
import app.media.ConnectivityMonitor;
import app.http.HttpCache;
import app.http.LoaderListener;
import app.http.SqlCookieStore;
import app.http.WebCookies;
import app.launch.AuthNavigator;
import app.launch.Navigator;
import app.launch.PluginInfo;
import logging.Logger2;
import app.message.MessageBoxHolder;
import se.evrivik.lib.mfr.plugin.PluginFactory;
import app.statistics.StatisticsDatabase;
import app.statistics.StatsTracker;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptor;
import app.transaction.TransactionManager;
import app.transaction.TransactionResult;
import util.Filters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Application level context wrapper and status handler.
 */
public abstract class MfrApplication extends BaseApplication {

    private static final HashMap extras = new HashMap();
    private static MfrApplication instance;

    private final HashSet listeners = new HashSet();
    private CompanyHeaderConnection appInfo;
    private Navigator dataStore;
    private AuthManager dataManager;
    private Filters eventBus;
    private MainBaseActivity account;
    private PrefsStore prefs;
    private TransactionManager requestQueue;
    private PluginManager serverManager;
    private MfrRegistrar registrar;
    private StatisticsDatabase taskQueue;
    private StatsTracker taskHandler;
    private MessageBoxHolder monitor;
    private ConnectivityMonitor connection;
    private PluginFactory pluginManager;
    private SideMenuController sessionHelper;
    private String versionSuffix;
    private String[] libraries;

    /**
     * Returns the global application instance for this process.
     *
     * @return  Global application context.
     */
    public static MfrApplication getInstance() {
        return instance;
    }

    private void loadAccessedWebViewUrls() {
        String[] coded = TextUtils.split(prefs.getString2("AccessedWebViewUrls", ""), ",");
        try {
            for (String s : coded) {
                WebCookies.register(new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.errorWithCause("UTF-8 not supported!?", e);
        }
    }

    private void saveAccessedWebViewUrls() {
        HashSet coded = new HashSet();
        try {
            for (String s : (Set<String>) WebCookies.getRegistered()) {
                coded.add(Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP));
            }
        } catch (UnsupportedEncodingException e) {
            Logger2.errorWithCause("UTF-8 not supported!?", e);
        }
        String joined = TextUtils.join(",", coded);
        prefs.putString2("AccessedWebViewUrls", joined);
    }

    /**
     * Returns the library list read from the build config.
     *
     * @return  List of library identifiers.
     */
    public String[] getLibraries() {
        return libraries;
    }

    /**
     * Finds and returns a plugin based on a uri id.
     */
    public PluginInfo getResourceByUri(Uri uri) {
        return serverManager.findByQuery(uri);
    }

    /**
     * Finds and returns a plugin based on instance class.
     */
    public PluginInfo getResourceByClass(Class cls) {
        return serverManager.findByClass(cls);
    }

    /**
     * Finds and returns a plugin based on a uri id.
     */
    public PluginInfo getResourceByName(String id) {
        return serverManager.findByUriOrId(id);
    }

    /**
     * Returns the plugin instance manager.
     *
     * @return  Instance manager instance.
     */
    public PluginFactory getPluginManager() {
        return pluginManager;
    }

    public Navigator getDataStore() {
        return dataStore;
    }

    /**
     * Returns the current event bus.
     *
     * @return  Global event bus instance.
     */
    public Filters getEventBus() {
        return eventBus;
    }

    /**
     * Returns the applications shared preferences handler.
     */
    public PrefsStore getPrefs() {
        return prefs;
    }

    /**
     * Returns the stored server base url.
     */
    public String getRegistrationId() {
        return registrar.getStoredServerUrl(this);
    }

    /**
     * Returns the current session helper or creates one if enabled.
     * May return null if session is disabled on this implementation.
     */
    public SideMenuController getSessionHelper(Context context) {
        if (sessionHelper == null && isSessionEnabled()) {
            sessionHelper = createSessionHelper(context, this);
        }
        return sessionHelper;
    }

    /**
     * Returns the statistics tracker.
     */
    public StatsTracker getTaskHandler() {
        return taskHandler;
    }

    /**
     * Returns the statistics database.
     */
    public StatisticsDatabase getTaskQueue() {
        return taskQueue;
    }

    /**
     * Implementation getter to get the current global request queue implementation. Will return null
     * until application level initialization is completed.
     *
     * @return  The queue implementation or null prior to initialization.
     */
    public TransactionManager getRequestQueue() {
        return requestQueue;
    }

    /**
     * Gets the registered build version suffix.
     */
    public String getVersionSuffix() {
        return versionSuffix;
    }

    /**
     * Initiates a server plugin query.
     *
     * @param noCache   requests that the cache should be bypassed.
     * @param listener  Listener implementation to receive results.
     */
    @SuppressWarnings("unchecked")
    public void loadPluginList(final boolean noCache, final LoaderListener listener) {
        TransactionInterceptor intercept = new TransactionInterceptor() {

            @Override
            public boolean shouldExecute(Transaction transaction) {
                return true;
            }

            @Override
            public boolean handleError(Transaction r, TransactionResult res) {
                List result;
                if (res != null && res.getRequest() != null) {
                    result = (List) ((PluginResponse) res.getRequest()).getData();
                } else {
                    result = null;
                }
                listener.onLoaded(result);
                return false;
            }

            @Override
            public boolean shouldProceed(Transaction transaction, TransactionEvent event) {
                if (noCache || event == null) {
                    return true;
                } else {
                    List result = (List) ((PluginResponse) event).getData();
                    listener.onLoaded(result);
                }
                return false;
            }

            @Override
            public boolean shouldRetry(Transaction transaction) {
                return true;
            }
        };
        HashMap params = new HashMap();
        params.put("mfr.loadplugin.uri", getPluginUri());
        Transaction transaction = new Transaction(serverManager.getLoadPluginsTag(), params,
                Arrays.asList(intercept), noCache ? Transaction.CachePolicy.TX_NO_CACHE :
                Transaction.CachePolicy.TX_CACHE_OR_SERVER);
        requestQueue.submit(transaction);
    }

    /**
     * Clears session data: restores the request queue from its cache, clears the http cache and
     * stores the accessed web view urls.
     */
    public void clearSession() {
        requestQueue.restoreQueueFromCache();
        clearImageCache();
        saveAccessedWebViewUrls();
    }

    /**
     * Posts a request to the current main activity to pop its unauthorized fragments.
     */
    @SuppressWarnings("unchecked")
    public void popPendingCommand() {
        if (account == null) {
            return;
        }
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    account.popUnauthorizedFragments(null);
                } catch (Exception e) {
                    Logger2.debugWithCause("Error in pop command", e);
                }
            }
        });
    }

    /**
     * Removes a registration callback subscriber.
     */
    public void removeEventListener(Filters.BusSubscriber callback) {
        Filters bus = registrar.getCallbacks();
        bus.removeSubscriber(callback);
    }

    /**
     * Sets the current main activity and drops the listeners which do not accept it.
     */
    public void setAccount(MainBaseActivity account) {
        this.account = account;
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                AccountListener l = (AccountListener) it.next();
                if (l.accepts(account) == false) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Changes the current server and company.
     */
    public void setServer(String server, String company) {
        registrar.changeServer(this, server, company);
    }

    protected void initDataManager() {
        dataManager = new AuthManager(this);

    }

    /**
     * Adds the secondary resolvers which are handed to the plugin factory.
     */
    protected void addSecondaryPlugins(List resolvers) {
        resolvers.add(new PluginFactory.MfrAuthPluginResolver());

    }

    protected void initHttpCache() {
        try {
            HttpCache.install(this.getApplicationContext(), "http", 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void initEventBus() {
        eventBus = new Filters(new ContextDispatcher(this));
    }

    /**
     * Adds the primary resolvers which are handed to the plugin factory.
     */
    protected void addPrimaryPlugins(List resolvers) {
        resolvers.add(new PluginFactory.DefaultInternalPluginResolver());
    }

    /**
     * Registers a subscriber for registration callbacks.
     */
    public void addEventListener(Filters.BusSubscriber watcher) {
        Filters bus = registrar.getCallbacks();
        bus.addSubscriber(watcher);
    }

    /**
     * Override this method to change the cookie handler implementation to a custom subclass.
     */
    protected CookieStore createCookieStore() {
        return new SqlCookieStore(this, "net_context");
    }

    /**
     * Extension point for adding custom configuration details which may be used by plugins.
     */
    protected void registerExtras(Map extras) {
    }

    protected MessageBoxHolder createMonitor(MfrApplication ctx) {
        return new MessageBoxHolder(ctx);
    }

    protected void initTasks() {
        taskQueue = createTaskQueue();
        taskHandler = createTaskHandler();
    }

    protected CompanyHeaderConnection createIdentity() {
        return CompanyHeaderConnection.getInstance(this);
    }

    protected void initRequests() {
        requestQueue = TransactionManager.getInstance();
        if (serverManager == null) {
            serverManager = new PluginManager(this, appInfo);
            serverManager.register(requestQueue);

            serverManager.getListeners().addSubscriber(new Filters.BusSubscriber() {

                public boolean onPluginList(PluginManager.PluginList message) {
                    popPendingCommand();
                    return false;
                }

                @Override
                public boolean onEvent(Object event) {
                    return onPluginList((PluginManager.PluginList) event);
                }

            });
        }
    }

    protected PluginFactory createPluginManager() {
        return new PluginFactory(getApplicationContext());
    }

    protected void initWebView() {
        CookieSyncManager.createInstance(this);
        loadAccessedWebViewUrls();
        WebCookies.clearSessionCookies();

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Creates a shared preferences handler instance.
     */
    protected PrefsStore createPrefs() {
        return new PrefsStore(this);
    }

    /**
     * Clears the underlying http cache.
     */
    protected void clearImageCache() {
        HttpCache.clear();
    }

    /**
     * Creates the session helper.
     */
    protected SideMenuController createSessionHelper(Context context, MfrApplication app) {
        return new SideMenuController(context, app);
    }

    /**
     * Override this method to allow or disable user initiated crash reporting.
     */
    public boolean isCrashReportingEnabled() {
        return true;
    }

    /**
     * Creates the statistics tracker.
     */
    protected StatsTracker createTaskHandler() {
        return StatsTracker.getInstance(this);
    }

    /**
     * Implement this method to allow or disable activity monitoring.
     */
    public abstract boolean isMonitoringEnabled();

    protected StatisticsDatabase createTaskQueue() {
        return StatisticsDatabase.getInstance(this);
    }

    /**
     * Returns the current main activity.
     */
    public MainBaseActivity getAccount() {
        return account;
    }

    /**
     * Add a global listener to receive messages about account changes.
     *
     * @param listener  Listener instance to add for callbacks.
     */
    public void addAccountListener(AccountListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns whether extra storage may be used; false by default.
     */
    public boolean usesExtraStorage() {
        return false;
    }

    /**
     * Returns the auth manager.
     */
    public AuthManager getPluginLoader() {
        return dataManager;
    }

    /**
     * Returns whether cookie sync is used; true by default.
     */
    public boolean usesCookieSync() {
        return true;
    }

    public abstract boolean isSessionEnabled();

    /**
     * Define if this implementation requires that the monitoring facility should be enabled. Any
     * implementation which returns true from this method will automatically include monitoring.
     */
    public abstract boolean isMonitoringRequired();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            connection = ConnectivityMonitor.setup(this, InetSocketAddress.createUnresolved(
                    getString(ResourceIds.connectivityHost),
                    getResources().getInteger(ResourceIdsSecondary.connectivityPort)));
        } catch (ConnectivityMonitor.AlreadySetupException e) {
            Logger2.warnWithCause("Connectivity already setup.", e);
        }
        loadBuildConfig();

        prefs = createPrefs();
        registrar = createRegistrar();

        initHttpCache();
        installCookieHandler();

        initAppInfo();
        initStorage();
        initPlugins();
        initDataManager();
        initEventBus();
        initTasks();

        if (isMonitoringEnabled() || isMonitoringRequired()) {
            monitor = createMonitor(this);
        }
        registerExtras(extras);

        initWebView();
        initRequests();
    }

    protected MfrRegistrar createRegistrar() {
        return new MfrRegistrar(prefs);
    }

    private void installCookieHandler() {
        CookieStore store = createCookieStore();

        if (store != null) {
            CookieHandler handler = CookieHandler.getDefault();
            if (handler instanceof CookieManager &&
                    ((CookieManager) handler).getCookieStore() instanceof CookieStore) {
                return;
            }
            CookieHandler.setDefault(new CookieManager(store, null));
            Logger2.info("Installed custom cookie handler.");
        }
    }

    /**
     * Creates the identity connection.
     */
    private void initAppInfo() {
        appInfo = createIdentity();
    }

    /**
     * Initializes the storage handler to be used by the application.
     */
    protected void initStorage() {
        dataStore = new AuthNavigator();
    }

    /**
     * Returns the stored company name.
     */
    public String getRegistrationName() {
        return registrar.getStoredCompanyName(this);
    }

    /**
     * Returns the current registrar.
     */
    public MfrRegistrar getRegistrar() {
        return registrar;
    }

    public ConnectivityMonitor getConnection() {
        return connection;
    }

    private void loadBuildConfig() {
        Class cls = findBuildConfigClass(getPackageName());
        String[] grammar;
        String suffix;

        if (cls != null) {
            grammar = (String[]) getBuildConfigField(cls, "LIBRARIES");
            suffix = (String) getBuildConfigField(cls, "VERSION_NAME_SUFFIX");
        } else {
            suffix = null;
            grammar = null;
        }
        libraries = grammar;
        versionSuffix = suffix;
    }

    private void initPlugins() {
        pluginManager = createPluginManager();
        List resolvers = new ArrayList();

        addPrimaryPlugins(resolvers);
        pluginManager.setInternalResolvers(resolvers);

        resolvers = new ArrayList();
        addSecondaryPlugins(resolvers);
        pluginManager.setAuthResolvers(resolvers);
    }

    private static Class findBuildConfigClass(String pack) {
        for (String path = pack; ; ) {
            String target = String.format(Locale.US, "%s.BuildConfig", path);
            try {
                return Class.forName(target);
            } catch (ClassNotFoundException e) {
                int pos = path.lastIndexOf('.');
                if (pos != -1) {
                    path = path.substring(0, pos);
                    if (!TextUtils.isEmpty(path)) {
                        continue;
                    }
                }
                Logger2.error(String.format(Locale.US,
                        "Could not find BuildConfig in package or sub-package of: %s", pack));
                return null;
            }
        }
    }

    private static Object getBuildConfigField(Class bc, String field) {
        Field f;

        try {
            f = bc.getField(field);
        } catch (NoSuchFieldException e) {
            Logger2.errorWithCause(String.format(Locale.US, "Field '%s' not found for class: %s", field, bc), e);
            return null;
        }

        boolean access = f.isAccessible();
        if (!access) {
            f.setAccessible(true);
        }
        try {
            return f.get(null);
        } catch (ClassCastException e) {
            Logger2.errorWithCause("Failed to cast field value", e);
            return null;
        } catch (IllegalAccessException e) {
            Logger2.errorWithCause(String.format(Locale.US, "Failed to get value for field: %s", f), e);
            return null;
        } finally {
            f.setAccessible(access);
        }
    }

    protected String getPluginUri() {
        return getString(ResourceIds.pluginListUri, getRegistrationId(), getRegistrationName());
    }

    /**
     * Returns the current server manager.
     */
    public PluginManager getServerManager() {
        return serverManager;
    }

    /**
     * Returns the message box holder, or null when monitoring is off.
     */
    public MessageBoxHolder getMonitor() {
        return monitor;
    }

    /**
     * Returns the current identity implementation.
     */
    public CompanyHeaderConnection getIdentity() {
        return appInfo;
    }

    public CookieStore getCookieStore2() {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler instanceof CookieManager == false ||
                ((CookieManager) handler).getCookieStore() instanceof CookieStore == false) {
            Logger2.warn("Custom cookie handler was not installed.");
            return null;
        }
        return ((CookieManager) handler).getCookieStore();
    }

    public interface AccountListener {
        public boolean accepts(MainBaseActivity account);
    }
}
