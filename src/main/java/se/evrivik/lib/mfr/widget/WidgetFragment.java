/*
 * Hosts one plugin inside a child fragment manager and launches it from config. config is not set
 * here, but onViewCreated, onPause and onResume read it. The plugin is loaded when the view is
 * created, and reloaded with a reset on resume if its pending-auth state changed since pause. Back
 * presses go to the plugin fragment first, then pop the child stack. An optional BackStackListener
 * reports stack growth as reset and shrinkage as refresh. Pops and launches that this fragment
 * starts itself are suppressed first, so they go unreported.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.AuthManager;
import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class WidgetFragment extends Fragment {
    protected WidgetConfig config;
    private WidgetFragment.BackStackListener listener;
    private boolean wasAuthorized;

    private boolean canPopBackStack() {
        // More than one entry is required, so the first plugin screen is never popped.
        return getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    private boolean popTopFragment() {
        if (!canPopBackStack()) {
            return false;
        }

        if (listener != null) {
            // Suppressing before the pop keeps the listener from reporting this shrink as a
            // refresh.
            listener.suppress();
        }

        getChildFragmentManager().popBackStack();

        return true;
    }

    private void loadPlugin(boolean doReset) {
        FragmentManager fm = getChildFragmentManager();
        // A load happens only when nothing is attached yet or a reset is forced; otherwise the
        // existing plugin is kept.
        if (fm.getFragments().isEmpty() || doReset) {
            String resourceId = config.getPluginId();
            PluginInfo resource = MfrApplication.getInstance().getResourceByName(resourceId);
            if (resource == null) {
                Logger2.warn("Plugin for widget not found: " + resourceId);
                return;
            }

            FragmentManager mgr = getChildFragmentManager();
            // Pending transactions are run first so the count includes them. Each pop is
            // suppressed and immediate, so the stack is empty and unreported before the launch.
            mgr.executePendingTransactions();
            int count = mgr.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                if (listener != null) {
                    listener.suppress();
                }
                mgr.popBackStackImmediate();
            }

            // This suppresses the next back-stack change, such as one caused by the launch, so it
            // is not reported as a reset.
            if (listener != null) {
                listener.suppress();
            }

            Bundle args = new Bundle();
            args.putString("se.evrivik.lib.mfr.PluginId", resourceId);
            args.putInt("view_type", config.getViewType());
            args.putBoolean("se.evrivik.lib.mfr.Widget", true);
            if (config.getLabel() != null) {
                args.putString("se.evrivik.lib.mfr.HeaderFragment.Title", config.getLabel());
            }

            MfrApplication.getInstance().getDataStore().launchAsync(resource, args, null, getChildFragmentManager());
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        FragmentManager fm = getChildFragmentManager();
        // A listener already bound to a manager is not bound or registered again. It must be set
        // before onAttach to be registered at all.
        if (listener != null && listener.getManager() == null) {
            listener.attach(fm);
            fm.addOnBackStackChangedListener(listener);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            wasAuthorized = state.getBoolean("WasAuthorized", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        String resourceId = config.getPluginId();
        PluginInfo pluginInfo = MfrApplication.getInstance().getResourceByName(resourceId);
        if (pluginInfo != null) {
            // The pause-time state is what onResume compares against to detect an auth change.
            wasAuthorized = AuthManager.hasPendingAuth(pluginInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String resourceId = config.getPluginId();
        PluginInfo pluginInfo = MfrApplication.getInstance().getResourceByName(resourceId);
        if (pluginInfo != null) {
            boolean isAuthorized = AuthManager.hasPendingAuth(pluginInfo);
            // For example, false at pause and true at resume forces a reset reload; equal states
            // only load if nothing is attached.
            boolean doReset = wasAuthorized != isAuthorized;
            wasAuthorized = isAuthorized;
            loadPlugin(doReset);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("WasAuthorized", wasAuthorized);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadPlugin(false);
    }

    public boolean handleBackPressed() {
        BasePluginFragment fragment = (BasePluginFragment) getChildFragmentManager().findFragmentById(ResourceIdsPrimary.widgetMainContainer);
        // The plugin fragment gets the first chance to consume the back press.
        if (fragment != null && fragment.isChecked()) {
            return true;
        }

        if (popTopFragment()) {
            return true;
        }

        return false;
    }

    public void setListener(WidgetFragment.BackStackListener listener) {
        this.listener = listener;
    }

    public static abstract class BackStackListener implements FragmentManager.OnBackStackChangedListener, se.evrivik.lib.mapfragment.Refreshable {
        private BasePluginFragment tabFragment;
        private FragmentManager manager;
        private int lastCount;
        private boolean suppressed;

        /**
         * This is a one-shot flag, cleared at the next onBackStackChanged.
         */
        private void suppress() {
            suppressed = true;
        }

        FragmentManager getManager() {
            return manager;
        }

        void attach(FragmentManager manager) {
            this.manager = manager;
            // The current count becomes the baseline for the first change.
            lastCount = manager.getBackStackEntryCount();
        }

        @Override
        public void onBackStackChanged() {
            // Re-registers on the current plugin fragment, then reports whether the back stack
            // grew or shrank unless the change was caused by this fragment itself.
            if (tabFragment != null) {
                tabFragment.removeListener(this);
            }

            // The listener follows whichever plugin fragment currently sits in the main container,
            // so after each change it moves to the new one.
            tabFragment = (BasePluginFragment) manager.findFragmentById(ResourceIdsPrimary.widgetMainContainer);
            if (tabFragment != null) {
                tabFragment.addListener(this);
            }

            int newCount = manager.getBackStackEntryCount();
            if (!suppressed) {
                if (newCount > lastCount) {
                    onReset();
                } else if (newCount < lastCount) {
                    onRefresh();
                }
            }

            // lastCount is updated even for suppressed changes, so the next comparison starts from
            // the real count.
            suppressed = false;
            lastCount = newCount;
        }
    }

    public static abstract class NavigationEntry {
        protected final String type;

        public NavigationEntry(String type) {
            this.type = type;
        }
    }
}
