package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.auth.AuthManager;
import app.filter.Filters;
import app.http.GroupListListener;
import app.launch.PluginInfo;
import app.log.Logger2;
import app.media.ConnectivityMonitor;
import app.media.FragmentIds;
import app.media.IdGenerator;
import app.statistics.StatisticsDatabase;
import app.statistics.StatsEvents;
import app.statistics.StatsTracker;
import app.task.Task;
import app.task.TaskQueue;
import app.transaction.CompoundKey;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptor;
import app.transaction.TransactionResult;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

public abstract class MainBaseActivity extends androidx.appcompat.app.c_2 implements
        Filters.BusSubscriber,
        FragmentManager.p_2,
        ConnectivityMonitor.ConnectivityListener
{

    private static final String EXTRA_ACTIVE_PLUGINS = "se.evrivik.lib.mfr.Main.activePluginIds";
    private static final String EXTRA_INITIAL_VIEW_OPENED = "se.evrivik.lib.mfr.Main.initialViewOpened";
    private static final String EXTRA_INTENT_OPENED = "se.evrivik.lib.mfr.Main.intentOpened";

    private static final boolean DEBUG_LOG = false;
    private static boolean pushEnabled;
    private static boolean servicesScanned;

    private final ArrayList activePluginIds = new ArrayList();

    protected MfrApplication app;
    private boolean firstLaunch;
    protected TaskHelperFragment fragmentHelper;
    private View loadingView;
    private boolean initialViewOpened;
    private boolean intentOpened;
    private NavigationHandler pluginFragment;
    protected SideMenuController screenController;
    private TextView statusText;
    protected PermissionRetainFragment pluginFragmentHelper;

    private boolean isPluginAvailable(PluginInfo pluginInfo)
    {
        if (!(pluginInfo instanceof MsgPlugin)) {
            return true;
        }
        final MfrApplication app = MfrApplication.getInstance();
        if (app.isMonitoringEnabled() || app.isMonitoringRequired()) {
            return false;
        }
        return true;
    }

    private void showRationaleDialog(final String tag)
    {
        final FragmentManager fm = this.I();
        if (fm.k0(tag) != null) {
            // Dialog already shown.
            return;
        }

        androidx.fragment.app.d_2 dialog = null;
        if (NotificationRationaleDialog.TAG.equals(tag)) {
            dialog = new NotificationRationaleDialog();
        }
        if (dialog != null) {
            dialog.D2(fm, tag);
        }
    }

    private void applyPluginOrientation()
    {
        final Fragment fragment = this.I().j0(ResourceIdsPrimary.pluginContainer);
        if (fragment instanceof BasePluginFragment) {
            final BasePluginFragment plugin = (BasePluginFragment) fragment;
            this.setRequestedOrientation(plugin.getScreenOrientation());
            Logger2.debug("Set requested orientation: " + plugin.getScreenOrientation() + ", for current plugin fragment: " + fragment);
        }
    }

    private static final int permissionRequestCode = FragmentIds.generate("se.evrivik.lib.mfr.Main.RequestNotificationsPermission");
    private static final int rationaleRequestCode = FragmentIds.generate("se.evrivik.lib.mfr.Main.RequestNotificationsRationale");

    /**
     * Reports the app start or resume to the statistics.
     */
    private void trackLaunch()
    {
        if (this.getTracker().startSession(this.firstLaunch)) {
            if (this.firstLaunch) {
                this.firstLaunch = false;
                final Intent intent = this.getIntent();
                if (intent != null) {
                    if (intent.getData() != null) {
                        if (intent.hasExtra("sourceType")) {
                            StatsEvents.sendAppStartNotification(
                                PushService.Extras.getSourceType(intent.getExtras()),
                                PushService.Extras.getSourceId(intent.getExtras()));
                        } else {
                            StatsEvents.sendAppStartUri(intent.getData());
                        }
                    } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                        StatsEvents.sendAppStartLauncher();
                    } else {
                        StatsEvents.sendAppStart();
                    }
                }
            } else {
                StatsEvents.sendAppResume();
            }
        }
    }

    /**
     * @return true if notifications are enabled and a push service is declared in the manifest.
     */
    public static boolean isPushEnabled(final Context context)
    {
        if (!androidx.core.app.p_2.b(context).a()) {
            return false;
        }
        if (!servicesScanned) {
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            try {
                final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
                if (packageInfo != null) {
                    final ServiceInfo[] services = packageInfo.services;
                    if (services != null) {
                        for (final ServiceInfo info : services) {
                            try {
                                if (PushService.class.isAssignableFrom(Class.forName(info.name))) {
                                    Logger2.info("Push is enabled via service: " + info.name);
                                    pushEnabled = true;
                                    break;
                                }
                            } catch (ClassNotFoundException e) {
                                Logger2.exception("Error looking up Class of declared service: " + info.name, e);
                            }
                        }
                    }
                }
                servicesScanned = true;
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.exception("Error listing declared services!", e);
            }
        }
        return pushEnabled;
    }

    private boolean isInitialViewPending()
    {
        return !this.initialViewOpened;
    }

    private void requestNotificationPermission()
    {
        if (Build.VERSION.SDK_INT >= 33) {
            if (androidx.core.content.a_2.a(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
            {
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    this.showRationaleDialog(NotificationRationaleDialog.TAG);
                } else {
                    this.requestPermissions(
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        permissionRequestCode);
                }
            }
        }
    }

    @Override
    public void M(final Fragment fragment)
    {
        if (fragment instanceof NavigationHandler) {
            // Set reference to current plugin fragment.
            this.pluginFragment = (NavigationHandler) fragment;
            final Fragment currPluginFragment = this.I().j0(ResourceIdsPrimary.pluginContainer);
        }
    }

    public NavigationHandler getPluginFragment()
    {
        return this.pluginFragment;
    }

    public PermissionRetainFragment getPluginHelper()
    {
        // Lazy load helper fragment.
        if (this.pluginFragmentHelper == null) {
            this.pluginFragmentHelper = PermissionRetainFragment.attach(this.I());
        }
        return this.pluginFragmentHelper;
    }

    public StatsTracker getTracker()
    {
        return this.app.getTaskHandler();
    }

    @Override
    public void onConnectivityChanged(final boolean connected)
    {
        // Toggle the loading view.
        if (this.loadingView != null) {
            this.loadingView.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    public TaskHelperFragment getFragmentHelper()
    {
        // Lazy load helper fragment.
        if (this.fragmentHelper == null) {
            this.fragmentHelper = TaskHelperFragment.getOrCreate(this.I());
        }
        return this.fragmentHelper;
    }

    @Override
    public boolean onEvent(final Object event)
    {
        return this.handleRegistrationResult((MfrRegistrar.RegistrationInfo) event);
    }

    /**
     * Called when the fragment back stack changes.
     */
    @Override
    public void o()
    {
        final FragmentManager fm = this.I();
        final Fragment startFragment = fm.j0(ResourceIdsPrimary.mainContainer);
        final Fragment fragment = fm.j0(ResourceIdsPrimary.pluginContainer);
        if (startFragment instanceof NavigationHandler) {
            this.pluginFragment = (NavigationHandler) startFragment;
        }

        final int backStackCount = fm.p0();
        final String pluginId = startFragment.I().getString("se.evrivik.lib.mfr.PluginId");
        if (backStackCount > this.activePluginIds.size()) {
            this.activePluginIds.add(pluginId);
        } else if (backStackCount == this.activePluginIds.size()) {
            final var lastIndex = this.activePluginIds.size() - 1;
            if ((lastIndex != -1) && !pluginId.equals(this.activePluginIds.get(lastIndex))) {
                this.activePluginIds.set(lastIndex, pluginId);
            }
        } else {
            for (var ix = this.activePluginIds.size() - 1; ix >= backStackCount; ix--) {
                final String stale = (String) this.activePluginIds.remove(ix);
                if (!this.activePluginIds.contains(stale)) {
                    // Stop stopwatch and delete pending requests for this
                    // plugin.
                    this.getTracker().stopStopWatch(stale);
                    final PluginInfo pluginInfo = this.app.getResourceByName(stale);
                    if ((pluginInfo != null) && this.isPluginAvailable(pluginInfo)) {
                        CompoundKey ck = pluginInfo.getCompoundKey();
                        if (ck != null) {
                            this.app.getRequestQueue().cancelByKey(ck);
                        }
                    }
                }
            }
        }

        applyPluginOrientation();

        if (StatisticsDatabase.DEBUG) {
            Logger2.info("Statistics: active plugins: " + this.activePluginIds);
        }
    }

    /**
     * Called when plugins have been loaded.
     */
    protected void openInitialView()
    {
        if (this.initialViewOpened) {
            this.handleLaunchIntent(this.getIntent());
        } else {
            this.initialViewOpened = this.showInitialScreen();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == rationaleRequestCode) {
            if (resultCode == RESULT_OK && Build.VERSION.SDK_INT >= 33) {
                this.requestPermissions(
                    new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    permissionRequestCode);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // If side menu is open then close it.
        if ((this.screenController != null) && this.screenController.isMenuVisible()) {
            this.screenController.toggleMenu();
            return;
        }

        // Let the current plugin fragment consume the back event.
        final Fragment plugin = this.I().j0(ResourceIdsPrimary.pluginContainer);
        if ((plugin instanceof Toggleable) && ((Toggleable) plugin).isChecked()) {
            return;
        }

        // Handle regular back event.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        this.app = (MfrApplication) this.getApplication();
        FragmentIds.restoreIds(savedInstanceState);
        IdGenerator.restoreIds(savedInstanceState);
        super.onCreate(savedInstanceState);

        this.firstLaunch = savedInstanceState == null;

        this.setContentView(ResourceIdsTertiary.activityMain);
        this.app.addEventListener(this);
        this.I().i(this);
        this.screenController = this.app.getSessionHelper(this);
        this.statusText = this.findViewById(ResourceIdsPrimary.statusText);
        this.bindLoadingView();
        this.initLibrary();

        // Set the top decor to match provided status bar color.
        if (this.app.isCrashReportingEnabled()) {
            final Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            final int color = androidx.core.content.a_2.c(this, ResourceColors.statusBarColor);
            window.setStatusBarColor(color);

            // Set appropriate system bar color.
            final View decor = window.getDecorView();
            if (androidx.core.graphics.a_2.d(color) < 0.5) {
                // Set light text.
                decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            } else {
                // Set dark text.
                decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        this.requestNotificationPermission();
        this.app.setAccount(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.app.removeAccountListener(this);
        this.I().k1(this);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.intentOpened = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        final ConnectivityMonitor connection = this.app.getConnection();
        if (connection != null) {
            connection.removeListener(this);
            connection.stop();
        }

        if (this.screenController != null) {
            this.screenController.register();
        }

        this.getTracker().saveStopWatches();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults)
    {
        if (requestCode == permissionRequestCode) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.initialViewOpened = savedInstanceState.getBoolean(EXTRA_INITIAL_VIEW_OPENED, false);
        this.intentOpened = savedInstanceState.getBoolean(EXTRA_INTENT_OPENED, false);
        this.activePluginIds.addAll(savedInstanceState.getStringArrayList(EXTRA_ACTIVE_PLUGINS));

        if (this.screenController != null) {
            this.screenController.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        final ConnectivityMonitor connection = this.app.getConnection();
        if (connection != null) {
            connection.addListener(this, true);
            connection.start();
        }

        if (this.screenController != null) {
            this.screenController.unregister();
        }

        final boolean firstLaunch = this.firstLaunch;
        this.trackLaunch();
        if (!firstLaunch) {
            final boolean hasNetwork = ConnectivityMonitor.getInstance().canConnect();
            this.app.loadPluginList(
                hasNetwork,
                new GroupListListener()
                {
                    @Override
                    public void onLoaded(final List groupList)
                    {
                        openInitialView();
                    }
                }
            );
        } else if (!this.app.getRegistrar().isRegistered(this)) {
            this.registerDeviceAndLoadPlugins();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INITIAL_VIEW_OPENED, this.initialViewOpened);
        outState.putBoolean(EXTRA_INTENT_OPENED, this.intentOpened);
        outState.putStringArrayList(EXTRA_ACTIVE_PLUGINS, this.activePluginIds);
        if (this.screenController != null) {
            this.screenController.saveState(outState);
        }
        FragmentIds.saveIds(outState);
        IdGenerator.saveIds(outState);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.app.clearSession();
    }

    /**
     * Called when the activity window gains or loses focus.
     *
     * @param focused The activity window focus status.
     */
    @Override
    public void onWindowFocusChanged(final boolean focused)
    {
        super.onWindowFocusChanged(focused);

        Fragment fragment = this.I().j0(ResourceIdsPrimary.pluginContainer);
        if (fragment instanceof ImmersivePluginFragment) {
            ((ImmersivePluginFragment) fragment).enterImmersiveDelayed(focused);
        }
    }

    /**
     * Reset plugin fragment reference.
     *
     * @param fragment the fragment going away
     */
    public void clearPluginFragment(Fragment fragment)
    {
        if (fragment == this.pluginFragment) {
            this.pluginFragment = null;
        }
    }

    /**
     * Handle plugin list reset result.
     */
    public boolean handleRegistrationResult(final MfrRegistrar.RegistrationInfo registrationInfo)
    {
        if (registrationInfo.getOldBuildType() != MfrRegistrar.BuildType.Release ||
            registrationInfo.getNewBuildType() != MfrRegistrar.BuildType.Release)
        {
            String langServerChanged = this.getString(
                ResourceIds.serverChangedText,
                registrationInfo.getNewServerUrl(),
                registrationInfo.getNewCompanyName());
            Toast.makeText(this.getApplicationContext(), langServerChanged, Toast.LENGTH_LONG).show();
        }

        this.initialViewOpened = false;

        final FragmentManager fm = this.I();
        this.popAllFragments(fm);
        final Fragment startFragment = fm.j0(ResourceIdsPrimary.mainContainer);
        if (startFragment != null) {
            final Fragment fragment = fm.j0(ResourceIdsPrimary.pluginContainer);
            androidx.fragment.app.u_2 ft = fm.n();
            ft.q(startFragment);
            ft.q(fragment);
            ft.j();
            fm.g0();
        }

        // Flush any pending transactions.
        this.app.getTaskQueue().clear();
        SettingsStore.getInstance().refresh(this.getApplicationContext());

        this.app.loadPluginList(
            true,
            new GroupListListener()
            {
                @Override
                public void onLoaded(final List groupList)
                {
                    showInitialScreen();
                }
            }
        );
        return false; //event not fully consumed
    }

    /**
     * @return true if an intent above or beyond the boot intent has been
     *     opened.
     */
    protected boolean handleLaunchIntent(final Intent intent)
    {
        if (this.intentOpened) {
            // Already opened.
            return false;
        }
        this.intentOpened = true;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            // Find plugin info matching deep link.
            final PluginInfo pluginInfo = this.app.getServerManager().findByQuery(uri);

            if (pluginInfo != null) {
                if (intent.hasExtra("sourceType")) {
                    // Push notification trigger.
                    StatsEvents.sendStartPluginNotification(
                        pluginInfo.getPluginId(),
                        PushService.Extras.getSourceType(intent.getExtras()),
                        PushService.Extras.getSourceId(intent.getExtras()));
                } else {
                    // Deep link trigger.
                    StatsEvents.sendStartPluginUri(pluginInfo.getPluginId(), "uri", uri);
                }
                final Bundle args = new Bundle();
                PluginManager.copyQueryToBundle(uri, args);
                this.app.getDataStore().openPlugin(pluginInfo, args);
                return true;
            }
        }

        final Intent pluginIntent = intent.getParcelableExtra("se.evrivik.lib.mfr.Main.ExtraPluginIntent");
        if (pluginIntent != null) {
            this.startActivity(pluginIntent);
            return true;
        }

        return false;
    }

    protected boolean openHomeScreen()
    {
        final PluginInfo homePlugin = this.app.getServerManager().getDefaultPlugin();
        if (homePlugin != null) {
            StatsEvents.sendStartPlugin(homePlugin.getPluginId(), "home_screen");
            this.app.getDataStore().openPlugin(homePlugin, new Bundle());
            this.applyPluginOrientation();
            return true;
        }

        return false;
    }

    /**
     * @return true if the screen was properly opened.
     */
    protected boolean showInitialScreen()
    {
        // Open the default plugin, then the plugin of the launch intent or,
        // failing that, the start plugin.
        if (!this.openHomeScreen()) {
            return false;
        } else if (!this.handleLaunchIntent(this.getIntent())) {
            this.openStartScreen();
        }

        this.statusText.setVisibility(View.INVISIBLE);
        return true;
    }

    protected boolean openStartScreen()
    {
        final PluginInfo startPlugin = this.app.getServerManager().findActivePlugin();
        if (startPlugin != null) {
            // Open start view plugin if setup.
            StatsEvents.sendStartPlugin(startPlugin.getPluginId(), "start_screen");
            this.app.getDataStore().openPlugin(startPlugin, new Bundle());
            return true;
        }
        return false;
    }

    public void popAllFragments(final FragmentManager fm)
    {
        while (fm.c1()) {
        }
    }

    public void popUnauthorizedFragments(final FragmentManager fm)
    {
        if (DEBUG_LOG) {
            Logger2.info("Pop unauthorized fragments from back stack, active plugins: " + this.activePluginIds);
        }
        final FragmentManager fragmentManager = fm != null ? fm : this.I();
        var index = -1;
        for (var ix = 0; ix < this.activePluginIds.size(); ix++) {
            final String pluginId = (String) this.activePluginIds.get(ix);
            final PluginInfo pluginInfo = this.app.getServerManager().findByUriOrId(pluginId);
            if ((pluginInfo == null) || !AuthManager.isAuthorized(pluginInfo)) {
                index = ix;
                break;
            }
        }
        if (index > -1) {
            // Pop the first unauthorized plugin and everything above it.
            String stalePluginId = null;
            PluginInfo stalePlugin = null;
            if (DEBUG_LOG) {
                stalePluginId = (String) this.activePluginIds.get(index);
                stalePlugin = this.app.getServerManager().findByUriOrId(stalePluginId);
            }
            final var entry = fragmentManager.o0(index);
            if (fragmentManager.d1(entry.i(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                if (DEBUG_LOG) {
                    Logger2.info("Popped back stack entry for plugin [" + stalePluginId + "]: " + stalePlugin + ", active plugins: " + this.activePluginIds);
                }
            } else if (DEBUG_LOG) {
                Logger2.info("Failed to pop unauthorized fragment for plugin [" + stalePluginId + "]: " + stalePlugin);
            }
        }
    }

    protected void initLibrary()
    {
        PushService.init(this);
    }

    protected void bindLoadingView()
    {
        // Currently loading progress text view.
        this.loadingView = (TextView) this.findViewById(ResourceIdsPrimary.loadingView);
    }

    /**
     * Registers the device and then loads the plugin list.
     */
    protected void registerDeviceAndLoadPlugins()
    {
        final TaskQueue taskQueue = TaskQueue.getInstance();
        final Task registerTask = new StartupTask(this.getApplicationContext());
        registerTask.setCallback(new Task.TaskCallback()
        {
            @Override
            public void onSuccess()
            {
                this.loadPlugins();
            }

            @Override
            public void onFailure()
            {
                this.loadPlugins();
                statusText.setText(ResourceIds.registrationFailedText);
                if (isInitialViewPending()) {
                    statusText.setVisibility(View.VISIBLE);
                }
                Logger2.info("Device registration failed!");
            }

            /**
             * Shows the progress text and requests the plugin list.
             */
            private void loadPlugins()
            {
                // Nothing done yet, display progress view and try loading
                // plugin list.
                final TransactionInterceptor interceptor = new TransactionInterceptor()
                {

                    boolean hasResults = false;

                    @Override
                    public boolean shouldProceed(Transaction request, TransactionEvent event)
                    {
                        final List groupList = (List) ((PluginResponse) event).getData();
                        if ((groupList != null) && !groupList.isEmpty()) {
                            this.hasResults = true;
                            openInitialView();
                            if (!isInitialViewPending()) {
                                statusText.setVisibility(View.INVISIBLE);
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean shouldExecute(Transaction request)
                    {
                        return true;
                    }

                    @Override
                    public boolean shouldRetry(Transaction request)
                    {
                        return true;
                    }

                    @Override
                    public boolean handleError(
                        Transaction request,
                        TransactionResult result)
                    {
                        List groupList = null;
                        if (result != null) {
                            if (result.getRequest() != null) {
                                groupList = (List) ((PluginResponse) result.getRequest()).getData();
                            }
                        } else if (this.hasResults) {
                            return false;
                        }

                        if ((groupList != null) && !groupList.isEmpty()) {
                            statusText.setVisibility(View.INVISIBLE);
                            openInitialView();
                        } else {
                            statusText.setText(ResourceIds.noPluginsText);
                            if (isInitialViewPending()) {
                                statusText.setVisibility(View.VISIBLE);
                            }
                        }

                        return false;
                    }
                };

                statusText.setText(ResourceIds.loadingPluginsText);
                if (isInitialViewPending()) {
                    statusText.setVisibility(View.VISIBLE);
                }
                final HashMap args = new HashMap();
                // Pass on the plugin URI to load.
                args.put("mfr.loadplugin.uri", app.getPluginUri());
                final Transaction request = new Transaction(
                    app.getServerManager().getLoadPluginsTag(),
                    args,
                    Arrays.asList(interceptor),
                    Transaction.CachePolicy.TX_CACHE_AND_SERVER);
                app.getRequestQueue().submit(request);
            }
        });
        taskQueue.enqueue(registerTask);
    }

    public static class NotificationRationaleDialog extends androidx.fragment.app.d_2
    {

        public static final String TAG = "se.evrivik.lib.mfr.M$d";

        @Override
        public Dialog v2(final Bundle savedInstanceState)
        {
            return new androidx.appcompat.app.b_2.a_2(this.K())
                .o(ResourceIds.rationaleTitle)
                .g(ResourceIds.rationaleMessage)
                .m(
                    ResourceIds.positiveButtonText,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            notifyRationaleResult(RESULT_OK);
                        }
                    })
                .j(
                    ResourceIds.negativeButtonText,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            notifyRationaleResult(0);
                        }
                    })
                .d(true)
                .k(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            notifyRationaleResult(0);
                        }
                    })
                .a();
        }

        @Override
        public void onCancel(final DialogInterface dialog)
        {
            super.onCancel(dialog);
            this.notifyRationaleResult(0);
        }

        private void notifyRationaleResult(final int result)
        {
            final androidx.fragment.app.e_2 activity = this.D();
            if (activity instanceof MainBaseActivity) {
                ((MainBaseActivity) activity).onActivityResult(rationaleRequestCode, result, null);
            } else {
                Logger2.warning("Wrong activity type for notifications rationale dialog?! (Activity: " + activity + ")");
            }
        }

    }

}
