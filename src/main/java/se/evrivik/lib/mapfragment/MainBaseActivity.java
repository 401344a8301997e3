/*
 * Hosts plugin fragments in a main container and a plugin container and drives the startup flow
 * around them. On resume it starts connectivity monitoring, reports the launch to statistics and
 * loads the plugin list, first registering the device through a StartupTask on a fresh launch of
 * an unregistered device. Once plugins load, openInitialView opens the home plugin, then the
 * launch intent's target or else the start plugin; the initialViewOpened and intentOpened flags
 * keep each step to once and survive recreation. activePluginIds mirrors the fragment back stack
 * entry for entry, so plugins that leave can be stopped and unauthorized ones popped. A
 * registration event clears every fragment and repeats the load, and on API 33 and above the
 * notification permission is requested, with an optional rationale dialog in front.
 */
package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import util.Filters;
import app.http.GroupListListener;
import app.launch.PluginInfo;
import logging.Logger2;
import app.media.ConnectivityMonitor;
import app.media.FragmentIds;
import app.media.IdGenerator;
import app.statistics.StatisticsDatabase;
import app.statistics.StatsEvents;
import app.statistics.StatsTracker;
import tasks.Task;
import tasks.TaskQueue;
import app.transaction.CompoundKey;
import app.transaction.PluginResponse;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptor;
import app.transaction.TransactionResult;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

public abstract class MainBaseActivity extends androidx.appcompat.app.AppCompatActivity implements
        Filters.BusSubscriber,
        FragmentManager.OnBackStackChangedListener,
        ConnectivityMonitor.ConnectivityListener
{

    /**
     * Bundle keys written by onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String EXTRA_ACTIVE_PLUGINS = "se.evrivik.lib.mfr.Main.activePluginIds";
    private static final String EXTRA_INITIAL_VIEW_OPENED = "se.evrivik.lib.mfr.Main.initialViewOpened";
    private static final String EXTRA_INTENT_OPENED = "se.evrivik.lib.mfr.Main.intentOpened";

    private static final boolean DEBUG_LOG = false;
    /**
     * A process-wide cache of the manifest scan in isPushEnabled, shared by every instance.
     * servicesScanned is set only after the package lookup succeeds, so a failed lookup is tried
     * again on the next call.
     */
    private static boolean pushEnabled;
    private static boolean servicesScanned;

    /**
     * Holds one plugin id per fragment back-stack entry, index for index, kept in step by
     * onBackStackChanged. popUnauthorizedFragments relies on index i matching back-stack entry i.
     * The same id may occur more than once.
     */
    private final ArrayList activePluginIds = new ArrayList();

    protected MfrApplication app;
    /**
     * True only when the activity was created without saved state. trackLaunch clears it after the
     * first report, and onResume uses it to choose between loading plugins directly and
     * registering first.
     */
    private boolean firstLaunch;
    protected TaskHelperFragment fragmentHelper;
    private View loadingView;
    /**
     * Set once the home plugin has opened. While it is false the status text may be shown, and
     * openInitialView tries the initial screen again.
     */
    private boolean initialViewOpened;
    /**
     * Set as soon as handleLaunchIntent looks at the current intent, so each intent is acted on at
     * most once; onNewIntent clears it.
     */
    private boolean intentOpened;
    private NavigationHandler pluginFragment;
    protected SideMenuController screenController;
    private TextView statusText;
    protected PermissionRetainFragment pluginFragmentHelper;

    /**
     * Only a MsgPlugin can be unavailable, and only while monitoring is enabled or required; every
     * other plugin type counts as available.
     */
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
        final FragmentManager fm = this.getSupportFragmentManager();
        // Looking the tag up first avoids a second copy of the dialog when the request repeats
        // while the first one is still attached.
        if (fm.findFragmentByTag(tag) != null) {
            // Dialog already shown.
            return;
        }

        androidx.fragment.app.DialogFragment dialog = null;
        // Only the notification rationale tag maps to a dialog; any other tag shows nothing.
        if (NotificationRationaleDialog.TAG.equals(tag)) {
            dialog = new NotificationRationaleDialog();
        }
        if (dialog != null) {
            dialog.show(fm, tag);
        }
    }

    /**
     * Copies the requested screen orientation of the plugin fragment in the plugin container to
     * the activity. When that container is empty or holds another fragment type, the current
     * orientation is left unchanged.
     */
    private void applyPluginOrientation()
    {
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.pluginContainer);
        if (fragment instanceof BasePluginFragment) {
            final BasePluginFragment plugin = (BasePluginFragment) fragment;
            this.setRequestedOrientation(plugin.getScreenOrientation());
            Logger2.debug("Set requested orientation: " + plugin.getScreenOrientation() + ", for current plugin fragment: " + fragment);
        }
    }

    /**
     * Request codes that FragmentIds derives from fixed names. The rationale code never goes
     * through the system; NotificationRationaleDialog passes it straight to onActivityResult.
     */
    private static final int permissionRequestCode = FragmentIds.generate("se.evrivik.lib.mfr.Main.RequestNotificationsPermission");
    private static final int rationaleRequestCode = FragmentIds.generate("se.evrivik.lib.mfr.Main.RequestNotificationsRationale");

    /**
     * Reports the app start or resume to the statistics.
     */
    private void trackLaunch()
    {
        // Reports only when startAppStopWatch accepts the start. A first launch is classified by
        // its intent: data with a sourceType extra counts as a notification start, other data as a
        // URI start, ACTION_MAIN as a normal start and anything else as unknown. Later calls
        // report a resume. If the stopwatch refuses, firstLaunch stays true and the next resume
        // tries the first-launch report again.
        if (this.getTracker().startAppStopWatch(this.firstLaunch)) {
            if (this.firstLaunch) {
                this.firstLaunch = false;
                final Intent intent = this.getIntent();
                if (intent != null) {
                    if (intent.getData() != null) {
                        if (intent.hasExtra("sourceType")) {
                            StatsEvents.sendStartAppNotification(
                                FcmPushService.DefaultPushHandler.getSourceType(intent.getExtras()),
                                FcmPushService.DefaultPushHandler.getSourceId(intent.getExtras()));
                        } else {
                            StatsEvents.sendStartAppUri(intent.getData());
                        }
                    } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                        StatsEvents.sendStartAppNormal();
                    } else {
                        StatsEvents.sendStartAppUnknown();
                    }
                }
            } else {
                StatsEvents.sendStartAppResume();
            }
        }
    }

    /**
     * @return true if notifications are enabled and a push service is declared in the manifest.
     */
    public static boolean isPushEnabled(final Context context)
    {
        // The notification setting is checked on every call; only the manifest scan below is
        // cached.
        if (!androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()) {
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
                                // A declared service counts when its class is FcmPushService or a
                                // subclass of it. The first match ends the loop, and a service
                                // class that cannot be loaded is logged and skipped.
                                if (FcmPushService.class.isAssignableFrom(Class.forName(info.name))) {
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
                // Marked as scanned even when no service matched, so a false result is cached too.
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
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older systems skip the
        // request; nothing happens when it is already granted.
        if (Build.VERSION.SDK_INT >= 33) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
            {
                // When the system says a rationale is due, the dialog is shown instead, and its
                // positive answer leads to the request through onActivityResult.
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
    public void onAttachFragment(final Fragment fragment)
    {
        // Any attached NavigationHandler becomes the current plugin fragment, whichever container
        // it goes into. onBackStackChanged later replaces it with the handler actually in the
        // plugin container.
        if (fragment instanceof NavigationHandler) {
            // Set reference to current plugin fragment.
            this.pluginFragment = (NavigationHandler) fragment;
            final Fragment currPluginFragment = this.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.pluginContainer);
        }
    }

    public NavigationHandler getPluginFragment()
    {
        return this.pluginFragment;
    }

    /**
     * Created on first use, so callers should go through this getter; the field stays null until
     * then.
     */
    public PermissionRetainFragment getPluginHelper()
    {
        // Lazy load helper fragment.
        if (this.pluginFragmentHelper == null) {
            this.pluginFragmentHelper = PermissionRetainFragment.attach(this.getSupportFragmentManager());
        }
        return this.pluginFragmentHelper;
    }

    /**
     * The app's task handler serves as the statistics tracker.
     */
    public StatsTracker getTracker()
    {
        return this.app.getTaskHandler();
    }

    @Override
    public void onConnectivityChanged(final boolean connected)
    {
        // Toggle the loading view.
        if (this.loadingView != null) {
            // The loading view is visible only while there is no connection.
            this.loadingView.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    public TaskHelperFragment getFragmentHelper()
    {
        // Lazy load helper fragment.
        if (this.fragmentHelper == null) {
            // Same lazy pattern as getPluginHelper: read the helper through this getter, not the
            // field.
            this.fragmentHelper = TaskHelperFragment.getOrCreate(this.getSupportFragmentManager());
        }
        return this.fragmentHelper;
    }

    @Override
    public boolean onEvent(final Object event)
    {
        // Every event from the application bus is treated as a registration result. The activity
        // subscribes in onCreate and unsubscribes in onDestroy.
        return this.handleRegistrationResult((MfrRegistrar.RegistrationInfo) event);
    }

    /**
     * Called when the fragment back stack changes.
     */
    @Override
    public void onBackStackChanged()
    {
        final FragmentManager fm = this.getSupportFragmentManager();
        final Fragment startFragment = fm.findFragmentById(ResourceIdsPrimary.mainContainer);
        final Fragment fragment = fm.findFragmentById(ResourceIdsPrimary.pluginContainer);
        // A NavigationHandler found in the plugin container replaces the reference set in
        // onAttachFragment.
        if (fragment instanceof NavigationHandler) {
            this.pluginFragment = (NavigationHandler) fragment;
        }

        // Brings activePluginIds to the back-stack size. A larger stack appends the top plugin's
        // id, an equal size replaces the last id when the top plugin changed, and a smaller stack
        // drops ids from the end. For example, with [home, A, B] and the stack shrinking to one
        // entry, B and then A are removed.
        final int backStackCount = fm.getBackStackEntryCount();
        // Every fragment in the plugin container must carry arguments holding its plugin id.
        final String pluginId = (fragment != null) ? fragment.getArguments().getString("se.evrivik.lib.mfr.PluginId") : null;
        if (backStackCount > this.activePluginIds.size()) {
            this.activePluginIds.add(pluginId);
        } else if (backStackCount == this.activePluginIds.size()) {
            // When both sizes are zero, lastIndex is -1 and nothing changes.
            final var lastIndex = this.activePluginIds.size() - 1;
            if ((lastIndex != -1) && !pluginId.equals(this.activePluginIds.get(lastIndex))) {
                this.activePluginIds.set(lastIndex, pluginId);
            }
        } else {
            for (var ix = this.activePluginIds.size() - 1; ix >= backStackCount; ix--) {
                final String stale = (String) this.activePluginIds.remove(ix);
                // An id that still occurs lower in the list belongs to a plugin that is still
                // open, so its stopwatch and requests are kept.
                if (!this.activePluginIds.contains(stale)) {
                    // Stop stopwatch and delete pending requests for this
                    // plugin.
                    this.getTracker().stopStopWatch(stale);
                    final PluginInfo pluginInfo = this.app.getResourceByName(stale);
                    // Pending transactions are failed only for available plugins that have a
                    // compound key.
                    if ((pluginInfo != null) && this.isPluginAvailable(pluginInfo)) {
                        CompoundKey ck = pluginInfo.getCompoundKey();
                        if (ck != null) {
                            this.app.getRequestQueue().failPendingTransactions(ck);
                        }
                    }
                }
            }
        }

        // The new top plugin's orientation is applied after every back-stack change, pops
        // included.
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
        // The first successful call opens the initial screen. Later calls, made whenever the
        // plugin list loads again, only offer the current intent to handleLaunchIntent, which does
        // nothing unless onNewIntent reset intentOpened. If showInitialScreen finds no home
        // plugin, the flag stays false and the next load tries again.
        if (this.initialViewOpened) {
            this.handleLaunchIntent(this.getIntent());
        } else {
            this.initialViewOpened = this.showInitialScreen();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // This code comes only from NotificationRationaleDialog. RESULT_OK goes on to the real
        // permission request, any other result ends here, and in both cases super never sees the
        // code.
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
        final Fragment plugin = this.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.pluginContainer);
        // A Toggleable plugin whose isChecked returns true takes the back press, so the stack is
        // not popped.
        if ((plugin instanceof Toggleable) && ((Toggleable) plugin).isChecked()) {
            return;
        }

        // Handle regular back event.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The generated ids are restored before super.onCreate, the call that recreates saved
        // fragments, so both id generators already hold their saved state by then.
        this.app = (MfrApplication) this.getApplication();
        FragmentIds.restoreIds(savedInstanceState);
        IdGenerator.restoreIds(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Null saved state means a fresh start, not a recreation after rotation or process death.
        this.firstLaunch = savedInstanceState == null;

        this.setContentView(ResourceIdsTertiary.activityMain);
        // Registers for bus events (see onEvent) and back-stack changes; onDestroy removes both.
        this.app.addEventListener(this);
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);
        this.screenController = this.app.getSessionHelper(this);
        this.statusText = this.findViewById(ResourceIdsPrimary.statusText);
        this.bindLoadingView();
        this.initLibrary();

        // Set the top decor to match provided status bar color.
        if (this.app.isCrashReportingEnabled()) {
            final Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            final int color = androidx.core.content.ContextCompat.getColor(this, ResourceColors.statusBarColor);
            window.setStatusBarColor(color);

            // Set appropriate system bar color.
            final View decor = window.getDecorView();
            // A color with luminance below 0.5 counts as dark and gets light status bar icons. For
            // example, pure black has luminance 0 and clears the light-status-bar flag, while
            // white at 1.0 sets it.
            if (androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5) {
                // Set light text.
                decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            } else {
                // Set dark text.
                decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Runs on every creation, recreations included, and does nothing once the permission is
        // granted.
        this.requestNotificationPermission();
        this.app.setAccount(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.app.removeEventListener(this);
        this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it. It also clears intentOpened so the next
        // openInitialView acts on the intent; that call follows the plugin-list reload in
        // onResume.
        this.setIntent(intent);
        this.intentOpened = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Connectivity monitoring and the screen controller stop here and restart in onResume;
        // stopwatch state is saved on every pause.
        final ConnectivityMonitor connection = this.app.getConnection();
        if (connection != null) {
            connection.removeListener(this);
            connection.stop();
        }

        if (this.screenController != null) {
            this.screenController.unregister();
        }

        this.getTracker().saveStopWatches();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults)
    {
        // The result of the notification request is not acted on; other codes go to super.
        if (requestCode == permissionRequestCode) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The bundle is the one written by onSaveInstanceState, which always stores all three
        // keys. The ids are appended to the list, which is still empty in a new instance.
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
            this.screenController.register();
        }

        // firstLaunch is read before trackLaunch may clear it. A relaunch, or a fresh launch on an
        // already registered device, loads the plugin list directly, passing whether a connection
        // is possible. A fresh launch on an unregistered device registers first.
        final boolean firstLaunch = this.firstLaunch;
        this.trackLaunch();
        if (!firstLaunch || this.app.getRegistrar().isRegistered(this)) {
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
        } else {
            this.registerDeviceAndLoadPlugins();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INITIAL_VIEW_OPENED, this.initialViewOpened);
        outState.putBoolean(EXTRA_INTENT_OPENED, this.intentOpened);
        // The list holds only String plugin ids, so it can be stored as a string array list.
        outState.putStringArrayList(EXTRA_ACTIVE_PLUGINS, this.activePluginIds);
        if (this.screenController != null) {
            this.screenController.saveState(outState);
        }
        // Saved for the restoreIds calls at the start of onCreate.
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

        Fragment fragment = this.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.pluginContainer);
        // Only an ImmersivePluginFragment in the plugin container is told about the focus change,
        // along with whether the window gained focus.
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
        // Clears the reference only while it still points at the leaving fragment, so a newer
        // plugin's reference is kept.
        if (fragment == this.pluginFragment) {
            this.pluginFragment = null;
        }
    }

    /**
     * Handle plugin list reset result.
     */
    public boolean handleRegistrationResult(final MfrRegistrar.RegistrationInfo registrationInfo)
    {
        // A toast naming the new server and company appears when either the old or the new build
        // type is not Release.
        if (registrationInfo.getOldBuildType() != MfrRegistrar.BuildType.Release ||
            registrationInfo.getNewBuildType() != MfrRegistrar.BuildType.Release)
        {
            String langServerChanged = this.getString(
                ResourceIds.serverChangedText,
                registrationInfo.getNewServerUrl(),
                registrationInfo.getNewCompanyName());
            Toast.makeText(this.getApplicationContext(), langServerChanged, Toast.LENGTH_LONG).show();
        }

        // Cleared so that the reload below opens the initial screen again.
        this.initialViewOpened = false;

        final FragmentManager fm = this.getSupportFragmentManager();
        // Each pop runs onBackStackChanged, so activePluginIds empties too, and the stopwatch of
        // each plugin that leaves is stopped.
        this.popAllFragments(fm);
        final Fragment startFragment = fm.findFragmentById(ResourceIdsPrimary.mainContainer);
        if (startFragment != null) {
            final Fragment fragment = fm.findFragmentById(ResourceIdsPrimary.pluginContainer);
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.remove(startFragment);
            if (fragment != null) {
                ft.remove(fragment);
            }
            ft.commit();
            // Runs the removal at once, so both containers are empty before the reloaded plugins
            // launch.
            fm.executePendingTransactions();
        }

        // Flush any pending transactions.
        this.app.getTaskQueue().removeUnreportedEvents();
        SettingsStore.getInstance().loadAll(this.getApplicationContext());

        // The initial screen is opened directly from this callback rather than through
        // openInitialView, so the launch intent is offered only if intentOpened is still false.
        this.app.loadPluginList(
            true,
            new GroupListListener()
            {
                @Override
                public void onLoaded(final List groupList)
                {
                    initialViewOpened = showInitialScreen();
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
        // Each intent is handled at most once. The flag is set before any other check, so an
        // intent replayed from recents is also marked as handled without opening anything.
        if (this.intentOpened) {
            // Already opened.
            return false;
        }
        this.intentOpened = true;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }

        // A data URI is tried first. When the server manager maps it to a plugin, the launch is
        // reported as a notification start if a sourceType extra is present and as a URI start
        // otherwise. The URI's query is then copied into the plugin's launch arguments.
        final Uri uri = intent.getData();
        if (uri != null) {
            // Find plugin info matching deep link.
            final PluginInfo pluginInfo = this.app.getServerManager().findByQuery(uri);

            if (pluginInfo != null) {
                if (intent.hasExtra("sourceType")) {
                    // Push notification trigger.
                    StatsEvents.sendStartPluginNotification(
                        pluginInfo.getPluginId(),
                        FcmPushService.DefaultPushHandler.getSourceType(intent.getExtras()),
                        FcmPushService.DefaultPushHandler.getSourceId(intent.getExtras()));
                } else {
                    // Deep link trigger.
                    StatsEvents.sendStartPluginUri(pluginInfo.getPluginId(), "uri", uri);
                }
                final Bundle args = new Bundle();
                PluginManager.copyQueryToBundle(uri, args);
                this.app.getDataStore().launch(pluginInfo, args);
                return true;
            }
        }

        // Otherwise a nested intent extra may name an activity. It is started only when it
        // resolves to an exported activity, with the component made explicit and every URI grant
        // flag removed, so no URI permission is passed on.
        final Intent pluginIntent = intent.getParcelableExtra("se.evrivik.lib.mfr.Main.ExtraPluginIntent");
        final ActivityInfo target = (pluginIntent != null) ? pluginIntent.resolveActivityInfo(this.getPackageManager(), 0) : null;
        if ((target != null) && target.exported) {
            pluginIntent.setComponent(new ComponentName(target.packageName, target.name));
            pluginIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            this.startActivity(pluginIntent);
            return true;
        }

        // False means nothing was opened, so showInitialScreen falls back to the start plugin.
        return false;
    }

    /**
     * Launches the server's default plugin with empty arguments and applies its orientation. It
     * returns false when no default exists, which makes showInitialScreen give up.
     */
    protected boolean openHomeScreen()
    {
        final PluginInfo homePlugin = this.app.getServerManager().getDefaultPlugin();
        if (homePlugin != null) {
            StatsEvents.sendStartPlugin(homePlugin.getPluginId(), "home_screen");
            this.app.getDataStore().launch(homePlugin, new Bundle());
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
            // Without a home plugin nothing opens and the status text is left as it is, so
            // initialViewOpened remains false.
            return false;
        } else if (!this.handleLaunchIntent(this.getIntent())) {
            this.openStartScreen();
        }

        // Reached whenever the home plugin opened, even if neither the intent nor the start plugin
        // did, so the initial screen counts as shown.
        this.statusText.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Launches the server manager's active plugin, if any; showInitialScreen does not check the
     * result.
     */
    protected boolean openStartScreen()
    {
        final PluginInfo startPlugin = this.app.getServerManager().findActivePlugin();
        if (startPlugin != null) {
            // Open start view plugin if setup.
            StatsEvents.sendStartPlugin(startPlugin.getPluginId(), "start_screen");
            this.app.getDataStore().launch(startPlugin, new Bundle());
            return true;
        }
        return false;
    }

    public void popAllFragments(final FragmentManager fm)
    {
        // popBackStackImmediate returns false once the stack is empty. Each pop runs
        // onBackStackChanged, which trims activePluginIds entry by entry.
        while (fm.popBackStackImmediate()) {
        }
    }

    /**
     * Finds the first active plugin that the server no longer knows or AuthManager does not
     * authorize. It then pops the back-stack entry at that same index inclusively, removing it and
     * every entry above it. For example, with [home, A, B] and A unauthorized, index 1 is popped
     * and only home remains. A null manager means the activity's own.
     */
    public void popUnauthorizedFragments(final FragmentManager fm)
    {
        if (DEBUG_LOG) {
            Logger2.info("Pop unauthorized fragments from back stack, active plugins: " + this.activePluginIds);
        }
        final FragmentManager fragmentManager = fm != null ? fm : this.getSupportFragmentManager();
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
            // These lookups serve only the log messages.
            if (DEBUG_LOG) {
                stalePluginId = (String) this.activePluginIds.get(index);
                stalePlugin = this.app.getServerManager().findByUriOrId(stalePluginId);
            }
            final var entry = fragmentManager.getBackStackEntryAt(index);
            if (fragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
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
        // Creates the push notification channel during onCreate, before the permission request
        // runs.
        FcmPushService.createNotificationChannel(this);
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
        // Queues a StartupTask. Whether it succeeds or fails, the plugin list is requested
        // afterwards; a failure also shows the registration-failed text while the initial view is
        // pending.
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

                    // Set once a response has delivered a non-empty plugin list; handleError then
                    // stays silent for a later error that has no result.
                    boolean hasResults = false;

                    @Override
                    public boolean shouldProceed(Transaction request, TransactionEvent event)
                    {
                        // Each response with a non-empty group list calls openInitialView; once
                        // the initial screen is open, a repeat only offers the launch intent
                        // again. Returning true lets the transaction go on either way.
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
                        // With a result, the group list is read from its request, and a non-empty
                        // list still opens the initial view. Without a result, the error is
                        // dropped if a list was already delivered and otherwise ends in the
                        // no-plugins text.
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

                // The loading text is set first and shown only while the initial view is still
                // pending.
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

    /**
     * Asks whether to request the notification permission and passes the answer to the hosting
     * MainBaseActivity through onActivityResult with rationaleRequestCode. The positive button
     * reports RESULT_OK; the negative button or a cancel reports 0.
     */
    public static class NotificationRationaleDialog extends androidx.fragment.app.DialogFragment
    {

        public static final String TAG = "se.evrivik.lib.mfr.M$d";

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState)
        {
            return new androidx.appcompat.app.AlertDialog.Builder(this.requireContext())
                .setTitle(ResourceIds.rationaleTitle)
                .setMessage(ResourceIds.rationaleMessage)
                .setPositiveButton(
                    ResourceIds.positiveButtonText,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            notifyRationaleResult(RESULT_OK);
                        }
                    })
                .setNegativeButton(
                    ResourceIds.negativeButtonText,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            notifyRationaleResult(0);
                        }
                    })
                .setCancelable(true)
                .setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            notifyRationaleResult(0);
                        }
                    })
                .create();
        }

        @Override
        public void onCancel(final DialogInterface dialog)
        {
            super.onCancel(dialog);
            this.notifyRationaleResult(0);
        }

        private void notifyRationaleResult(final int result)
        {
            final androidx.fragment.app.FragmentActivity activity = this.getActivity();
            // Only a MainBaseActivity host can take the answer; with any other host it is logged
            // and dropped.
            if (activity instanceof MainBaseActivity) {
                ((MainBaseActivity) activity).onActivityResult(rationaleRequestCode, result, null);
            } else {
                Logger2.warning("Wrong activity type for notifications rationale dialog?! (Activity: " + activity + ")");
            }
        }

    }

}
