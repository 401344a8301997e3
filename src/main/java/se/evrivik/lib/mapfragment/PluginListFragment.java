/*
 * Shows plugins in a list, reusing the shared collection fragment for loading and adapters.
 * onCreate reads the info-button flag from the plugin and restores the saved scroll index, offset
 * and count. ListItemAdapter lays out images per row and sets the trailing button to one of three
 * states. It is an info icon that opens a title-and-description dialog, a non-clickable indicator,
 * or hidden. Scroll state is saved on pause and state save. It is restored in onDataLoaded only
 * when the item count is unchanged, falling back to the top when the saved index is past the
 * adapter's end.
 */
package se.evrivik.lib.mapfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.PluginListPlugin;
import app.statistics.StatsEvents;

public class PluginListFragment<T extends PluginListPlugin> extends PluginCollectionFragment<T>
{
	/**
	 * Caches the trailing button, both image views and the icon container for one row.
	 */
	public static class ListViewHolder extends PluginAdapter.ViewHolder
	{
		public final ImageView infoButton;
		public final ImageView primaryImage;
		public final ImageView secondaryImage;
		public final View iconContainer;

		public ListViewHolder(View view, int type)
		{
			super(view, type);
			infoButton = (ImageView)view.findViewById(ViewIds.info_button);
			primaryImage = (ImageView)view.findViewById(ViewIds.primary_image);
			secondaryImage = (ImageView)view.findViewById(ViewIds.secondary_image);
			iconContainer =  view.findViewById(ViewIds.icon_container);
		}

	}

	/**
	 * Reads the title and message from the arguments that the info click listener sets, so
	 * arguments must be set before the dialog is shown.
	 */
	public static class InfoDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(getActivity())
					.setTitle(getArguments().getString("DialogTitle"))
					.setMessage(getArguments().getString("DialogMessage"))
					.setPositiveButton(StringIds.ok, null)
					.setCancelable(true)
					.create();

		}

	}

/* *******************************************************
 * VARIABLES
 */

	private boolean showInfoButtons;
	/**
	 * Created lazily once and shared by every row; the clicked item is read from the button's tag.
	 */
	private View.OnClickListener infoClickListener;

	/** Items count when scrolling. */
	private int scrollItems;

	/** First visible position when scrolling. */
	private int scrollIndex;

	/** Offset to first item when scrolling. */
	private int scrollOffset;

/* *******************************************************
 * LIFECYCLE
 */

	private View.OnClickListener getInfoClickListener()
	{
		if (infoClickListener == null)
		{
			infoClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Only a view tagged with a PluginInfo opens the dialog; any other click does
					// nothing.
					if (view.getTag() instanceof PluginInfo)
					{
						PluginInfo pluginInfo = (PluginInfo) view.getTag();
						Bundle dialogArgs = new Bundle();
						dialogArgs.putString("DialogTitle", pluginInfo.getTitle());
						dialogArgs.putString("DialogMessage", pluginInfo.getDescription());
						InfoDialogFragment dialog = new InfoDialogFragment();
						dialog.setArguments(dialogArgs);
						dialog.show(getActivity().getSupportFragmentManager(), "InfoDialog");

					}

				}

			};

		}

		return infoClickListener;
	}

	private int getFirstVisibleOffset()
	{
		View child = itemsView.getChildAt(0);
		// The top of the first visible child in pixels, negative when it is partly scrolled off,
		// and 0 when the list has no children.
		return (child != null) ? child.getTop() : 0;
	}
	
	private void restoreScroll(int index, int offset)
	{
		// A saved index at or beyond the adapter count resets to the top, e.g. index 12 with 10
		// rows becomes index 0, offset 0.
		if (index >= ((ListAdapter) itemsView.getAdapter()).getCount())
		{
			index = 0;
			offset = 0;
		}

		((ListView) itemsView).setSelectionFromTop(index, offset);
	}
	
	private void saveScrollState()
	{
		if (itemsView != null)
		{
			scrollItems = itemsView.getCount();
			scrollIndex = itemsView.getFirstVisiblePosition();
			scrollOffset = getFirstVisibleOffset();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PluginListPlugin plugin = getPlugin();
		// With no plugin, info buttons stay off.
		if (plugin != null)
		{
			showInfoButtons = plugin.getInfoEnabled();
		}

		// These keys match those written in onSaveInstanceState; absent keys restore to 0.
		if (savedInstanceState != null)
		{
			scrollItems = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginList.ScrollItems", 0);
			scrollIndex = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginList.ScrollIndex", 0);
			scrollOffset = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginList.ScrollOffset", 0);
		}

	}

	@Override
	protected PluginCollectionFragment.PluginAdapter createAdapter()
	{
		return new ListItemAdapter(getActivity(),  ResourceIdsTertiary.plugin_list_item);
	}

	@Override
	protected int getLayoutRes()
	{
		// Widget mode uses its own layout but the same item layout and adapter.
		if (isWidget())
		{
			return ResourceIdsTertiary.plugin_list_widget;
		}
		else
		{
			return ResourceIdsTertiary.plugin_list_fragment;
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		saveScrollState();
	}

	@Override
	protected void onItemClick(View view, PluginInfo item)
	{
		StatsEvents.sendStartPlugin(item.getId(), "plugin_list");
		host.getPluginLauncher().launch(item, new Bundle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Refreshes the fields from the live list first, so the saved values reflect the current
		// scroll.
		saveScrollState();
		outState.putInt("se.evrivik.lib.mfr.PluginList.ScrollItems", scrollItems);
		outState.putInt("se.evrivik.lib.mfr.PluginList.ScrollIndex", scrollIndex);
		outState.putInt("se.evrivik.lib.mfr.PluginList.ScrollOffset", scrollOffset);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Only a ListView gets the empty footer view and focusable children, which lets the
		// trailing button inside a row take focus apart from the row itself.
		if(itemsView instanceof  ListView)
		{
			((ListView) itemsView).addFooterView(new View(view.getContext()));
			((ListView) itemsView).setItemsCanFocus(true);

		}

	}

	@Override
	protected void selectItem(ImageRequest request)
	{
		int position = ((ListItemAdapter)adapter).indexOfItem(request);

		if (isPositionVisible(position, itemsView))
		{
			refreshItemView(position, itemsView);
		}

	}

	@Override
	protected void onDataLoaded(List items)
	{
		super.onDataLoaded(items);
		// Both the saved and current counts come from getCount, so the comparison treats the list
		// the same way each time.
		if (scrollItems == itemsView.getCount())
		{
			restoreScroll(scrollIndex, scrollOffset);
		}
	}

/* *******************************************************
 * INNER CLASSES
 */

	public class ListItemAdapter extends PluginCollectionFragment.PluginAdapter
	{
		public ListItemAdapter(Context adapterContext, int layoutRes)
		{
			super(adapterContext, layoutRes,  ViewIds.list_title);
		}

		@Override
		protected ViewHolder createViewHolder(View view, int layoutId)
		{
			return new PluginListFragment.ListViewHolder(view, layoutId);
		}

		@Override
		protected void bindViewHolder(ViewHolder viewHolder,
				int position, PluginInfo data)
		{
			super.bindViewHolder(viewHolder, position, data);

			if (!(viewHolder instanceof PluginListFragment.ListViewHolder)) return;

			PluginListFragment.ListViewHolder listViewHolder
					= (PluginListFragment.ListViewHolder)viewHolder;

			// Images
			if(showPrimaryImages || showSecondaryImages)
			{
				// Dimensions are read from resources on each bind, unlike the grid, which computes
				// them once in onCreate.
				Resources resources = viewHolder.itemView.getResources();

				float iconMargin = resources.getDimension(DimenRes.list_icon_margin);
				float verticalPadding = PluginInfo.computeVerticalPadding(
						resources.getDimension(DimenRes.list_image_size),
						resources.getDimension(DimenRes.list_image_padding),
						resources.getDimension(DimenRes.text_margin),
						resources.getDimension(DimenRes.padding_top),
						resources.getDimension(DimenRes.padding_bottom),
						resources.getDimension(DimenRes.padding_end));

				data.applyImageLayout(viewHolder.itemView, showPrimaryImages, showSecondaryImages, iconMargin, verticalPadding);

				ImageView imageView;
				if (showPrimaryImages)
				{
					imageView = listViewHolder.primaryImage;
					loadPrimaryImage(data, imageView);
					ViewCompat.setImportantForAccessibility(imageView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}

				if (showSecondaryImages)
				{
					imageView = listViewHolder.secondaryImage;
					loadSecondaryImage(data, imageView);
					ViewCompat.setImportantForAccessibility(imageView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}

			}
			else
			{
				// With both image kinds off, the icon container is removed from the row layout.
				listViewHolder.iconContainer.setVisibility(View.GONE);
			}

			// Info button
			ImageView infoButton = listViewHolder.infoButton;
			// The info button takes priority over the indicator and needs both the plugin flag and
			// a non-empty description.
			if (showInfoButtons && !TextUtils.isEmpty(data.getDescription()))
			{
				infoButton.setImageResource(DrawableIds.ic_info);
				infoButton.setContentDescription(
						getString(StringIds.plugin_info_description,
								data.getTitle()));

				infoButton.setVisibility(View.VISIBLE);
				infoButton.setTag(data);
				infoButton.setOnClickListener(getInfoClickListener());
			}
			else if(data.hasIndicator())
			{
				infoButton.setImageResource(DrawableIds.ic_indicator);
				infoButton.setContentDescription(
						getString(StringIds.indicator_description));
				// Clearing the listener and clickability stops a reused row from keeping the info
				// action while showing the indicator.
				infoButton.setOnClickListener(null);
				infoButton.setClickable(false);
				infoButton.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned
				// whether or not a button shows.
				infoButton.setVisibility(View.INVISIBLE);
			}

		}

		public int indexOfItem(ImageRequest request)
		{
			// A linear scan that compares requests by reference; the first matching row wins and
			// -1 means no row owns the request.
			for (int index = 0; index < getCount(); index++)
			{
				PluginInfo cursor = (PluginInfo) getItem(index);
				if ((cursor.getIconRequest() == request)
						|| (cursor.getImageRequest() == request))
				{
					return index;
				}

			}

			return -1;
		}

	}

}
