/*
 * An abstract fragment that shows a filtered list of plugin items, with optional icon and
 * background images per row. onCreate reads the plugin settings and the category argument, then
 * builds the adapter, the click listener and the filter chain. onResume reloads the list and
 * subscribes to server events, and onPause unsubscribes and detaches the image targets from each
 * item's requests. Both the reload callback and bus events go through setItems, which copies,
 * filters and loads the items into the adapter. Subclasses supply the layout and the adapter with
 * its holders, and handle clicks and loaded images.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.categories.CategoryFilter;
import util.CollectionUtils;
import util.FilterChain;
import util.Filters;
import util.Predicate;
import app.http.GroupListListener;
import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.transaction.Transaction;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;

/** Base fragment for lists of plugin items. */
public abstract class BaseFavoritesFragment<T extends PluginMenuPlugin> extends BasePluginFragment<T>
  implements Filters.BusSubscriber {
  /**
   * Set from the plugin in onCreate; decides whether iconTarget is created, so it stays null when
   * this is false.
   */
  protected boolean iconEnabled;

  /**
   * Set from the plugin in onCreate; iconBgTarget is only created when this is true.
   */
  protected boolean iconBgEnabled;

  protected AbsListView listView;

  protected ItemAdapter adapter;

  protected View.OnClickListener clickListener;

  protected MfrApplication app;

  /**
   * One target shared by every row's background request; removed from those requests again in
   * onPause.
   */
  private ImageRequest.ImageTarget iconBgTarget;

  private ImageRequest.ImageTarget iconTarget;

  /**
   * Chooses which predicate addFavoriteFilter adds; onCreate sets it to false when a plugin is
   * present.
   */
  private boolean showFavoritesOnly;

  /**
   * The plugin's own id; addGroupFilter drops the item with this id from the list.
   */
  private String pluginName;

  private MenuHelper menuHelper;

  private String categoryName;

  private TextView emptyView;

  /**
   * Built once in onCreate, so which predicates it holds reflects the fields as they were at that
   * point.
   */
  private Predicate filter;

  /**
   * The range is inclusive at both ends: with first 3 and last 7, position 7 is visible and 8 is
   * not.
   */
  protected static boolean isItemVisible(int pos, AbsListView list) {
    final int first = list.getFirstVisiblePosition();
    final int last = list.getLastVisiblePosition();
    return pos >= first && pos <= last;
  }

  /** Post an icon-load into the UI-queue, need this for when the view is not yet attached. */
  private void postLoadIcon(final PluginInfo item, final ImageView view) {
    // Posting defers the load to a later pass of the UI queue; loadIcon checks attachment again
    // when it runs.
    listView.post(new Runnable() {
      @Override public void run() {
        loadIcon(item, view);
      }
    });
  }

  /** Post a background-load into the UI-queue, need this for when the view is not yet attached. */
  private void postLoadBackground(final PluginInfo item, final ImageView view) {
    listView.post(new Runnable() {
      @Override public void run() {
        loadBackground(item, view);
      }
    });
  }

  /**
   * Child index is the adapter position minus the first visible position; for position 10 with 8
   * first visible, child 2 is rebound in place through getView.
   */
  protected static void refreshItemView(int itemPos, AbsListView lv) {
    final View itemView = lv.getChildAt(itemPos - lv.getFirstVisiblePosition());
    lv.getAdapter().getView(itemPos, itemView, lv);
  }

  protected abstract int getLayoutId();

  protected abstract ItemAdapter createAdapter();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getPlugin may return null; every use of plugin below is guarded.
    final PluginMenuPlugin plugin = (PluginMenuPlugin) getPlugin();
    app = (MfrApplication) getActivity().getApplication();

    // The "category_name" argument wins over the plugin's own category name.
    categoryName = getArguments().getString("category_name");
    if (categoryName == null && plugin != null) {
      categoryName = plugin.getCategoryName();
    }
    if (plugin != null) {
      pluginName = plugin.getPluginId();
      showFavoritesOnly = false;
      iconEnabled = plugin.getIconEnabled();
      iconBgEnabled = plugin.getIconBgEnabled();
      menuHelper = plugin.getMenuHelper();
    }
    // The adapter must exist before the click listener is attached, and createFilter runs last
    // because the add methods read categoryName, showFavoritesOnly, menuHelper and pluginName.
    adapter = createAdapter();
    clickListener = createClickListener();
    adapter.setClickListener(clickListener);
    filter = createFilter();

    final ImageRequest.ImageListener listener = new ImageRequest.ImageListener() {
      @Override public void onLoaded(ImageRequest request, ImageRequest.ImageData data) {
        // Drops image results that arrive after the fragment has been detached, so subclasses
        // never handle them without an activity.
        if (!isAdded()) {return;}
        onImageReady(request);
      }
    };

    if (iconEnabled) {
      iconTarget = new ImageRequest.ImageTarget(0, Drawables.iconPlaceholder, Drawables.iconFallback, listener);
    }
    if (iconBgEnabled) {
      iconBgTarget = new ImageRequest.ImageTarget(0, 0, Drawables.iconBackgroundFallback, listener);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false, because the returned view is attached to the container by
    // the fragment framework.
    final View view = inflater.inflate(getLayoutId(), container, false);

    listView = view.findViewById(Ids.list);
    emptyView = (TextView) view.findViewById(Ids.empty);

    listView.setAdapter(adapter);
    // The empty view is shown while the adapter holds no items; refreshList switches its text
    // between loading and empty list.
    listView.setEmptyView(emptyView);
    return view;
  }

  /**
   * In favorites mode only favorites pass, and nothing passes without a menuHelper; otherwise
   * hidden items are dropped, and everything passes without a menuHelper.
   */
  protected void addFavoriteFilter(FilterChain chain) {
    if (showFavoritesOnly) {
      chain.add(new Predicate() {
        @Override public boolean accept(Object object) {
          final PluginInfo item = (PluginInfo) object;
          return menuHelper != null && menuHelper.isFavorite(item);
        }
      });
    } else {
      chain.add(new Predicate() {
        @Override public boolean accept(Object object) {
          final PluginInfo item = (PluginInfo) object;
          return menuHelper == null || !menuHelper.isHidden(item);
        }
      });
    }
  }

  /**
   * Adds a category filter only when a category name was found in onCreate.
   */
  protected void addCategoryFilter(FilterChain chain) {
    if (categoryName != null) {
      final CategoryFilter filter = new CategoryFilter();
      filter.setSelectedKey(categoryName);
      chain.add(filter);
    }
  }

  /**
   * isVisible is the negation of isHidden, so outside favorites mode this repeats the check from
   * addFavoriteFilter.
   */
  protected void addMenuFilter(FilterChain chain) {
    if (menuHelper != null) {
      chain.add(new Predicate() {
        @Override public boolean accept(Object object) {
          final PluginInfo item = (PluginInfo) object;
          return menuHelper.isVisible(item);
        }
      });
    }
  }

  /**
   * Drops items that carry their own hidden flag, whatever the menuHelper state.
   */
  protected void addNotHiddenFilter(FilterChain chain) {
    chain.add(new Predicate() {
      @Override public boolean accept(Object object) {
        final PluginInfo item = (PluginInfo) object;
        return !item.isHidden();
      }
    });
  }

  /**
   * Drops the item whose id equals this plugin's id; CollectionUtils.isEqual compares pluginName
   * even when it is null.
   */
  protected void addGroupFilter(FilterChain chain) {
    chain.add(new Predicate() {
      @Override public boolean accept(Object object) {
        final PluginInfo item = (PluginInfo) object;
        return !CollectionUtils.isEqual(pluginName, item.getId());
      }
    });
  }

  /** Build the filter that selects the items to show. */
  protected Predicate createFilter() {
    // The order of the add calls is the order in which the predicates are added to the chain.
    final FilterChain chain = new FilterChain();
    addGroupFilter(chain);
    addNotHiddenFilter(chain);
    addCategoryFilter(chain);
    addFavoriteFilter(chain);
    addMenuFilter(chain);
    return chain;
  }

  /** Called when the user clicks on an item. */
  protected abstract void onItemClick(View view, PluginInfo item);

  /** Called when an image has been loaded. */
  protected abstract void onImageReady(ImageRequest request);

  protected View.OnClickListener createClickListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The view's tag maps it back to its item; clicks on views without one are ignored.
        final PluginInfo item = adapter.getItemFromView(v);
        if (item != null)
          onItemClick(v, item);
      }
    };
  }

  /** Reload the plugin list and show it when it arrives. */
  protected void refreshList() {
    // Shows the loading text until the load returns; after that the text only appears if the
    // filtered list is empty.
    emptyView.setText(Strings.loading);

    app.loadPluginList(false, new GroupListListener() {
      @Override public void onLoaded(List items) {
        emptyView.setText(Strings.emptyList);
        setItems(items);
      }
    });
  }

  @Override public boolean onEvent(Object event) {
    // Bus events are cast to PluginManager.PluginList, so any other event type here throws
    // ClassCastException.
    setItems(((PluginManager.PluginList) event).getPlugins());
    return false;
  }

  @Override public void onPause() {
    super.onPause();
    // Mirrors the subscribe in onResume so events stop reaching a paused fragment.
    app.getServerManager().getListeners().unsubscribe(this);

    // Detach the image targets from all items.
    for (int i = 0; i < adapter.getCount(); i++) {
      final PluginInfo item = (PluginInfo) adapter.getItem(i);
      final Transaction bgRequest = item.getBackgroundRequest();
      if (bgRequest != null && iconBgTarget != null)
        bgRequest.getInterceptors().remove(iconBgTarget);

      final Transaction iconRequest = item.getIconRequest();
      if (iconRequest != null && iconTarget != null)
        iconRequest.getInterceptors().remove(iconTarget);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The list is reloaded before subscribing, so both the load callback and later bus events
    // refill the adapter through setItems.
    refreshList();
    app.getServerManager().getListeners().subscribe(this);
  }

  /** Load the icon now if the view is attached, otherwise post the load. */
  protected void showIcon(PluginInfo item, ImageView view) {
    // A detached view cannot show the image yet, so the load is posted and attempted again from
    // the UI queue.
    if (view.isAttachedToWindow()) {
      loadIcon(item, view);
    } else {
      postLoadIcon(item, view);
    }
  }

  /** Load the background now if the view is attached, otherwise post the load. */
  protected void showBackground(PluginInfo item, ImageView view) {
    if (view.isAttachedToWindow()) {
      loadBackground(item, view);
    } else {
      postLoadBackground(item, view);
    }
  }

  /** Load icon. */
  private void loadIcon(PluginInfo item, ImageView view) {
    // A posted load may run after the fragment has left its activity or the row has left the
    // window, so both are checked again here.
    if (!isAdded()) {
      return;
    }
    if (!view.isAttachedToWindow()) {
      return;
    }

    final ImageRequest request = item.getIconRequest();
    if (request != null) {
      // The interceptor is only added when the item has a request, but bind is still called, with
      // a null request when there is none.
      request.addInterceptor(iconTarget);
    }

    iconTarget.bind(request, view);
  }

  /** Load background image. */
  private void loadBackground(PluginInfo item, ImageView view) {
    if (!isAdded()) {
      return;
    }
    if (!view.isAttachedToWindow()) {
      return;
    }

    final ImageRequest request = item.getBackgroundRequest();
    if (request != null) {
      request.addInterceptor(iconBgTarget);
    }

    iconBgTarget.bind(request, view);
  }

  protected void setItems(List items) {
    applyItems(items);
  }

  /** Copy and filter list, apply to adapter. */
  private void applyItems(List items) {
    // Filtering works on a copy rather than on the caller's list; a null list just leaves the
    // adapter empty.
    adapter.clear();
    if (items != null) {
      final ArrayList copy = new ArrayList(items);
      filter.apply(copy);
      for (Object item : copy) {
        adapter.add((PluginInfo) item);
      }
    }
    // Notified once after all adds so the list redraws a single time.
    adapter.notifyDataSetChanged();
  }

  /**
   * Reuses row views by storing a ViewTag with the holder and the current item on each row's root
   * view.
   */
  protected abstract static class ItemAdapter extends ArrayAdapter {
    private final int layoutId, labelId;

    private final LayoutInflater inflater;

    protected View.OnClickListener clickListener;

    /** Create a new list adapter for PluginInfo. */
    public ItemAdapter(Context context, int layoutId, int labelId) {
      super(context, layoutId, labelId);
      inflater = LayoutInflater.from(context);
      this.layoutId = layoutId;
      this.labelId = labelId;
    }

    /**
     * Returns null for views without a ViewTag, which makes getView inflate a new row.
     */
    private static ItemHolder getHolder(View v) {
      final Object tag = v.getTag();
      if (tag instanceof ViewTag) {
        return ((ViewTag) tag).holder;
      } else {
        return null;
      }
    }

    /** Get the mapped item from a view. */
    public PluginInfo getItemFromView(View view) {
      if (view != null) {
        final Object tag = view.getTag();
        if (tag instanceof ViewTag) {
          return ((ViewTag) tag).item;
        }
      }
      return null;
    }

    public void setClickListener(View.OnClickListener listener) {
      clickListener = listener;
    }

    protected void bindView(ItemHolder holder, int position, PluginInfo item) {
      // The position is shown 1-based: position 0 of 5 items named "A" gives the values 1, 5 and
      // "A".
      final String contentDescription =
        getContext().getString(Strings.itemDescription, (position + 1), getCount(), item.getName());

      holder.view.setContentDescription(contentDescription);
      holder.view.setOnClickListener(clickListener);
      if (holder.label != null) {
        holder.label.setText(item.getName());
      }
    }

    /** Create the holder for an inflated item view. */
    protected abstract ItemHolder createHolder(View view, int labelId);

    /**
     * Final so every row gets a fresh ViewTag on each bind, which keeps getItemFromView pointing
     * at the item currently shown.
     */
    @Override public final View getView(int pos, View view, ViewGroup parent) {
      final PluginInfo item = (PluginInfo) getItem(pos);
      ItemHolder holder = null;

      if (view != null) {
        holder = getHolder(view);
      }

      // A missing convertView or one without a ViewTag falls through to inflating a new row and
      // letting the subclass build its holder.
      if (holder == null) {
        view = inflater.inflate(layoutId, parent, false);
        holder = createHolder(view, labelId);
      }

      holder.view.setTag(new ViewTag(holder, item));
      bindView(holder, pos, item);
      return holder.view;
    }

    public abstract static class ItemHolder {
      public final View view;

      public final TextView label;

      /**
       * label is null when the layout has no view with labelId; bindView checks for that.
       */
      public ItemHolder(View view, int labelId) {
        this.view = view;
        label = view.findViewById(labelId);
      }
    }

    private static class ViewTag {
      public final ItemHolder holder;

      public final PluginInfo item;

      ViewTag(ItemHolder holder, PluginInfo item) {
        this.holder = holder;
        this.item = item;
      }
    }
  }
}
