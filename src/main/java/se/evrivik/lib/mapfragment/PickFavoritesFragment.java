/*
 * Shows the plugin list for choosing favorites. Clicking a row toggles that plugin between
 * favorite and discarded through the active plugin's MenuHelper, and the row's details button
 * launches the plugin. Items come from app.loadPluginList on resume and on each search edit, and
 * from bus events while resumed. showItems sorts them with a CategoryFilter, applies the search
 * filter, drops fixed plugins, fills the adapter and restores the saved scroll position. onCreate
 * must run before onViewCreated and onResume, because those use the filter, sorter and image
 * targets it builds.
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
import android.widget.Toast;

import app.categories.CategoryFilter;
import app.http.ErrorType;
import http.ListenerRegistry;
import app.http.LoaderListener;
import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.launch.PluginKey;
import util.Filters;
import util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.evrivik.lib.mfr.plugin.PickFavoritesPlugin;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;
import app.statistics.StatsEvents;

public class PickFavoritesFragment
        extends BasePluginFragment<PickFavoritesPlugin>
        implements Filters.BusSubscriber
{
    private MfrApplication app;
    private EditText searchField;
    /**
     * Null when the active plugin is not a PluginMenuPlugin; toggling then does nothing and the
     * checkboxes are hidden.
     */
    private MenuHelper favoritesController;
    private ListView listView;
    private TextView emptyView;
    /**
     * First visible position and its pixel offset. They are captured on pause and on state save
     * and applied again after each reload.
     */
    private int scrollIndex;
    private int scrollOffset;
    private FavoritesAdapter adapter;
    private FavoritesFilter filter;
    private View.OnClickListener openItemListener;
    private View.OnClickListener toggleListener;
    private TextWatcher textWatcher;
    /**
     * Set by any toggle and cleared in onPause, which shows the settings toast once.
     */
    private boolean favoritesChanged;
    /**
     * Taken from the plugin's icon and background flags; together they decide which badge icons
     * and image targets exist.
     */
    private boolean allowFaves;
    private boolean allowDiscards;
    private CategoryFilter sorter;
    private String initialQuery;
    private ImageRequest.ImageTarget favIcon;
    private ImageRequest.ImageTarget discIcon;

    /**
     * Preselects the plugin's category name as the key when one was given.
     */
    private CategoryFilter createSorter()
    {
        CategoryFilter sorter = new CategoryFilter();
        if (initialQuery != null)
        {
            sorter.setSelectedKey(initialQuery);
        }

        return sorter;
    }

    private FavoritesFilter createFilter()
    {
        return new FavoritesFilter();
    }

    /**
     * Only a PluginMenuPlugin as the active plugin supplies a MenuHelper; any other active plugin
     * leaves null.
     */
    private MenuHelper findFavoritesController()
    {
        MenuHelper menuHelper = null;
        PluginInfo info = app.getServerManager().findActivePlugin();
        if (info instanceof PluginMenuPlugin)
        {
            menuHelper = ((PluginMenuPlugin) info).getMenuHelper();
        }
        return menuHelper;
    }

    /**
     * Created once and cached so that onPause removes the same instance onResume added. Each text
     * change sets the query and reloads the whole list.
     */
    private TextWatcher getTextWatcher()
    {
        if(textWatcher == null)
        {
            textWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // Empty method body.
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    filter.setQuery(s);
                    loadItems();
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Empty method body.
                }
            };
        }
        return textWatcher;
    }
    /**
     * Cached like the text watcher. It ignores views whose tag is not a PluginInfo.
     */
    private View.OnClickListener getToggleListener()
    {
        if(toggleListener == null)
        {
            toggleListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!(v.getTag() instanceof PluginInfo)){return;}

                    PluginInfo info = (PluginInfo)v.getTag();

                    toggleItem(info);
                }
            };
        }
        return toggleListener;
    }

    /**
     * Pixel top of the first visible child, negative when that child is partly scrolled off. It is
     * 0 when the list has no children.
     */
    private int getScrollOffset()
    {
        final View topView = listView.getChildAt(0);
        return (topView != null) ? topView.getTop() : 0;
    }

    /**
     * Hides the keyboard, records a start event with the source "favorites", then launches the
     * tagged plugin with an empty Bundle.
     */
    private View.OnClickListener getOpenItemListener()
    {
        if(openItemListener == null)
        {
            openItemListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(! (v.getTag() instanceof PluginInfo))
                    {
                        return;
                    }

                    hideKeyboard();

                    PluginInfo plugin = (PluginInfo)v.getTag();
                    StatsEvents.sendStartPlugin(plugin.getId(), "favorites");

                    app.getDataStore().launch(plugin, new Bundle());
                }
            };
        }
        return openItemListener;
    }

    /**
     * Inclusive check of the position against the list's visible window.
     */
    private static boolean isPositionVisible(int position, ListView lv)
    {
        return (position >= lv.getFirstVisiblePosition() &&
                position <= lv.getLastVisiblePosition());
    }

    /**
     * On failure an empty list is shown, so the empty view and its text appear.
     */
    private void loadItems()
    {
        app.loadPluginList(false, new LoaderListener()
        {
            @Override
            public void onLoaded(List items)
            {
                showItems(items);
            }

            @Override
            public void onError(ErrorType error)
            {
                showItems(Collections.emptyList());
            }
        });
    }

    /**
     * A hidden plugin becomes Favorite and a favorite becomes Discarded. When isHidden is true it
     * wins even if isFavorite is also true, and a plugin that is neither is left alone.
     * notifyDataSetChanged redraws the rows so the checkbox and colors follow the new state.
     */
    private void toggleItem(PluginInfo item)
    {
        if(favoritesController == null) return;

        boolean canFavorite = favoritesController.isHidden(item);
        boolean canDiscard = favoritesController.isFavorite(item);

        if(!(canFavorite || canDiscard)) return;

        MenuHelper.FavoriteState favoriteState = canFavorite? MenuHelper.FavoriteState.Favorite :
                MenuHelper.FavoriteState.Discarded;

        favoritesController.setState(favoriteState, item);

        favoritesChanged = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts the adapter position into a child index within the visible window and rebinds that
     * view in place. Example: position 12 with first visible position 10 rebinds child 2. Callers
     * check visibility first, so the child exists.
     */
    private static void refreshItemView(int position, ListView listView)
    {
        int first = listView.getFirstVisiblePosition();
        int wantedChild = position - first;

        final View view = listView.getChildAt(wantedChild);
        listView.getAdapter().getView(position, view, listView);
    }

    /**
     * A saved index past the end falls back to the top. Example: index 12 when the filter leaves
     * only 5 items.
     */
    private void restoreScroll(int fromIndex, int fromOffset)
    {
        int index = fromIndex;
        int offset = fromOffset;

        if(index >= adapter.getCount())
        {
            index = offset = 0;
        }
        listView.setSelectionFromTop(index, offset);
    }

    /**
     * The editor action only hides the keyboard and returns true to consume the action; searching
     * happens as the text changes.
     */
    private void setupSearch(View view)
    {
        searchField = view.findViewById(ViewIds.search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                hideKeyboard();

                return true;
            }
        });
    }

    /**
     * The adapter binds the title into ViewIds.title of each row. The empty view is shown whenever
     * the adapter has no items.
     */
    private void setupList(View view)
    {
        listView = view.findViewById(ViewIds.list);
        adapter = new FavoritesAdapter(listView.getContext());
        listView.setAdapter(adapter);
        emptyView = view.findViewById(ViewIds.empty);
        listView.setEmptyView(emptyView);
        listView.setItemsCanFocus(true);
    }

    /**
     * Works on a copy, so the loader's list is not changed. Sorting happens before filtering, and
     * the filter runs only when a query is set. Fixed plugins are never added, so they never
     * appear in this list.
     */
    private void showItems(List items)
    {
        final List<PluginInfo> filtered = new ArrayList<>(items);

        sorter.apply(filtered);

        if(!filter.isUnfiltered())
        {
            filter.apply(filtered);
        }

        emptyView.setText(StringIds.emptyFavoritesText);
        adapter.clear();
        for(PluginInfo item : filtered)
        {
            if(!item.isFixed())
            {
                adapter.add(item);
            }
        }
        adapter.notifyDataSetChanged();

        restoreScroll(scrollIndex, scrollOffset);
    }

    /**
     * Does nothing before the list view exists.
     */
    private void saveScroll()
    {
        if(listView != null)
        {
            this.scrollIndex = listView.getFirstVisiblePosition();
            this.scrollOffset = getScrollOffset();
        }
    }

    /**
     * Reads the plugin's flags and category name before building the sorter, because createSorter
     * uses initialQuery.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (MfrApplication)getActivity().getApplication();
        favoritesController = findFavoritesController();

        PickFavoritesPlugin plugin = getPlugin();

        if(plugin != null)
        {
            allowFaves = plugin.getIconEnabled();
            allowDiscards = plugin.getIconBgEnabled();
            initialQuery = plugin.getCategoryName();
        }

        sorter = createSorter();
        filter = createFilter();

        if(savedInstanceState != null)
        {
            scrollIndex = savedInstanceState.getInt(
                    "se.evrivik.lib.mfr.PickFavorites.ScrollIndex",0);

            scrollOffset = savedInstanceState.getInt(
                    "se.evrivik.lib.mfr.PickFavorites.ScrollOffset",0);
        }

        // Shared by both image targets. It ignores loads that finish after the fragment is
        // detached, finds the row whose icon or background request fired, and refreshes that row
        // only when it is visible.
        ImageRequest.ImageListener badgeListener = new ImageRequest.ImageListener()
        {
            @Override
            public void onLoaded(ImageRequest request, ImageRequest.ImageData data)
            {
                if(!PickFavoritesFragment.this.isAdded()) return;

                int position = adapter.positionOf(request);

                if(isPositionVisible(position, listView))
                {
                    refreshItemView(position, listView);
                }
            }
        };

        if(allowFaves)
        {
            favIcon = new ImageRequest.ImageTarget(0,
                    DrawableIds.favoritePlaceholder,
                    DrawableIds.favoriteEmpty,
                    badgeListener);
        }

        if(allowDiscards)
        {
            discIcon = new ImageRequest.ImageTarget(0,
                    0,
                    DrawableIds.discardEmpty,
                    badgeListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.pickFavorites, container, false);
    }

    /**
     * Saves the scroll position and detaches the text watcher and the bus subscription, so nothing
     * reloads while the fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveScroll();
        searchField.removeTextChangedListener(getTextWatcher());
        if(favoritesChanged)
        {
            favoritesChanged = false;
            Toast.makeText(getActivity(), StringIds.settingsToastText, Toast.LENGTH_SHORT).show();
        }

        app.getServerManager().getListeners().unregister(this);
    }

    /**
     * Sets the query from text already in the field before attaching the watcher, because the
     * watcher only sees later changes. Then it loads the list and subscribes to plugin list
     * events.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        filter.setQuery(searchField.getText().toString());
        searchField.addTextChangedListener(getTextWatcher());

        loadItems();

        app.getServerManager().getListeners().register(this);
    }

    /**
     * Captures the current scroll just before writing it, since the fields may still hold the
     * values from the last pause.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        saveScroll();

        bundle.putInt("se.evrivik.lib.mfr.PickFavorites.ScrollIndex",scrollIndex);
        bundle.putInt("se.evrivik.lib.mfr.PickFavorites.ScrollOffset",scrollOffset);
    }

    /**
     * Expects every bus event to be a PluginManager.PluginList; any other type fails the cast.
     */
    @Override
    public boolean onEvent(Object eventMessage)
    {
        showItems(((PluginManager.PluginList) eventMessage).getPlugins());

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupList(view);
        setupSearch(view);
    }

    /**
     * Removes itself from the registry first, so it fires once, then refreshes its plugin's row if
     * the fragment is attached and the row is visible.
     */
    private class FavoriteItemObserver extends PluginKey
    {
        FavoriteItemObserver(PluginInfo aPlugin)
        {
            super(aPlugin);
        }

        public void onReady(ListenerRegistry registry)
        {
            registry.remove(this);

            if(!PickFavoritesFragment.this.isAdded()) return;

            int position = adapter.getPosition(this.plugin);

            if(isPositionVisible(position, listView))
            {
                refreshItemView(position, listView);
            }
        }
    }

    public class FavoritesAdapter
            extends ArrayAdapter<PluginInfo>
    {
        public FavoritesAdapter(Context context)
        {
            super(context, LayoutIds.pickFavoritesItem, ViewIds.title);
        }

        /**
         * Matches by reference against each item's icon request and background request. Returns -1
         * when no item owns the request.
         */
        public int positionOf(final ImageRequest target)
        {
            for(int i = 0; i < getCount(); i++)
            {
                PluginInfo item = getItem(i);

                if(item.getIconRequest() == target)
                {
                    return i;
                }
                if(item.getBackgroundRequest() == target)
                {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Rebinds every part of a recycled row, since convertView may still carry another plugin's
         * tag, colors and icons. Clicking anywhere on the row toggles the plugin; only the details
         * button opens it.
         */
        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent)
        {
            final View view = super.getView(position, convertView, parent);

            final PluginInfo item = getItem(position);
            view.setTag(item);
            view.setOnClickListener(getToggleListener());

            MenuHelper favoritesController = PickFavoritesFragment.this.favoritesController;
            boolean isFavorite = false;
            if (favoritesController != null)
            {
                isFavorite = favoritesController.isFavorite(item);
            }

            // Title
            TextView titleView = view.findViewById(ViewIds.title);
            if(titleView != null)
            {
                titleView.setText(item.getTitle());
                // Favorite rows use the favorite text colors.
                int favorite = (isFavorite) ? ColorIds.favoriteTextColor : ColorIds.textColor;
                int textColor = getResources().getColor(favorite);
                titleView.setTextColor(textColor);
            }

            // Subtitle
            TextView subtitleView = view.findViewById(ViewIds.subtitle);
            if(subtitleView != null)
            {
                subtitleView.setText(item.getSubtitle());
                int messageColor = (isFavorite) ? ColorIds.favoriteSubtextColor: ColorIds.subtextColor;
                int textColor = getResources().getColor(messageColor);
                subtitleView.setTextColor(textColor);
            }

            // Item icon(s)
            if(!(allowFaves || allowDiscards))
            {
                // With neither badge enabled, the icon container is removed from the layout.
                view.findViewById(ViewIds.iconContainer).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(ViewIds.iconContainer).setVisibility(View.VISIBLE);
                final float iconSize = getActivity().getResources().getDimension(DimenIds.iconSize);
                final float insetSize = PluginInfo.computeInsetSize(getActivity().getResources().getDimension(DimenIds.badgeMargin),
                        getActivity().getResources().getDimension(DimenIds.badgePadding),
                        getActivity().getResources().getDimension(DimenIds.badgeRadius),
                        getActivity().getResources().getDimension(DimenIds.badgeOffsetX),
                        getActivity().getResources().getDimension(DimenIds.badgeOffsetY),
                        getActivity().getResources().getDimension(DimenIds.badgeStroke));

                item.applyIconStyle(view, allowFaves, allowDiscards, iconSize, insetSize);

                FavoriteItemObserver favoriteItemObserver = new FavoriteItemObserver(item);

                if(allowFaves)
                {
                    ImageView imageView = view.findViewById(ViewIds.favoriteIcon);

                    final ImageRequest target = item.getIconRequest();
                    if(target != null)
                    {
                        target.addInterceptor(favIcon);
                    }
                    favIcon.bind(target, imageView);
                    // Value 2 is ViewCompat's IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility
                    // services skip the badge image.
                    androidx.core.view.ViewCompat.setImportantForAccessibility(imageView, 2);
                }

                if(allowDiscards)
                {
                    ImageView imageView = view.findViewById(ViewIds.discardIcon);

                    final ImageRequest target = item.getBackgroundRequest();
                    if(target != null)
                    {
                        target.addInterceptor(discIcon);
                    }
                    discIcon.bind(target, imageView);
                    androidx.core.view.ViewCompat.setImportantForAccessibility(imageView, 2);
                }
            }

            final CheckBox checkBox = view.findViewById(ViewIds.checkbox);
            checkBox.setChecked(isFavorite);

            int visibility = View.VISIBLE;
            // INVISIBLE keeps the checkbox's space in the layout. Rows without a controller, or
            // with a fixed plugin, cannot be toggled.
            if(favoritesController == null || item.isFixed())
            {
                visibility = View.INVISIBLE;
            }
            checkBox.setVisibility(visibility);

            // The value is used as the checkbox's right margin: zero when badge icons are shown,
            // otherwise twice checkboxMargin.
            float leftPadding = getActivity().getResources().getDimension(DimenIds.checkboxMargin);
            if(allowFaves || allowDiscards)
            {
                leftPadding = 0;
            }
            else
            {
                leftPadding *= 2;
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)checkBox.getLayoutParams();
            lp.rightMargin = (int)leftPadding;

            // Item details button
            final ImageView detailsButton = view.findViewById(ViewIds.detailsButton);
            detailsButton.setTag(item);
            detailsButton.setOnClickListener(getOpenItemListener());
            // The content description formats the item title into the string resource.
            detailsButton.setContentDescription(getString(StringIds.itemDescription, item.getTitle()));

            return view;
        }
    }

    /**
     * Literal, case-insensitive substring search over title and subtitle. A null pattern means
     * there is no query, and every item is accepted.
     */
    private static class FavoritesFilter
            extends Predicate
    {
        private Pattern pattern;

        /**
         * find() looks for the pattern anywhere in the text. A null title or subtitle never
         * matches.
         */
        private boolean matches(String text)
        {
            if(text == null)
            {
                return false;
            }
            final Matcher m = pattern.matcher(text);

            return m.find();
        }

        @Override
        public boolean accept(final Object item)
        {
            return accepts((PluginInfo) item);
        }

        public boolean isUnfiltered()
        {
            return pattern == null;
        }

        public boolean accepts(final PluginInfo item)
        {
            if(isUnfiltered())
            {
                return true;
            }
            if(matches(item.getTitle()))
            {
                return true;
            }
            if(matches(item.getSubtitle()))
            {
                return true;
            }

            return false;
        }

        /**
         * Quoting makes regex characters literal: the query a.b matches only text containing
         * "a.b", not "axb". An empty query clears the pattern.
         */
        public void setQuery(final CharSequence query)
        {
            if(query.length() > 0)
            {
                final String regex = Pattern.quote(String.valueOf(query));
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            }
            else
            {
                pattern = null;
            }
        }
    }
}
