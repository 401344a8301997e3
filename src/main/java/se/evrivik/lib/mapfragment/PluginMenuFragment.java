/*
 * Shows the application's plugin list as a filterable menu with a search box. onCreate reads its
 * settings from the host plugin and builds one predicate chain that excludes the current plugin,
 * hidden and fixed items, and items outside a configured category, and that applies the search
 * query. onResume syncs the query, attaches the text watcher, reloads and registers for
 * server-manager list events. onPause saves scroll and detaches both. Each load copies the data,
 * filters it, refills the adapter and restores the saved scroll. Tapping a row swaps favorite and
 * discarded state. The image command launches the plugin. Image loads and item updates redraw only
 * rows currently on screen.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.categories.CategoryFilter;
import app.http.ErrorType;
import app.http.LoaderListener;
import http.ResourceUpdate;
import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.launch.PluginKey;
import app.statistics.StatsEvents;
import util.CollectionUtils;
import util.FilterChain;
import util.Filters;
import util.Predicate;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;

public class PluginMenuFragment extends PermissionFragmentBase<PluginMenuPlugin>
        implements Filters.BusSubscriber {

    /**
     * Created in setupList during onViewCreated; the image and item-update callbacks read it, so
     * they must not run before the view exists.
     */
    private ItemAdapter                 adapter;
    /**
     * Created in onCreate only when hasFavorites is true, and getView only uses it under the same
     * flag.
     */
    private ImageRequest.ImageTarget    favoritesListener;
    /**
     * Created only when hasDiscarded is true; used in getView only under that flag.
     */
    private ImageRequest.ImageTarget    discardedListener;
    private View.OnClickListener        favoriteClickListener;
    private MenuHelper                  favoritesStore;
    private MfrApplication              app;
    private String                      pluginId;
    private EditText                    searchField;
    private Predicate                   filterChain;
    private TextWatcher                 searchWatcher;
    private View.OnClickListener        itemClickListener;
    private ListView                    listView;
    /**
     * The same instance that addSearchFilter appends to the chain, so setQuery changes the chain's
     * behaviour without rebuilding it.
     */
    private SearchFilter                searchFilter;
    private String                      sourceFilterId;
    private boolean                     hasFavorites;
    private boolean                     hasDiscarded;
    private boolean                     showFavoritesOnly;
    private TextView                    emptyView;

    /*
     * Scroll position when activity has been restarted.
     */
    private int scrollIndex;
    /**
     * Top of the first visible row in pixels relative to the list, paired with scrollIndex for
     * setSelectionFromTop.
     */
    private int scrollOffset;

    /**
     * Literal, case-insensitive substring match against an item's title or subtitle. Because the
     * query is quoted, "a.b" matches "XA.Bz" but not "axb".
     */
    private static class SearchFilter extends Predicate {

        private Pattern pattern;

        private boolean matchesText(String text) {
            if (text == null) {
                return false;
            }
            // find() rather than matches(), so the query may occur anywhere in the text.
            return pattern.matcher(text).find();
        }

        @Override
        public boolean accept(Object object) {
            return matchesItem((PluginInfo) object);
        }

        public boolean isEmpty() {
            return pattern == null;
        }

        public boolean matchesItem(PluginInfo item) {
            // With no query every item passes, so the list is unfiltered while the search box is
            // empty.
            if (isEmpty()) {
                return true;
            }
            if (matchesText(item.getTitle())) {
                return true;
            }
            if (matchesText(item.getSubtitle())) {
                return true;
            }
            return false;
        }

        /**
         * An empty query clears the pattern instead of compiling an empty one. Unicode case
         * folding also lets non-ASCII letters match across case.
         */
        public void setQuery(CharSequence query) {
            if (query.length() > 0) {
                pattern = Pattern.compile(
                        Pattern.quote(String.valueOf(query)),
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            } else {
                pattern = null;
            }
        }
    }

    public class ItemAdapter extends ArrayAdapter<PluginInfo> {

        public ItemAdapter(Context context) {
            // ArrayAdapter writes toString() into txt1. getView overwrites that with the title.
            super(context, LayoutIds.list_row_box_image, ViewIds.txt1);
        }

        /**
         * Linear scan comparing request objects by identity against each item's icon and
         * background request. Returns -1 when no item holds the request, and isPositionVisible
         * then treats the row as off-screen.
         */
        public int findPosition(ImageRequest image) {
            for (int p = 0; p < getCount(); p++) {
                PluginInfo item = getItem(p);
                if ((item.getIconRequest() == image) ||
                    (item.getBackgroundRequest() == image)) {
                    return p;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The superclass inflates a new row or reuses the recycled one. Every property below
            // is therefore set on each bind, so no state is left over from another item.
            view = super.getView(position, view, parent);

            PluginInfo plugin = getItem(position);

            // The click listeners read the item back from this tag.
            view.setTag(plugin);
            view.setOnClickListener(getItemClickListener());

            // Favorite state decides the text colours and the checkbox state below.
            boolean selected = (favoritesStore.isFavorite(plugin));

            TextView titleText = view.findViewById(ViewIds.txt1);
            if (titleText != null) {
                titleText.setText(plugin.getTitle());
                titleText.setTextColor(getResources().getColor(
                        (selected) ? ColorRes.resIdJ : ColorRes.resIdK));
            }
            TextView subtitleText = view.findViewById(ViewIds.txt2);
            if (subtitleText != null) {
                subtitleText.setText(plugin.getSubtitle());
                subtitleText.setTextColor(getResources().getColor(
                        (selected) ? ColorRes.resIdH : ColorRes.resIdI));
            }
            // The icon column is shown only when the host plugin enabled icons or icon
            // backgrounds; otherwise it is GONE and takes no space.
            if (hasFavorites || hasDiscarded) {
                view.findViewById(ViewIds.flt1).setVisibility(View.VISIBLE);
                float iconHeight = getActivity().getResources().
                        getDimension(DimenRes.resIdH);
                float iconWidth = PluginInfo.calculateSize(
                        getActivity().getResources().getDimension(DimenRes.resIdK),
                        getActivity().getResources().getDimension(DimenRes.resIdI),
                        getActivity().getResources().getDimension(DimenRes.resIdLowerV),
                        getActivity().getResources().getDimension(DimenRes.resIdLowerS),
                        getActivity().getResources().getDimension(DimenRes.resIdLowerT),
                        getActivity().getResources().getDimension(DimenRes.resIdLowerU));
                plugin.applyItemLayout(
                        view,
                        hasFavorites,
                        hasDiscarded,
                        iconHeight,
                        iconWidth);

                /*
                 * Monitor when the item is updated.
                 */
                new ItemUpdateListener(plugin);

                if (hasFavorites) {
                    ImageView favoriteImage = view.findViewById(ViewIds.i21);
                    ImageRequest image = plugin.getIconRequest();
                    if (image != null) {
                        // The shared interceptor is attached to the request before binding, so a
                        // finished load can report back through imageListener.
                        image.addInterceptor(favoritesListener);
                    }
                    favoritesListener.bind(image, favoriteImage);
                    // Value 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the
                    // decorative image.
                    androidx.core.view.ViewCompat.setImportantForAccessibility(favoriteImage, 2);
                }
                if (hasDiscarded) {
                    ImageView discardedImage = view.findViewById(ViewIds.i22);
                    ImageRequest image = plugin.getBackgroundRequest();
                    if (image != null) {
                        image.addInterceptor(discardedListener);
                    }
                    discardedListener.bind(image, discardedImage);
                    androidx.core.view.ViewCompat.setImportantForAccessibility(discardedImage, 2);
                }
            } else {
                view.findViewById(ViewIds.flt1).setVisibility(View.GONE);
            }
            CheckBox checkBox = view.findViewById(ViewIds.checkbox);

            checkBox.setChecked(selected);
            // INVISIBLE, not GONE, keeps the checkbox's space so fixed and non-fixed rows stay
            // aligned.
            checkBox.setVisibility(
                    (plugin.isFixed())
                            ? View.INVISIBLE : View.VISIBLE);

            // With no icon column the checkbox gets a right margin of twice the dimension; with
            // icons it gets 0. It is assigned on every bind so recycled rows always carry the
            // current value.
            int right = (!hasFavorites && !hasDiscarded)
                    ? (int) (2 * getActivity().getResources().
                    getDimension(DimenRes.resIdJ)) : 0;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    checkBox.getLayoutParams();
            layoutParams.rightMargin = right;

            ImageView favoriteCommand = view.findViewById(ViewIds.img1);
            favoriteCommand.setTag(plugin);
            favoriteCommand.setOnClickListener(getFavoriteClickListener());
            // The accessibility label is built from the item title, so each row's command is
            // announced separately.
            favoriteCommand.setContentDescription(
                    getString(ResourceIds.resIdF, plugin.getTitle()));

            return view;
        }
    }

    /**
     * Keyed to one plugin through PluginKey. It redraws that plugin's row when an update arrives,
     * if the row is on screen.
     */
    private class ItemUpdateListener extends PluginKey {

        ItemUpdateListener(PluginInfo plugin) {
            super(plugin);
        }

        public void onUpdate(ResourceUpdate update) {
            // Unregistering first makes the callback one-shot; getView registers a new listener on
            // each bind.
            update.removeListener(this);
            // Callbacks can arrive after the fragment is detached, when the list and adapter must
            // not be touched.
            if (!PluginMenuFragment.this.isAdded()) {
                return;
            }
            // Position by equals() in the current adapter contents; -1 if the item was filtered
            // out since.
            int position = adapter.getPosition(plugin);
            if (isPositionVisible(position, listView)) {
                refreshItemView(position, listView);
            }
        }
    }

    /**
     * onCreate always sets showFavoritesOnly to false, so the chain it builds uses the second
     * predicate, which drops fixed items.
     */
    private void addFavoriteFilter(FilterChain filterChain) {
        filterChain.add(
                (showFavoritesOnly)
                /*
                 * Filter for showing only the favorites.
                 */
                        ? new Predicate() {

                    @Override
                    public boolean accept(Object object) {
                        return matches((PluginInfo) object);
                    }

                    public boolean matches(PluginInfo item) {
                        return favoritesStore.isFavorite(item);
                    }
                }
                /*
                 * Filter for showing non discarded nor favorites.
                 */
                        : new Predicate() {

                    @Override
                    public boolean accept(Object object) {
                        return matches((PluginInfo) object);
                    }

                    public boolean matches(PluginInfo item) {
                        return !item.isFixed();
                    }
                });
    }

    /**
     * Adds a CategoryFilter selected on sourceFilterId. When no category is configured, nothing is
     * added and every category passes.
     */
    private void addSearchTextFilter(FilterChain filterChain) {
        /*
         * Filter by category, when one is configured.
         */
        if (sourceFilterId != null) {
            final CategoryFilter categoryFilter = new CategoryFilter();
            categoryFilter.setSelectedKey(sourceFilterId);
            filterChain.add(categoryFilter);
        }
    }

    private void addVisibleFilter(FilterChain filterChain) {
        filterChain.add(new Predicate() {

            @Override
            public boolean accept(Object object) {
                return matches((PluginInfo) object);
            }

            public boolean matches(PluginInfo item) {
                return !item.isHidden();
            }
        });
    }

    /**
     * pluginId is read each time the predicate runs, not captured when it is built.
     */
    private void addIdFilter(FilterChain filterChain) {
        /*
         * Filter for excluding the current plugin.
         */
        filterChain.add(new Predicate() {

            @Override
            public boolean accept(Object object) {
                return matches((PluginInfo) object);
            }

            public boolean matches(PluginInfo item) {
                return !CollectionUtils.equal(pluginId, item.getPluginId());
            }
        });
    }

    /**
     * Keeps the field pointing at the predicate that is actually in the chain, so the text watcher
     * and onResume can update it.
     */
    private void addSearchFilter(FilterChain filterChain) {
        /*
         * Filter for search query.
         */
        filterChain.add(searchFilter = new SearchFilter());
    }

    /**
     * The category key and the favorite/fixed branch are fixed when the chain is built. The search
     * predicate is last and stays mutable through searchFilter.
     */
    private Predicate buildFilterChain() {
        FilterChain filterChain = new FilterChain();
        addIdFilter(filterChain);
        addVisibleFilter(filterChain);
        addSearchTextFilter(filterChain);
        addFavoriteFilter(filterChain);
        addSearchFilter(filterChain);
        return filterChain;
    }

    /**
     * Created once and reused, so onPause removes the same instance that onResume added. A fresh
     * watcher each time would leave the old one attached.
     */
    private TextWatcher getSearchWatcher() {
        if (searchWatcher == null) {
            searchWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // nop
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change updates the query and then reloads and refilters the whole
                    // plugin list.
                    searchFilter.setQuery(s);
                    reloadItems();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // nop
                }
            };
        }
        return searchWatcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must be MfrApplication or this cast throws.
        app = (MfrApplication) getActivity().getApplication();

        PluginMenuPlugin plugin = getPlugin();
        if (plugin != null) {
            favoritesStore = plugin.getMenuHelper();
            pluginId = plugin.getPluginId();
            showFavoritesOnly = false;
            hasFavorites = plugin.getIconEnabled();
            hasDiscarded = plugin.getIconBgEnabled();
            sourceFilterId = plugin.getCategoryName();
        }

        // Built after the settings above are read, because the category key and favorite branch
        // are taken at build time.
        filterChain = buildFilterChain();

        // Keys match those written in onSaveInstanceState. Missing values default to the top of
        // the list.
        if (savedInstanceState != null) {
            scrollIndex = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginMenuSettings.ScrollIndex", 0);
            scrollOffset = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginMenuSettings.ScrollOffset", 0);
        }

        // Shared by both image targets. A finished image redraws the row whose icon or background
        // request it was, if that row is visible.
        ImageRequest.ImageListener imageListener = new ImageRequest.ImageListener() {
            @Override
            public void onLoaded(ImageRequest request, ImageRequest.ImageData data) {
                if (!PluginMenuFragment.this.isAdded()) {
                    return;
                }
                int position = adapter.findPosition(request);

                if (isPositionVisible(position, listView)) {
                    refreshItemView(position, listView);
                }
            }
        };

        // Only created when the matching column is enabled; getView dereferences these targets
        // under the same flags.
        if (hasFavorites) {
            favoritesListener = new ImageRequest.ImageTarget(
                    0,
                    DrawableIds.resIdLowerL,
                    DrawableIds.resIdLowerS,
                    imageListener);
        }
        if (hasDiscarded) {
            discardedListener = new ImageRequest.ImageTarget(
                    0,
                    0,
                    DrawableIds.resIdLowerR,
                    imageListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(LayoutIds.fragment_plugin_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both setups must run before onResume, which uses searchField, and before loaded items
        // reach the adapter and empty view.
        setupList(view);
        setupSearch(view);

        if (getNavigationHandler() != null) {
            getNavigationHandler().setTitle(getString(ResourceIds.resIdS1));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved here so a reload after resume returns to the same row.
        saveScroll();
        searchField.removeTextChangedListener(getSearchWatcher());

        // While paused no list events arrive, so onEvent does not refill a list that is not
        // showing.
        app.getServerManager().getListeners().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field's text may have changed while the watcher was detached, so the filter is
        // resynced before listening again.
        searchFilter.setQuery(searchField.getText().toString());
        searchField.addTextChangedListener(getSearchWatcher());

        reloadItems();
        app.getServerManager().getListeners().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveScroll();

        outState.putInt("se.evrivik.lib.mfr.PluginMenuSettings.ScrollIndex", scrollIndex);
        outState.putInt("se.evrivik.lib.mfr.PluginMenuSettings.ScrollOffset", scrollOffset);
    }

    @Override
    public boolean hasPendingPermissions() {
        // Always true, whatever permissions are granted.
        return true;
    }

    /**
     * Lazily created and shared by all rows. A tap swaps the row's plugin between favorite and
     * discarded.
     */
    private View.OnClickListener getItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(v.getTag() instanceof PluginInfo)) {
                        return;
                    }
                    PluginInfo pluginInfo = (PluginInfo) v.getTag();
                    toggleFavorite(pluginInfo);
                }
            };
        }
        return itemClickListener;
    }

    /**
     * Returns the first child's top, negative when partly scrolled off (for example -30), or 0
     * when the list has no children.
     */
    private int getScrollOffset() {
        View itemView = listView.getChildAt(0);
        return itemView != null ? itemView.getTop() : 0;
    }

    /**
     * Shared by all rows. It hides the keyboard, records a start event with source "favorites",
     * then launches the tagged plugin with empty arguments.
     */
    private View.OnClickListener getFavoriteClickListener() {
        if (favoriteClickListener == null) {
            favoriteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(v.getTag() instanceof PluginInfo)) {
                        return;
                    }
                    hideKeyboard();

                    PluginInfo pluginInfo = (PluginInfo) v.getTag();
                    StatsEvents.sendStartPlugin(pluginInfo.getPluginId(), "favorites");

                    app.getDataStore().launch(pluginInfo, new Bundle());
                }
            };
        }
        return favoriteClickListener;
    }

    /**
     * Inclusive range check. With first 3 and last 8, position 5 is visible, 9 is not, and -1
     * never is.
     */
    private static boolean isPositionVisible(int position, ListView listView) {
        return (position >= listView.getFirstVisiblePosition()) &&
                (position <= listView.getLastVisiblePosition());
    }

    /**
     * An error shows an empty list, so the empty view appears instead of stale rows.
     */
    private void reloadItems() {
        app.loadPluginList(false, new LoaderListener() {

            @Override
            public void onLoaded(List data) {
                showItems(data);
            }

            @Override
            public void onError(ErrorType errorType) {
                List emptyData = Collections.emptyList();
                showItems(emptyData);
            }
        });
    }

    /**
     * Only items already favorite or hidden change: a favorite becomes Discarded and a hidden item
     * becomes Favorite. Anything else is ignored. The list is redrawn but not refiltered.
     */
    private void toggleFavorite(PluginInfo item) {

        boolean isFavorite = favoritesStore.isFavorite(item);
        boolean isDiscarded = favoritesStore.isHidden(item);
        if (!(isFavorite || isDiscarded)) {
            return;
        }
        MenuHelper.FavoriteState state = (isFavorite)
                ? MenuHelper.FavoriteState.Discarded
                : MenuHelper.FavoriteState.Favorite;
        favoritesStore.setState(state, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Row views exist only for visible positions, so the child index is relative: position 7 with
     * first visible 5 gives child 2. The returned view is ignored because the adapter rebinds the
     * existing row in place.
     */
    private static void refreshItemView(int position, ListView listView) {

        int firstPosition = listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(position - firstPosition);
        listView.getAdapter().getView(position, itemView, listView);
    }

    /**
     * A saved index past the new item count resets to the top. For example, index 10 with 4 items
     * becomes 0 with offset 0.
     */
    private void restoreScroll(int index, int offset) {
        if (index >= adapter.getCount()) {
            index = 0;
            offset = 0;
        }
        listView.setSelectionFromTop(index, offset);
    }

    private void setupSearch(View view) {

        searchField = view.findViewById(ViewIds.fld1);

        // Any editor action, such as the keyboard's search or done key, only hides the keyboard.
        // Returning true consumes it.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                return true;
            }
        });

    }

    private void setupList(View view) {

        listView = view.findViewById(ViewIds.lst1);

        adapter = new ItemAdapter(listView.getContext());
        listView.setAdapter(adapter);

        emptyView = view.findViewById(ViewIds.txt0);
        // The empty view replaces the list whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        // Lets focusable children such as the checkbox and image command take focus inside rows.
        listView.setItemsCanFocus(true);
    }

    /**
     * apply's result is unused, so filtering works on the list it is given. Copying first keeps
     * the caller's list untouched, including the immutable empty list from onError.
     */
    private void showItems(List data) {

        ArrayList items = new ArrayList<>(data);
        filterChain.apply(items);
        // Set here, once data has been handled, rather than at setup.
        emptyView.setText(ResourceIds.resIdT1);
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();

        // Restoring after every refill keeps the position across reloads, resumes and recreation.
        restoreScroll(scrollIndex, scrollOffset);
    }

    /**
     * Does nothing before onViewCreated, and keeps the last saved values.
     */
    private void saveScroll() {
        if (listView != null) {
            scrollIndex = listView.getFirstVisiblePosition();
            scrollOffset = getScrollOffset();
        }
    }

    /**
     * The message must be a PluginManager.PluginList or the cast throws. Its plugins go through
     * the same filter path as a reload.
     */
    @Override
    public boolean onEvent(Object message) {
        showItems(((PluginManager.PluginList) message).getPlugins());
        return false;
    }
}
