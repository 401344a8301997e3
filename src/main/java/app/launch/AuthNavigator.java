/*
 * Routes plugin launches through authentication first. launchAsync posts each request to the
 * main-thread executor, where launchNow does one of four things: it queues the request until an
 * account activity exists, hands off to launchAuth while auth plugins are still pending, waits out
 * a saved fragment-manager state, or finally shows the plugin. launchAuth starts either the single
 * resolvable auth plugin or the auth list plugin in chooser mode, and registers an
 * AuthSuccessCallback that relaunches the original request once authentication succeeds.
 * Back-stack entries pushed for auth plugins carry an "auth" tag prefix, and launchNow pops such a
 * top entry before showing the next plugin.
 */
package app.launch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import app.auth.AuthManager;
import app.auth.AuthPluginInfo;
import auth.CompletionHandler;
import app.dialog.CardListFragment;
import app.dialog.DefaultCardFragment;
import app.media.AppExecutors;
import app.statistics.StatsEvents;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.BlankFragment;
import se.evrivik.lib.mapfragment.BaseLayoutFragment;
import se.evrivik.lib.mapfragment.EmptyFragment;
import se.evrivik.lib.mapfragment.HeaderFragment;
import se.evrivik.lib.mapfragment.HomeScreenHeaderFragment;
import se.evrivik.lib.mapfragment.LayoutOverrideFragment;
import se.evrivik.lib.mapfragment.MainBaseActivity;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mapfragment.PermissionFragmentCompat;
import se.evrivik.lib.mapfragment.Marker;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.TitleFragment;
import se.evrivik.lib.mfr.plugin.AuthListPlugin;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

import logging.Logger2;

/**
 * Launches plugins, running the required authentication plugins first.
 */
public class AuthNavigator implements Navigator, MfrApplication.AccountListener {
    /**
     * Launches deferred while getAccount() returned null. Each entry re-posts its launch through
     * launchAsync, and accepts runs them in insertion order.
     */
    private final Queue<Runnable> pending = new LinkedList<>();

    /**
     * Registers this navigator as the application's account listener, whose accepts callback
     * drains the pending queue.
     */
    public AuthNavigator() {
        MfrApplication.getInstance().addAccountListener(this);
    }

    /**
     * Does the actual launch work; launchAsync posts calls here on the main-thread executor. The
     * early exits (no account, auth required, saved state) re-enter through launchAsync later, so
     * one request can pass through here several times before a fragment is committed.
     */
    private void launchNow(
            @NonNull final PluginInfo plugin,
            @Nullable final Bundle args,
            @Nullable final Fragment fragment,
            @Nullable final FragmentManager fragmentManager) {

        final MfrApplication     app     = MfrApplication.getInstance();
        final MainBaseActivity   account = app.getAccount();

        // With no account activity there is nothing to host fragments or start activities, so the
        // launch is queued and replayed through launchAsync when accepts drains the queue.
        if (account == null) {
            pending.add(new Runnable() {
                @Override
                public void run() {
                    launchAsync(plugin, args, fragment, fragmentManager);
                }
            });
            return;
        }

        // Check if an authentication plugin is required
        if (launchAuth(plugin, args, fragment, app, fragmentManager)) return;

        // The caller's manager wins. Otherwise the account activity's support fragment manager is
        // used, which is always the case for launch and launchWithFragment.
        FragmentManager manager = fragmentManager;
        if (manager == null) {
            manager = account.getSupportFragmentManager();
        }

        // If the fragment manager is still saving state, wait for it...
        if (manager.isStateSaved()) {
            // Committing while state is saved would throw, so the launch is postponed. The
            // callback waits for any fragment in this manager to resume while it is no longer
            // saving state, then relaunches with that manager.
            manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                private boolean launched;

                @Override
                public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                    // Make sure the launched is only called once and if the target fragment manager is no
                    // longer saving state
                    if (!fm.isStateSaved() && !launched) {
                        // The flag and the unregister together make the relaunch happen at most
                        // once per registration.
                        launched = true;
                        fm.unregisterFragmentLifecycleCallbacks(this);

                        launchAsync(plugin, args, fragment, fm);
                    }
                }
            }, false);

            return;
        }

        // A top entry whose name starts with "auth" was pushed for an auth plugin by the tagging
        // at the end of this method. Popping it removes the finished auth screen before the
        // requested plugin is shown.
        int entries = manager.getBackStackEntryCount();

        if (entries > 0) {
            String backTag = manager.getBackStackEntryAt(entries - 1).getName();
            if (backTag != null && backTag.startsWith("auth")) {
                manager.popBackStack();
            }
        }

        // A null fragment means the plugin is launched as an activity instead.
        BasePluginFragment pluginFragment = plugin.createFragment(args);

        if (pluginFragment == null) {
            // There was no fragment information available,
            // so we look for an activity intent instead
            List<Intent> intents = plugin.getActivityIntents(account);
            if (intents != null && !intents.isEmpty()) {
                // Intents are tried in order: the first one that starts returns, and an
                // ActivityNotFoundException moves on to the next. If every intent fails, or there
                // are none, the toast below is shown.
                for (Intent i : intents) {
                    i.putExtra("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
                    try {
                        account.startActivity(i);
                        return;
                    } catch (ActivityNotFoundException e) {
                        Logger2.warn(String.format(Locale.US, "Could not find activity to handle intent for plugin: %s", plugin.getPluginId()));
                    }
                }
            } else {
                Logger2.warn(String.format(Locale.US, "No fragment and no activity intents for plugin: %s", plugin.getPluginId()));
            }
            Toast.makeText(app, ResourceIds.pluginLaunchFailed, Toast.LENGTH_LONG).show();
        } else {
            // When args is non-null, the caller's own Bundle receives the plugin id and container
            // ids below. The header, footer and dialog card fragments all share this same Bundle
            // instance.
            Bundle fragmentArgs = args;
            if (fragmentArgs == null) fragmentArgs = new Bundle();

            // The widget flag selects the widget variants of the header, main and footer
            // containers; the dialog card container id is the same in both modes.
            boolean isWidget = fragmentArgs.getBoolean("se.evrivik.lib.mfr.Widget", false);
            int headerFragmentId = isWidget ? ResourceIdsPrimary.widgetHeaderContainer : ResourceIdsPrimary.headerContainer;
            int dialogCardContainerFragmentId = ResourceIdsPrimary.dialogCardContainer;
            int mainFragmentId = isWidget ? ResourceIdsPrimary.widgetMainContainer : ResourceIdsPrimary.mainContainer;
            int footerFragmentId = isWidget ? ResourceIdsPrimary.widgetFooterContainer : ResourceIdsPrimary.footerContainer;

            fragmentArgs.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
            fragmentArgs.putInt("se.evrivik.lib.mfr.MainFragmentId", mainFragmentId);
            fragmentArgs.putInt("se.evrivik.lib.mfr.DialogCardContainerFragmentId", dialogCardContainerFragmentId);
            fragmentArgs.putInt("se.evrivik.lib.mfr.HeaderFragmentId", headerFragmentId);
            fragmentArgs.putInt("se.evrivik.lib.mfr.FooterFragmentId", footerFragmentId);

            pluginFragment.setArguments(fragmentArgs);

            Fragment headerFragment = null;
            Fragment footerFragment = null;
            Fragment dialogCardContainer;

            // Only plugins that can navigate back get header and footer fragments and replace the
            // containers. The first matching condition wins, so a retained-state plugin gets a
            // BlankFragment even if it is also the home screen.
            if (pluginFragment.canNavigateBack()) {
                if (pluginFragment.isRetainedState()) {
                    headerFragment = new BlankFragment();
                } else if (plugin.isHomeScreen()) {
                    headerFragment = new HomeScreenHeaderFragment();
                } else if (pluginFragment.isWidget()) {
                    headerFragment = new se.evrivik.lib.mfr.widget.HeaderFragment();
                } else if(pluginFragment instanceof PermissionFragmentBase){
                    headerFragment = new TitleFragment();
                }else
                if (pluginFragment instanceof Marker) {
                    headerFragment = new PermissionFragmentCompat();
                } else {
                    headerFragment = new HeaderFragment();
                }
                headerFragment.setArguments(fragmentArgs);
                if (pluginFragment.isRetainedState()) {
                    footerFragment = new EmptyFragment();

                }
                else if (plugin.isHomeScreen()) {
                    footerFragment = new LayoutOverrideFragment();
                } else {
                    footerFragment = new BaseLayoutFragment();
                }
                footerFragment.setArguments(fragmentArgs);
            }
            // Chosen for every plugin, but only placed into a container when the plugin can
            // navigate back and is not a widget.
            if (pluginFragment.isPluginEnabled()) {
                dialogCardContainer = new CardListFragment();
            } else {
                dialogCardContainer = new DefaultCardFragment();
            }
            dialogCardContainer.setArguments(fragmentArgs);

            // Make sure the plugins origin is attached to a target request
            // code if available.
            if (fragmentArgs.containsKey("se.evrivik.lib.mfr.TargetRequest")) {
                pluginFragment.setTargetFragment(fragment, fragmentArgs.getInt("se.evrivik.lib.mfr.TargetRequest"));
            }

            FragmentTransaction ft = manager
                    .beginTransaction();

            if (pluginFragment.canNavigateBack()) {
                ft
                        .replace(headerFragmentId, headerFragment);
                   // In widget mode the dialog card container is left as it is.
                   if (!isWidget)  ft.replace(dialogCardContainerFragmentId, dialogCardContainer);

                  ft .replace(mainFragmentId, pluginFragment)
                        .replace(footerFragmentId, footerFragment);
            } else {
                // Without back navigation the plugin fragment is added with container id 0, so
                // headerFragment and footerFragment stay null on this path.
                ft.add(0, pluginFragment, null);
            }

            // The home screen plugin is not added to the back stack.
            if (!plugin.isHomeScreen()) {
                // The tag is an "auth" prefix for auth plugins, then the current entry count, then
                // the fragment's canonical class name. For example, an AuthPlugin launched with
                // two entries already on the stack gets "auth2" followed by the class name, which
                // the startsWith check above later pops.
                String backStackTag = "";
                if (plugin instanceof AuthPlugin || plugin instanceof AuthListPlugin) {
                    backStackTag += "auth";
                }
                backStackTag += manager.getBackStackEntryCount() + pluginFragment.getClass().getCanonicalName();
                pluginFragment.setBackStackTag(backStackTag);
                ft.addToBackStack(backStackTag);
            }

            // commit schedules the transaction rather than running it at once; the earlier
            // isStateSaved check is what keeps it from throwing here.
            ft.commit();

        }
    }


    /**
     * Optionally launches the authentication plugin if required.
     *
     * @param plugin The plugin to launch after authentication if required.
     * @param args Optional fragment arguments to hand over if the plugin
     * is launched after authentication.
     * @param fragment Optional fragment to return callbacks to if the
     * plugin is launched after authentication.
     * @param app The application.
     * @param fragmentManager Fragment manager to launch the plugin fragment
     * in.
     * @return False if no authentication is required, otherwise true.
     */
    private boolean launchAuth(@NonNull final PluginInfo plugin, Bundle args, Fragment fragment, MfrApplication app, FragmentManager fragmentManager) {
        // Asks the loader which auth plugins still block this plugin. An empty list lets launchNow
        // go on to show the plugin itself.
        AuthManager pluginLoader = app.getPluginLoader();
        List<AuthPluginInfo> authPlugins = pluginLoader.getPendingAuthPlugins(plugin);

        if (authPlugins.isEmpty()) {
            // Plugin is already authenticated
            return false;
        }

        // Only auth plugins whose id resolves to a resource are kept, and the set drops duplicate
        // ids. selected ends up as the last resolvable entry, which is used only when exactly one
        // id remains.
        HashSet<String> availableAuthIds = new HashSet<>();
        AuthPluginInfo selected = null;

        for (AuthPluginInfo available : authPlugins) {
            String id = available.getPluginId();
            PluginInfo pi = app.getResourceByName(id);
            if (pi != null) {
                availableAuthIds.add(id);
                selected = available;
            }
        }

        // Returning true here, as on the other failure paths, makes launchNow stop, so the
        // requested plugin is not launched at all.
        if (availableAuthIds.isEmpty()) {
            Logger2.error("Auth plugin not found! Failed launching: " + plugin);
            // No authentication plugin available for this plugin
            return true;
        }

        // The callback keeps the original plugin, args, fragment and manager so the request can be
        // replayed after authentication.
        pluginLoader.registerCompletionHandler(new AuthSuccessCallback(plugin, args, fragment, fragmentManager), availableAuthIds);

        // If the widget argument was passed to the plugin, pass it through to
        // the auth plugin.
        boolean isWidget = args != null && args.getBoolean("se.evrivik.lib.mfr.Widget", false);
        // A fresh Bundle; the only value carried over from the caller's args is the widget flag.
        Bundle launchArgs = new Bundle();
        if (isWidget) {
            launchArgs.putBoolean("se.evrivik.lib.mfr.Widget", true);
        }

        // Several candidates go to the auth list plugin in chooser mode, filtered to the
        // resolvable ids. The stats array still lists every pending auth plugin, resolvable or
        // not.
        if (availableAuthIds.size() > 1) {


            PluginInfo pi = app.getResourceByClass(AuthListPlugin.class);
            if (pi == null) {
                // No auth list plugin configured or available
                Logger2.error("Auth list plugin not found! Failed launching: " + plugin);
                return true;
            }

            String[] stats = new String[authPlugins.size()];
            for (int i = 0 ; i < stats.length ; i++) {
                stats[i] = authPlugins.get(i).getExternalIdentifier();
            }
            StatsEvents.sendStartPluginAuthorized(pi.getPluginId(), "auth", stats);

            launchArgs.putBoolean("se.evrivik.lib.mfr.auth.FragmentArgChooserMode", true);
            launchArgs.putStringArrayList("se.evrivik.lib.mfr.auth.FragmentArgFilterIds", new ArrayList<>(availableAuthIds));

            // Auth screens are launched with a null fragment, so they get no target fragment.
            launchAsync(pi, launchArgs, null, fragmentManager);
        } else {
            // Only one auth plugin is available
            PluginInfo pi = app.getResourceByName((selected.getPluginId()));
            // selected was already resolved in the loop above, so this lookup repeats that one.
            if (pi == null) {
                // No auth plugin configured or available
                Logger2.error("Auth plugin (" + selected.getPluginId() + ") not found! Failed launching: " + plugin);
                return true;
            }

            StatsEvents.sendStartPluginAuthorized(pi.getPluginId(), "auth", selected.getExternalIdentifier());
            launchArgs.putInt("view_type", 2);
            launchAsync(pi, launchArgs, null, fragmentManager);
        }
        return true;
    }

    @Override
    public void launch(@NonNull PluginInfo plugin, @Nullable Bundle args) {
        launchWithFragment(plugin, args, null);
    }

    /**
     * Account-listener callback: it runs every queued launch in FIFO order, and each one only
     * re-posts to the main-thread executor. It always returns true and never reads the activity
     * parameter.
     */
    @Override
    public boolean accepts(MainBaseActivity activity) {
        while (!pending.isEmpty()) {
            pending.remove().run();
        }
        return true;
    }

    /**
     * Hands launchNow to AppExecutors.mainThreadExecutor instead of calling it directly. Every
     * launch path, including queued and postponed ones, goes through here.
     */
    @Override
    public void launchAsync(@NonNull final PluginInfo plugin, @Nullable final Bundle args, @Nullable final Fragment fragment, @Nullable final FragmentManager f) {
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                launchNow(plugin, args, fragment, f);
            }
        });
    }

    /**
     * Passes a null manager, so launchNow uses the account activity's support fragment manager.
     * fragment becomes the target fragment only when args carry a target request code.
     */
    public void launchWithFragment(@NonNull final PluginInfo plugin, @Nullable final Bundle args, @Nullable final Fragment fragment) {
        launchAsync(plugin, args, fragment, null);
    }


    /**
     * Holds the original launch request until the auth flow reports success.
     */
    private static class AuthSuccessCallback implements CompletionHandler {
        private final PluginInfo plugin;
        private final Bundle args;
        private final Fragment fragment;
        private final FragmentManager fragmentManager;

        AuthSuccessCallback(@NonNull PluginInfo plugin, @Nullable Bundle args, @Nullable Fragment fragment, @Nullable FragmentManager fragmentManager) {
            this.plugin = plugin;
            this.args = args;
            this.fragment = fragment;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onSuccess() {
            StatsEvents.sendStartPlugin(plugin.getPluginId(), "auth_success");
            // Relaunches the original request with its original args, fragment and manager.
            MfrApplication.getInstance().getDataStore().launchAsync(plugin, args, fragment, fragmentManager);
        }

        @Override
        public void onCancel() {
        }
    }
}
