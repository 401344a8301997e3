/*
 * Shows several widget configs as tabs, each a TabPageFragment in its own FrameLayout. Each
 * frame's generated id is kept across recreation. The tab bar drives selectTab, which shows only
 * the selected page's frame. A back stack of ChangeTabEntry records tab switches and in-page
 * navigation reported by each page's NavigationListener. isChecked pops that stack to undo the
 * latest step, or falls back to the current page's own back handling. View ids, the selected index
 * and the back stack are saved to state and restored in onCreate.
 */
package se.evrivik.lib.mfr.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
import app.media.IdGenerator;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class WidgetTabFragment extends BasePluginFragment<WidgetTabPlugin> {
    /**
     * Maps a "pluginId:viewType" key to a generated view id. Configs with the same key share one
     * id, and reused ids keep a restored page fragment attached to its frame.
     */
    private final HashMap viewIds = new HashMap();
    /**
     * Used as a stack, with push and pop at the head. Saving iterates from the head and restoring
     * appends to the tail, so the order survives recreation.
     */
    private final ArrayDeque backStack = new ArrayDeque();
    private ArrayList tabs;
    private WidgetTabBar tabBar;
    private View emptyView;
    private TextView emptyText;
    private ViewGroup container;
    private int currentIndex;
    private boolean scenesMode;
    private boolean accessibilityMode;

    private void applyMargin(FrameLayout view, WidgetConfig config) {
        int marginPx = config.getMarginPx(getResources());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(marginPx, 0, marginPx, 0);
        view.setLayoutParams(lp);
    }

    private int clampIndex(int i) {
        // Clamps into 0 to size - 1. With no tabs, max(0, -1) gives 0.
        return Math.max(0, Math.min(i, tabs.size() - 1));
    }

    private boolean handleTabBack(int targetIndex) {
        if (tabs.isEmpty()) {
            return false;
        }
        // The page is looked up by its frame id and asked to handle back; a missing page means
        // nothing was handled.
        WidgetConfig config = (WidgetConfig) tabs.get(targetIndex);
        if (config != null) {
            int pageViewId = getViewId(config);
            WidgetFragment pageFrag = (TabPageFragment) getChildFragmentManager().findFragmentById(pageViewId);
            if (pageFrag != null) {
                return pageFrag.handleBackPressed();
            }
        }

        return false;
    }

    private int getViewId(WidgetConfig config) {
        // For example, plugin "weather" with view type 2 gives the key "weather:2".
        String key = config.getPluginId() + ":" + config.getViewType();
        Integer id = (Integer) viewIds.get(key);
        if (id == null) {
            id = IdGenerator.nextId();
            viewIds.put(key, id);
        }
        return id;
    }

    private void updateEmptyState() {
        if (emptyView != null) {
            // The content view shows when there are tabs, and the empty text shows when there are
            // none.
            emptyView.setVisibility((!tabs.isEmpty()) ? View.VISIBLE : View.GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(tabs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupTabBar(WidgetTabBar tabBar, Bundle savedInstanceState) {
        if (tabBar == null) {
            return;
        }

        // With one tab or none, the bar is hidden and no selection listener is set.
        if (tabs.size() <= 1) {
            tabBar.setVisibility(View.GONE);
            return;
        }

        tabBar.setScenes(scenesMode);
        tabBar.setAccessibilityMode(accessibilityMode);

        for (int i = 0; i < tabs.size(); i++) {
            WidgetConfig config = (WidgetConfig) tabs.get(i);
            tabBar.setPluginIdAt(i, config.getPluginId());
        }

        // Bounds and the index are set only on a fresh start. After recreation, onResume's
        // syncTabBar pushes the restored index.
        if (savedInstanceState == null) {
            tabBar.setMinIndex(0);
            tabBar.setMaxIndex(tabs.size() - 1);
            tabBar.setCurrentIndex(currentIndex);
        }

        tabBar.setOnSelectionChangeListener(new WidgetTabBar.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(WidgetTabBar tabBar) {
                // The bar's index is made relative to its minimum, giving a position in tabs.
                int newIndex = tabBar.getCurrentIndex() - tabBar.getMinIndex();
                selectTab(newIndex, true);
            }
        });
    }

    /**
     * forward is true for user-driven changes, which are recorded for back. It is false when
     * isChecked replays a back step, so nothing is pushed.
     */
    private void selectTab(Integer newIndex, boolean forward) {
        int curIndex = currentIndex;
        currentIndex = newIndex;

        WidgetConfig config = (WidgetConfig) tabs.get(newIndex);
        if (config == null) {
            return;
        }

        int selectedViewId = getViewId(config);

        // For handling back presses.
        if (curIndex != newIndex && forward) {
            // Switching from tab 0 to 2 pushes changeTab(0), so a back press returns to tab 0.
            backStack.push(new ChangeTabEntry("changeTab", curIndex));

            onReset();
        }

        // Pages are shown or hidden by matching each frame's id against the selected page's view
        // id.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getId() == selectedViewId) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    private void syncTabBar() {
        if (tabBar != null) {
            tabBar.setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        WidgetTabPlugin plugin = getPlugin();
        // Without a plugin, the fragment pops back and skips all setup.
        if (plugin == null) {
            popToBackStackTag();
            return;
        }

        scenesMode = plugin.isScenesEnabled();
        accessibilityMode = plugin.isAccessibilityMode();
        tabs = plugin.getWidgets();

        int savedTabIndex = 0;
        if (state != null) {
            Serializable savedIds = state.getSerializable("se.evrivik.lib.mfr.WidegtTabFragment.WidgetViewIds");
            if (savedIds instanceof HashMap) {
                viewIds.putAll((HashMap) savedIds);
            }

            savedTabIndex = state.getInt("se.evrivik.lib.mfr.widget.WidgetTabFragment.CurrentIndex", 0);

            ArrayList<String> stack = state.getStringArrayList("se.evrivik.lib.mfr.WidgetTabFragment.BackStack");
            if (stack != null) {
                for (String entry : stack) {
                    try {
                        backStack.add(ChangeTabEntry.fromJson(entry));
                    } catch (JSONException e) {
                        Logger2.error("Failed restoring backstack entry from JSON: " + entry, e);
                    }
                }
            }
        }

        // The saved index is clamped in case the list shrank: a saved 3 with two tabs becomes 1.
        currentIndex = clampIndex(savedTabIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        int layoutId = ResourceIdsTertiary.widget_tabs;
        // Scenes mode takes priority over accessibility mode when choosing the layout.
        if (scenesMode) {
            layoutId = ResourceIdsTertiary.widget_tabs_scenes;
        } else if (accessibilityMode) {
            layoutId = ResourceIdsTertiary.widget_tabs_accessible;
        }

        View fragmentView = inflater.inflate(layoutId, group, false);

        container = (ViewGroup) fragmentView.findViewById(ResourceIdsPrimary.widget_container);
        if (container != null) {
            for (int i = 0; i < tabs.size(); i++) {
                WidgetConfig config = (WidgetConfig) tabs.get(i);

                // Reusing the id generated or restored for this config lets a restored page
                // fragment land in the matching frame.
                int pageViewId = getViewId(config);

                FrameLayout view = new FrameLayout(container.getContext());
                view.setId(pageViewId);
                view.setVisibility((i == currentIndex) ? View.VISIBLE : View.GONE);

                container.addView(view);

                applyMargin(view, config);
            }
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        syncTabBar();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putSerializable("se.evrivik.lib.mfr.WidegtTabFragment.WidgetViewIds", viewIds);
        state.putInt("se.evrivik.lib.mfr.widget.WidgetTabFragment.CurrentIndex", currentIndex);

        if (!backStack.isEmpty()) {
            ArrayList<String> entries = new ArrayList<>();
            Iterator iter = backStack.iterator();
            while (iter.hasNext()) {
                ChangeTabEntry entry = (ChangeTabEntry) iter.next();
                try {
                    entries.add(entry.toJson());
                } catch (JSONException e) {
                    Logger2.error("Failed storing backstack entry as JSON: " + entry, e);
                }
            }
            state.putStringArrayList("se.evrivik.lib.mfr.WidgetTabFragment.BackStack", entries);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        emptyView = view.findViewById(ResourceIdsPrimary.widget_content);
        tabBar = (WidgetTabBar) view.findViewById(ResourceIdsPrimary.widget_tab_bar);

        setupTabBar(tabBar, state);

        emptyText = (TextView) view.findViewById(ResourceIdsPrimary.empty_text);

        if (!tabs.isEmpty()) {
            FragmentManager fm = getChildFragmentManager();
            // All existing child fragments start here as unused, and reused pages are taken out.
            // What remains, such as pages for configs no longer listed, is removed in the same
            // transaction.
            ArrayList<Fragment> unusedFragments = new ArrayList(fm.getFragments());

            FragmentTransaction transaction = fm.beginTransaction();
            int index = 0;

            for (WidgetConfig config : (ArrayList<WidgetConfig>) tabs) {
                int pageViewId = getViewId(config);

                TabPageFragment pageFrag = (TabPageFragment) fm.findFragmentById(pageViewId);
                if (pageFrag == null) {
                    pageFrag = new TabPageFragment();
                    pageFrag.setArguments(config.toBundle());
                    transaction.add(pageViewId, pageFrag);
                } else {
                    unusedFragments.remove(pageFrag);
                }

                // Each page gets a listener for its position, set again on every view creation,
                // including for reused fragments.
                pageFrag.setListener(new NavigationListener(index++));
            }

            for (Fragment f : unusedFragments) {
                transaction.remove(f);
            }

            // Committing now makes the pages exist before this method returns.
            transaction.commitNow();
        }

        updateEmptyState();
    }

    @Override
    public boolean isChecked() {
        // Undoes the latest step. A tab switch reselects the old tab without recording it and
        // updates the bar; a navigation entry hands back to that page.
        if (!backStack.isEmpty()) {
            ChangeTabEntry entry = (ChangeTabEntry) backStack.pop();

            onRefresh();

            if (entry.isChangeTab()) {
                selectTab(entry.tabIndex, false);
                syncTabBar();
            } else {
                handleTabBack(entry.tabIndex);
            }

            return true;
        } else if (handleTabBack(currentIndex)) {
            return true;
        }

        return super.isChecked();
    }

    public static class TabPageFragment extends WidgetFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
            config = WidgetConfig.fromBundle(getArguments());
            return inflater.inflate(ResourceIdsTertiary.widget_tab_page, group, false);
        }
    }

    private class NavigationListener extends WidgetFragment.BackStackListener {
        private final int index;

        NavigationListener(int index) {
            this.index = index;
        }

        @Override
        public void onRefresh() {
            // This removes the first matching entry from the head, which is the most recent
            // navigation on this page.
            backStack.removeFirstOccurrence(new ChangeTabEntry("navigation", index));

            WidgetTabFragment.this.onRefresh();
        }

        @Override
        public void onReset() {
            // Each growth of a page's stack is recorded so that back can be routed to that page.
            backStack.push(new ChangeTabEntry("navigation", index));

            WidgetTabFragment.this.onReset();
        }
    }

    private static class ChangeTabEntry extends WidgetFragment.NavigationEntry {
        private final int tabIndex;

        ChangeTabEntry(String type, int tabIndex) {
            super(type);
            this.tabIndex = tabIndex;
        }

        public static ChangeTabEntry fromJson(String string) throws JSONException {
            JSONObject json = new JSONObject(string);
            return new ChangeTabEntry(json.getString("type"), json.getInt("tabIndex"));
        }

        public boolean isChangeTab() {
            return "changeTab".equals(type);
        }

        public String toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("tabIndex", tabIndex);
            return json.toString();
        }

        /**
         * Equality by type and index is what lets removeFirstOccurrence find an entry built fresh
         * in NavigationListener.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ChangeTabEntry) {
                ChangeTabEntry that = (ChangeTabEntry) o;
                return (Objects.equals(that.type, type) && that.tabIndex == tabIndex);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash combines the same two fields that equals compares.
            return Arrays.hashCode((Object[]) (new Object[]{type, tabIndex}));
        }

        @Override
        public String toString() {
            StringBuilder sb = (new StringBuilder(super.toString())).append('[');
            sb.append("type").append('=').append(type).append(',');
            sb.append("tabIndex").append('=').append(tabIndex);
            return sb.append(']').toString();
        }
    }
}
