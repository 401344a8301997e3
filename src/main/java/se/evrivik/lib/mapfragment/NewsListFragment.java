/*
 * Lists the plugin's feed configs by title and reports the tapped one to the target fragment, then
 * leaves the back stack. The feed is reported as a URL string under the same extra key that
 * NewsFragment reads. onCreate keeps the plugin's feed list, onCreateView wires the list view and
 * its empty view, and onStart fills the adapter.
 */
package se.evrivik.lib.mapfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.feed.FeedConfig;
import se.evrivik.lib.mfr.plugin.RssPlugin;

/**
 * Display the list of available RSS feeds, returning the picked feed to
 * the target fragment.
 */
public class NewsListFragment extends PluginHolder<RssPlugin>
  {
  private ItemAdapter adapter;
  private List feedItems;

  private AdapterView.OnItemClickListener createItemClickListener()
    {
    return new AdapterView.OnItemClickListener()
      {
      @Override
      public void onItemClick(AdapterView adapterView, View view,
                              int position, long id)
        {
        FeedConfig item = (FeedConfig) adapter.getItem(position);
        returnSelectedItem(item);
        }
      };
    }

  /**
   * The result goes straight to the target's onActivityResult with RESULT_OK. With no target
   * nothing is reported, but the fragment still pops itself off the back stack.
   */
  private void returnSelectedItem(final FeedConfig item)
    {
    if (getTargetFragment() != null)
      {
      Intent data = new Intent();
      data.putExtra("se.evrivik.lib.mfr.NewsFeedUri",
              item.getUrl().toString());
      getTargetFragment().onActivityResult(getTargetRequestCode(),
              Activity.RESULT_OK, data);
      }
    popToBackStackTag();
    }

  private class ItemAdapter extends ArrayAdapter
    {
    private final int layoutResId;

    ItemAdapter(Context context, int layoutResId)
      {
      super(context, layoutResId, ResourceIdsPrimary.itemTitle);
      this.layoutResId = layoutResId;
      }

    @Override
    public View getView(int position, final View p_view,
                        final ViewGroup parent)
      {
      View view = p_view;

      // Reuses the recycled row when one is given and only sets its title text, so the item layout
      // must contain the itemTitle view.
      if (view == null)
        view = getActivity().getLayoutInflater().inflate(layoutResId,
          parent, false);

      FeedConfig item = (FeedConfig) getItem(position);

      TextView titleView = view.findViewById(ResourceIdsPrimary.itemTitle);
      titleView.setText(item.getTitle());
      return view;
      }
    }

  private void setupListView(ListView listView)
    {
    adapter = new ItemAdapter(getActivity(), ResourceIdsTertiary.feedListItemLayout);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(createItemClickListener());
    }

  /**
   * Replaces all rows with the given feeds. The list is read again each time this runs, so its
   * current contents are shown.
   */
  private void showItems(List items)
    {
    adapter.clear();

    for (Object o : items)
      {
      FeedConfig uri = (FeedConfig) o;
      adapter.add(uri);
      }

    adapter.notifyDataSetChanged();
    }

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);

    RssPlugin plugin = (RssPlugin) getPlugin();

    if (plugin == null)
      {
      // Without a plugin the target receives RESULT_CANCELED with null data, so the receiver must
      // not read the Intent in that case. feedItems stays null, and onStart then shows nothing.
      if (getTargetFragment() != null)
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_CANCELED, null);

      popToBackStackTag();
      return;
      }

    feedItems = plugin.getFeeds();
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
    View view = inflater.inflate(ResourceIdsTertiary.feedListLayout, container, false);

    ListView fragmentListView = view.findViewById(ResourceIdsPrimary.feedList);
    View emptyView = view.findViewById(ResourceIdsPrimary.emptyText);
    fragmentListView.setEmptyView(emptyView);

    setupListView(fragmentListView);
    return view;
    }

  @Override
  public void onStart()
    {
    super.onStart();

    // Runs on every start, so returning to this fragment refills the list from feedItems.
    if (feedItems != null)
      showItems(feedItems);
    }
  }
