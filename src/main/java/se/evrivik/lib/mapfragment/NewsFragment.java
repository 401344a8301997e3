/*
 * Lists the entries of one RSS feed of a plugin and lets the user switch feeds. onCreate reads the
 * plugin's texts and feed list and obtains a DataLoader. onStart picks the feed whose URL is
 * stored in preferences under a per-plugin key, or else the first feed. selectFeed then shows any
 * entries the loader already holds for that feed before starting a cache-or-server load. Load
 * results come through FeedLoadCallback, which ignores results for a feed that is no longer
 * selected. Picking a feed goes through NewsListFragment and only stores its URL. Tapping an entry
 * opens NewsDetailsFragment after saving the scroll position, so it can be restored when the list
 * is refilled.
 */
package se.evrivik.lib.mapfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.feed.FeedConfig;
import app.feed.FeedEntry;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.RequestInterceptor;
import logging.Logger2;
import app.media.FragmentIds;
import se.evrivik.lib.mfr.plugin.RssPlugin;

/**
 * The NewsFragment shows the items of the selected RSS feed of a plugin,
 * with a feed picker when more than one feed is configured.
 */
public class NewsFragment
  extends BasePluginFragment<RssPlugin>
  {
  /**
   * Request code that onActivityResult matches to recognise the feed picker's result.
   */
  private static final int PICK_FEED_REQUEST =
    FragmentIds.register("se.evrivik.lib.mfr.NewsFragment.PickFeed");
  private FeedAdapter feedAdapter;
  private TextView titleView;
  private TextView emptyView;
  private CompanyHeaderConnection connectionFactory;
  /**
   * Copy of the plugin's feed configs, which is empty rather than null when the plugin has none.
   */
  private List feeds;
  private FeedConfig selectedFeed;
  private DataLoader feedLoader;
  private ListView listView;
  /**
   * Scroll restore state is the feed title, the link of the first visible entry and that row's top
   * offset. showFeedItems applies it only when the same feed is shown again.
   */
  private String savedFeedTitle;
  private String savedLinkUri;
  private String _pickFeedTitle;
  private String defaultTitle;
  private String emptyFeedsText;
  private int savedScrollOffset;
  /**
   * Built from the plugin ID, so each plugin remembers its own selected feed.
   */
  private String feedPrefKey;

  private AdapterView.OnItemClickListener createItemClickListener()
    {
    return new AdapterView.OnItemClickListener()
      {
      @Override
      public void onItemClick(AdapterView adapterView, View view,
                              int position, long id)
        {
        FeedEntry item = (FeedEntry) feedAdapter.getItem(position);
        Uri uri = item.getLink();

        if (uri != null)
          {
          String link = uri.toString();

          // Relative entry links are resolved against the selected feed's URL from getUrl, not its
          // fetch URI. For example, base ".../news/rss" and link "item/5" give ".../news/item/5".
          // If the base cannot be parsed, a warning is logged and the relative link is opened as
          // it is.
          if (uri.isRelative())
            {
            try
              {
              URI base = new URI(selectedFeed.getUrl().toString());
              link = Uri.parse(base.resolve(link).toString()).toString();
              }
            catch (URISyntaxException e)
              {
              Logger2.warnWithException(
                "Failed resolving relative RSS item URI: " + link, e);
              }
            }

          openFeedDetails(link);
          }
        }
      };
    }

  /**
   * Returns the feed whose URL string equals the stored one, else the first feed, else null when
   * there are no feeds. A stored URL for a feed that is no longer configured therefore falls back
   * to the first feed.
   */
  private FeedConfig findSelectedFeed()
    {
    String uri = getSavedFeedUri();

    if (uri != null)
      {
      for (Object feed : feeds)
        {
        if (uri.equals(((FeedConfig) feed).getUrl().toString()))
          return (FeedConfig) feed;
        }
      }

    if (!feeds.isEmpty())
      return (FeedConfig) feeds.get(0);

    return null;
    }

  private PrefsStore getPrefs()
    {
    MfrApplication app =
      (MfrApplication) getActivity().getApplication();
    return app.getPrefs();
    }

  private String getSavedFeedUri()
    {
    return getPrefs().getString2(feedPrefKey, null);
    }

  /**
   * Shows the loader's data at once if it was last loaded from the selected feed's fetch URI and
   * is non-empty, so entries appear before the new load finishes.
   */
  private void applyCachedFeeds()
    {
    if (selectedFeed.getFetchUri().equals(feedLoader.getUri()))
      {
      List feedEntries = feedLoader.getData();

      if (!feedEntries.isEmpty())
        showFeedItems(feedEntries);
      }
    }

  private void loadFeedItems()
    {
    setEmptyText(defaultTitle, ResourceIds.loadingText);

    // A load in flight for another feed's URI is cancelled. One already running for the same URI
    // is left alone, and no second load or callback is added for it.
    if (feedLoader.isLoading() &&
      !selectedFeed.getFetchUri().equals(feedLoader.getUri()))
      feedLoader.cancel();

    if (!feedLoader.isLoading())
      {
      feedLoader.load(selectedFeed.getFetchUri(),
        RequestInterceptor.CacheOrServer);

      // The callback is bound to this feed object, so a late result after another selection is
      // dropped.
      feedLoader.addCallback(new FeedLoadCallback(selectedFeed));
      }
    }

  /**
   * A non-null text string wins over the string resource ID.
   */
  private void setEmptyText(String primary, int secondary)
    {
    if (primary != null)
      emptyView.setText(primary);
    else
      emptyView.setText(secondary);
    }

  /**
   * Saves nothing when the list is missing or empty, keeping any earlier values. The offset is the
   * top of the first child view, which is negative when that row is partly scrolled off.
   */
  private void saveScrollState()
    {
    if (listView != null && !feedAdapter.isEmpty())
      {
      savedFeedTitle = selectedFeed.getTitle();

      int firstPos = listView.getFirstVisiblePosition();
      FeedEntry entry = (FeedEntry) feedAdapter.getItem(firstPos);
      savedLinkUri = entry.getLink() != null ? entry.getLink().toString() : null;
      View view = listView.getChildAt(0);
      savedScrollOffset = view != null ? view.getTop() : 0;
      }
    }

  private void loadFeedsFromPlugin()
    {
    feedLoader = DataLoader.getLoader(
      getActivity().getApplicationContext(), FeedEntry.class,
      FeedEntry.getParser(), connectionFactory);

    RssPlugin plugin = (RssPlugin) getPlugin();
    List feeds = plugin != null ? plugin.getFeeds() : null;
    // The plugin's list is copied into a new ArrayList, and a missing plugin or a null list
    // becomes an empty list.
    this.feeds = feeds == null ? new ArrayList() : new ArrayList(feeds);
    }

  private void setupListView(ListView listView)
    {
    feedAdapter =
      new FeedAdapter(getActivity(), ResourceIdsTertiary.newsItemLayout);

    listView.setEmptyView(emptyView);
    listView.setAdapter(feedAdapter);
    listView.setOnItemClickListener(createItemClickListener());
    }

  private void initConnectionFactory()
    {
    MfrApplication app =
      (MfrApplication) getActivity().getApplication();
    connectionFactory = app.getIdentity();
    }

  private void openFeedDetails(final String feedUri)
    {
    // Show the details of the chosen feed item
    saveScrollState();
    Bundle args = new Bundle();
    args.putString("se.evrivik.lib.mfr.NewsDetailsFragment.Link", feedUri);
    showWidget(args);
    }

  private void selectFeed(FeedConfig item)
    {
    FeedConfig previousFeed = selectedFeed;

    // Visible entries are cleared only when the fetch URI changes, so reselecting the same feed
    // keeps its entries on screen while it reloads.
    if (previousFeed == null ||
      !previousFeed.getFetchUri().equals(item.getFetchUri()))
      {
      setEmptyText(defaultTitle, ResourceIds.loadingText);
      feedAdapter.clear();
      feedAdapter.notifyDataSetChanged();
      }

    this.selectedFeed = item;
    titleView.setText(item.getTitle());
    applyCachedFeeds();
    loadFeedItems();
    }

  private void openFeedPicker()
    {
    // Show the feed picker, which returns the chosen feed as a result
    saveScrollState();
    Bundle args = new Bundle();
    args.putInt("view_type", 2);
    args.putString("se.evrivik.lib.mfr.HeaderFragment.Title", _pickFeedTitle);
    showWidgetForResult(PICK_FEED_REQUEST, args);
    }

  private void saveSelectedFeedUri(String uri)
    {
    getPrefs().putString2(feedPrefKey, uri);
    }

  private void showFeedItems(List newFeeds)
    {
    // An empty result for a query feed turns that feed's query flag off and loads again. A second
    // empty result is then shown as is, since isQuery is now false.
    if (newFeeds.isEmpty() && selectedFeed.isQuery())
      {
      selectedFeed.setQuery(false);
      loadFeedItems();
      }
    else
      {
      feedAdapter.clear();

      for (Object o : newFeeds)
        {
        FeedEntry uri = (FeedEntry) o;
        feedAdapter.add(uri);
        }

      // The feed's comparator, when present, orders the entries after all of them are added.
      Comparator sort = selectedFeed.getSort();

      if (sort != null)
        feedAdapter.sort(sort);

      feedAdapter.notifyDataSetChanged();

      // Scroll position is restored only for the feed it was saved from. An entry that is no
      // longer present maps to position 0 through findFeedPosition.
      if (savedFeedTitle != null &&
        savedFeedTitle.equals(selectedFeed.getTitle()))
        {
        int position = feedAdapter.findFeedPosition(savedLinkUri);
        listView.setSelectionFromTop(position, savedScrollOffset);
        }
      }
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    // The picked URL is only stored here. findSelectedFeed, called from onStart, reads it back to
    // select that feed.
    if (requestCode == PICK_FEED_REQUEST)
      {
      if (resultCode == Activity.RESULT_OK)
        {
        String feedUri = data.getStringExtra("se.evrivik.lib.mfr.NewsFeedUri");

        if (feedUri != null)
          saveSelectedFeedUri(feedUri);
        }
      }
    else
      super.onActivityResult(requestCode, resultCode, data);
    }

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);

    RssPlugin plugin = (RssPlugin) getPlugin();

    // Without a plugin the fragment leaves the back stack and skips the rest of setup, so the
    // fields set below stay unset.
    if (plugin == null)
      {
      popToBackStackTag();
      return;
      }

    feedPrefKey = "se.evrivik.lib.mfr.NewsFeedUri." + plugin.getId();
    defaultTitle = plugin.getLoadText();
    emptyFeedsText = plugin.getEmptyText();
    _pickFeedTitle = plugin.getPickFeedText();
    if (_pickFeedTitle == null)
      {
      _pickFeedTitle = getString(ResourceIds.defaultHeaderText);
      }

    initConnectionFactory();
    loadFeedsFromPlugin();

    if (savedInstanceState != null)
      {
      // Retrieve scroll offsets from previous state, so that they can
      // be applied when the feed items are shown
      savedFeedTitle =
        savedInstanceState.getString("News.StateRssFeed");
      savedLinkUri =
        savedInstanceState.getString("News.StateRssLink");
      savedScrollOffset =
        savedInstanceState.getInt("News.StateRssY", 0);
      }
    }

  @Override
  public View onCreateView(
    final LayoutInflater inflater,
    final ViewGroup container,
    final Bundle savedInstanceState)
    {
    View view = inflater.inflate(ResourceIdsTertiary.newsLayout, container, false);

    titleView = view.findViewById(ResourceIdsPrimary.feedTitle);
    emptyView = view.findViewById(ResourceIdsPrimary.emptyText);

    ViewGroup widgetSelector =
    view.findViewById(ResourceIdsPrimary.feedSelector);

    // The picker button is offered only with two or more feeds. With none, the empty view gets the
    // plugin's empty text or the default no-feeds text.
    if (feeds.size() > 1)
      {
      widgetSelector.setVisibility(View.VISIBLE);
      widgetSelector.findViewById(ResourceIdsPrimary.feedPickerButton).setOnClickListener(
        new View.OnClickListener()
          {
          @Override
          public void onClick(View view)
            {
            openFeedPicker();
            }
          });
      }
    else
      {
      widgetSelector.setVisibility(View.GONE);

      if (feeds.isEmpty())
        {
        Logger2.warn("No RSS feeds configured for plugin ID: " +
          getArguments().getString("se.evrivik.lib.mfr.PluginId"));
        setEmptyText(emptyFeedsText, ResourceIds.noFeedsText);
        }
      }

    listView = view.findViewById(ResourceIdsPrimary.newsList);
    setupListView(listView);
    return view;
    }

  @Override
  public void onStart()
    {
    super.onStart();
    // Load or restore the selected feed, then refresh the feed items
    this.selectedFeed = findSelectedFeed();

    if (selectedFeed != null)
      selectFeed(selectedFeed);
    }

  @Override
  public void onSaveInstanceState(Bundle bundle)
    {
    super.onSaveInstanceState(bundle);

    // Save vertical scroll position
    saveScrollState();
    bundle.putString("News.StateRssFeed", savedFeedTitle);
    bundle.putString("News.StateRssLink", savedLinkUri);
    bundle.putInt("News.StateRssY", savedScrollOffset);
    }

  private class FeedAdapter extends ArrayAdapter
    {
    private final int layoutResId;

    FeedAdapter(Context context, int layoutResId)
      {
      super(context, layoutResId, ResourceIdsPrimary.itemTitle);
      this.layoutResId = layoutResId;
      }

    /**
     * Linear search for the entry whose link string equals the given one. A null argument or no
     * match returns 0, the top of the list.
     */
    int findFeedPosition(String uri)
      {
      if (uri != null)
        {
        for (int i=0;i < getCount();i++)
          {
          FeedEntry item = (FeedEntry) getItem(i);
          String itemUrl = item.getLink() != null ? item.getLink().toString() : null;

          if (uri.equals(itemUrl))
            return i;
          }
        }

      return 0;
      }

    @Override
    public View getView(
      int position, final View p_view, final ViewGroup parent)
      {
      View view = p_view;

      // A passed-in convertView is reused, and FeedEntry.bindView fills the row in either case.
      if (view == null)
        view = getActivity().getLayoutInflater().inflate(layoutResId,
          parent, false);


      FeedEntry item = (FeedEntry) getItem(position);
      item.bindView(view, getContext());

      return view;
      }
    }

  private class FeedLoadCallback
    extends GroupListListener
    {
    private final FeedConfig feed;

    public FeedLoadCallback(FeedConfig feed)
      {
      this.feed = feed;
      }

    @Override
    public void onLoaded(List uriList)
      {
      // Identity comparison, so a result for a feed that selectedFeed no longer refers to is
      // discarded.
      if (feed == selectedFeed)
        {
        setEmptyText(emptyFeedsText, ResourceIds.noFeedsText);
        showFeedItems(uriList);
        }
      }
    }

  }
