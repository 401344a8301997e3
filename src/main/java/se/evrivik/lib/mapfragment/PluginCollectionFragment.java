package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.http.ErrorType;
import app.http.LoaderListener;
import app.launch.ImageRequest;
import app.launch.Navigator;
import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;
import util.FilterChain;
import util.Filters;
import util.Predicate;

/**
 * Base of the plugin menus (grid, list, background list, settings list): shows the plugins of
 * the plugin list that pass its filter, with their icons and backgrounds, and launches the one
 * tapped. The list is loaded when the page resumes and follows each new plugin list posted by
 * the PluginManager.
 */
public abstract class PluginCollectionFragment<T extends PluginMenuPlugin> extends BasePluginFragment<T>
        implements Filters.BusSubscriber
{
    protected MfrApplication app;

    /** Launches the plugins of the menu. */
    protected PluginCollectionFragment<T> host = this;

    protected AbsListView itemsView;

    protected PluginAdapter adapter;

    /** Icons (primary) and backgrounds (secondary) are shown as the plugin's params say. */
    protected boolean showPrimaryImages;
    protected boolean showSecondaryImages;

    private TextView emptyView;
    private Predicate filter;
    private MenuHelper menuHelper;
    private String categoryName;
    private ImageRequest.ImageTarget primaryTarget;
    private ImageRequest.ImageTarget secondaryTarget;

    /**
     * @return True if the position is shown by the list view.
     */
    public static boolean isPositionVisible(int position, AbsListView listView)
    {
        if (position < 0 || listView == null)
        {
            return false;
        }
        return position >= listView.getFirstVisiblePosition()
                && position <= listView.getLastVisiblePosition();
    }

    /**
     * Binds the item at the position again to its view.
     */
    public static void updatePosition(int position, AbsListView listView)
    {
        final View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (itemView != null)
        {
            listView.getAdapter().getView(position, itemView, listView);
        }
    }

    protected void refreshItemView(int position, AbsListView listView)
    {
        updatePosition(position, listView);
    }

    /** The layout of the page; it holds an AbsListView with id list or plugin_grid. */
    protected abstract int getLayoutRes();

    protected abstract PluginAdapter createAdapter();

    public Navigator getPluginLauncher()
    {
        return app.getDataStore();
    }

    /**
     * @return True if the page is shown in a widget cell.
     */
    public boolean isWidget()
    {
        final Bundle args = getArguments();
        return args != null && args.getBoolean("se.evrivik.lib.mfr.Widget", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = MfrApplication.getInstance();

        final PluginMenuPlugin plugin = getPlugin();
        if (plugin != null)
        {
            showPrimaryImages = plugin.getIconEnabled();
            showSecondaryImages = plugin.getIconBgEnabled();
            menuHelper = plugin.getMenuHelper();
            categoryName = plugin.getCategoryName();
        }
        final Bundle args = getArguments();
        if (args != null && args.getString("category_name") != null)
        {
            categoryName = args.getString("category_name");
        }

        adapter = createAdapter();
        filter = createFilter();

        final ImageRequest.ImageListener listener = new ImageRequest.ImageListener()
        {
            @Override
            public void onLoaded(ImageRequest request, ImageRequest.ImageData data)
            {
                if (isAdded() && itemsView != null)
                {
                    selectItem(request);
                }
            }
        };
        primaryTarget = new ImageRequest.ImageTarget(Drawables.iconPlaceholder, Drawables.iconPlaceholder,
                Drawables.iconFallback, listener);
        secondaryTarget = new ImageRequest.ImageTarget(Drawables.iconBackgroundFallback, 0,
                Drawables.iconBackgroundFallback, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        itemsView = view.findViewById(ViewIds.list);
        if (itemsView == null)
        {
            itemsView = view.findViewById(ViewIds.plugin_grid);
        }
        emptyView = view.findViewById(ViewIds.empty);

        itemsView.setAdapter(adapter);
        if (emptyView != null)
        {
            itemsView.setEmptyView(emptyView);
        }
        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                final Object item = parent.getItemAtPosition(position);
                if (item instanceof PluginInfo)
                {
                    PluginCollectionFragment.this.onItemClick(itemView, (PluginInfo) item);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        app.getServerManager().getListeners().addSubscriber(this);
        if (emptyView != null)
        {
            emptyView.setText(Strings.loading);
        }
        loadPlugins();
    }

    /**
     * Loads the plugin list (from the cache when there is one) and shows it.
     */
    protected void loadPlugins()
    {
        app.loadPluginList(false, new LoaderListener()
        {
            @Override
            public void onLoaded(List data)
            {
                if (isAdded() && itemsView != null)
                {
                    onDataLoaded(data);
                }
            }

            @Override
            public void onError(ErrorType errorType)
            {
                if (isAdded() && emptyView != null)
                {
                    emptyView.setText(Strings.emptyList);
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        app.getServerManager().getListeners().removeSubscriber(this);
    }

    @Override
    public boolean onEvent(Object event)
    {
        return event instanceof PluginManager.PluginList && onMessage((PluginManager.PluginList) event);
    }

    /** A new plugin list from the PluginManager: shows it. */
    public boolean onMessage(PluginManager.PluginList message)
    {
        if (itemsView != null)
        {
            onDataLoaded(message.getPlugins());
        }
        return false;
    }

    /**
     * Shows the plugins of the list that pass the filter.
     */
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(List items)
    {
        if (emptyView != null)
        {
            emptyView.setText(Strings.emptyList);
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        if (items != null)
        {
            final ArrayList copy = new ArrayList(items);
            filter.apply(copy);
            adapter.addAll(copy);
        }
        adapter.notifyDataSetChanged();
    }

    /** Launches the plugin tapped. */
    protected void onItemClick(View view, PluginInfo item)
    {
        host.getPluginLauncher().launch(item, new Bundle());
    }

    /**
     * An image of an item has been loaded: shows it.
     */
    protected void selectItem(ImageRequest request)
    {
        adapter.notifyDataSetChanged();
    }

    protected Predicate createFilter()
    {
        final FilterChain chain = new FilterChain();
        addBaseFilters(chain);
        return chain;
    }

    /**
     * Leaves out the menu itself, hidden plugins, plugins of other categories and those the
     * user has discarded from the menu.
     */
    protected void addBaseFilters(FilterChain chain)
    {
        final PluginInfo self = getPlugin();
        chain.add(new Predicate()
        {
            @Override
            public boolean accept(Object object)
            {
                final PluginInfo item = (PluginInfo) object;
                return item != self && !item.isHidden()
                        && (self == null || !TextUtils.equals(self.getId(), item.getId()));
            }
        });
        if (categoryName != null)
        {
            chain.add(new Predicate()
            {
                @Override
                public boolean accept(Object object)
                {
                    return categoryName.equals(((PluginInfo) object).getCategory());
                }
            });
        }
        if (menuHelper != null)
        {
            chain.add(new Predicate()
            {
                @Override
                public boolean accept(Object object)
                {
                    return menuHelper.isVisible((PluginInfo) object);
                }
            });
        }
    }

    /** Shows the plugin's icon. */
    protected void loadPrimaryImage(PluginInfo item, ImageView imageView)
    {
        final ImageRequest request = item.getIconRequest();
        if (request != null && !request.getInterceptors().contains(primaryTarget))
        {
            request.addInterceptor(primaryTarget);
        }
        primaryTarget.bind(request, imageView);
    }

    /** Shows the plugin's background. */
    protected void loadSecondaryImage(PluginInfo item, ImageView imageView)
    {
        final ImageRequest request = item.getBackgroundRequest();
        if (request != null && !request.getInterceptors().contains(secondaryTarget))
        {
            request.addInterceptor(secondaryTarget);
        }
        secondaryTarget.bind(request, imageView);
    }

    /** Shows the plugin's background image (the image of the background lists). */
    protected void loadImage(PluginInfo item, ImageView imageView)
    {
        loadSecondaryImage(item, imageView);
    }

    /**
     * Adapter of the plugins shown; its item views are bound through a ViewHolder.
     */
    public abstract static class PluginAdapter extends ArrayAdapter
    {
        private final int layoutRes;
        private final int titleId;
        private final LayoutInflater inflater;

        public PluginAdapter(Context context, int layoutRes, int titleId)
        {
            super(context, layoutRes, titleId);
            this.layoutRes = layoutRes;
            this.titleId = titleId;
            this.inflater = LayoutInflater.from(context);
        }

        protected abstract ViewHolder createViewHolder(View view, int layoutRes);

        /** Shows the title of the plugin and describes the item. */
        protected void bindViewHolder(ViewHolder viewHolder, int position, PluginInfo pluginInfo)
        {
            final TextView title = viewHolder.itemView.findViewById(titleId);
            if (title != null)
            {
                title.setText(pluginInfo.getTitle());
            }
            viewHolder.itemView.setContentDescription(getContext().getString(Strings.itemDescription,
                    position + 1, getCount(), pluginInfo.getTitle()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = convertView != null && convertView.getTag() instanceof ViewHolder
                    ? (ViewHolder) convertView.getTag() : null;
            if (holder == null)
            {
                final View view = inflater.inflate(layoutRes, parent, false);
                holder = createViewHolder(view, layoutRes);
                view.setTag(holder);
            }
            bindViewHolder(holder, position, (PluginInfo) getItem(position));
            return holder.itemView;
        }

        public static class ViewHolder
        {
            public final View itemView;

            public ViewHolder(View itemView, int layoutRes)
            {
                this.itemView = itemView;
            }
        }
    }
}
