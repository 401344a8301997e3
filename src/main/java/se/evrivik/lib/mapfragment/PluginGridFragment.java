/*
 * Shows plugins in a grid, reusing the shared collection fragment for loading and adapters.
 * onCreate restores saved scroll values and computes layout dimensions from resources. This
 * includes a measured item height that onViewCreated applies as the grid's column width.
 * GridAdapter binds primary and secondary images through the shown flags. The count and first
 * visible position are saved on pause and state save. They are restored in onDataLoaded only when
 * the loaded count matches the saved count.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.List;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.PluginGridPlugin;
import app.statistics.StatsEvents;

public class PluginGridFragment<T extends PluginGridPlugin> extends PluginCollectionFragment<T>
{
	/**
	 * Caches the content view and its two image views; the images are looked up inside the content
	 * view, not the whole item.
	 */
	public static class GridViewHolder  extends PluginAdapter.ViewHolder
	{
		public final View contentView;
		public final ImageView primaryImage;
		public final ImageView secondaryImage;

		public GridViewHolder(View view, int  position)
		{
			super(view, position);
			contentView = view.findViewById(ViewIds.grid_item_content);
			primaryImage = (ImageView) contentView.findViewById(ViewIds.primary_image);
			secondaryImage = (ImageView) contentView.findViewById(ViewIds.secondary_image);
		}

	}

/* *******************************************************
 * VARIABLES
 */

	// Layout parameters
	private int columnWidth;
	/**
	 * Pixel margin passed to applyImageLayout when binding each item.
	 */
	private float imageMargin;
	/**
	 * Computed in loadDimensions before measureItemHeight reads it, and reused for every item's
	 * image layout.
	 */
	private float verticalPadding;

	/**
	 * Item count at the last save, used to tell whether the restored index still fits the same
	 * data.
	 */
	public int scrollItems;
	public int scrollIndex;

/* *******************************************************
 * LIFECYCLE
 */

	private int measureItemHeight()
	{
		// The item layout is inflated without a parent only to be measured; it is never attached.
		View invisibleView = LayoutInflater.from(requireContext()).inflate(
				getItemLayoutRes(), null);

		invisibleView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		
		float itemHeight = 0;
		TextView titleView = (TextView) invisibleView.findViewById(ViewIds.grid_title);
		if (titleView != null)
		{
			itemHeight += titleView.getMeasuredHeight(); //aka height
			itemHeight += titleView.getPaddingTop() + titleView.getPaddingBottom(); // padding
		}

		// The float parts are summed and rounded up before the integer title offsets are added.
		// For example, a float sum of 47.2 becomes 48, and with top and bottom offsets of 4 each
		// the result is 56.
		itemHeight += verticalPadding;
		itemHeight += getResources().getDimension(DimenRes.grid_icon_margin); // + icon margin
		itemHeight += getResources().getDimension(DimenRes.grid_text_margin); // + text margin

		return (int) Math.ceil(itemHeight)
				+ getResources().getDimensionPixelOffset(DimenRes.grid_title_top) // Title top
				+ getResources().getDimensionPixelOffset(DimenRes.grid_title_bottom); // Title bottom
	}

	private void loadDimensions()
	{
		imageMargin = getResources().getDimension(DimenRes.grid_image_margin);

		float imageSize = getResources().getDimension(DimenRes.grid_image_size);


		float imagePadding = getResources().getDimension(DimenRes.grid_image_padding);
		float textMargin = getResources().getDimension(DimenRes.text_margin);

		float padding_top = getResources().getDimension(DimenRes.padding_top);
		float padding_bottom = getResources().getDimension(DimenRes.padding_bottom);
		float padding_end = getResources().getDimension(DimenRes.padding_end);

		// Must run before measureItemHeight, which adds verticalPadding into the height.
		verticalPadding = PluginInfo.computeVerticalPadding(imageSize,
				imagePadding,
				textMargin,
				padding_top,
				padding_bottom,
				padding_end);

		// The column width is taken from the measured item height, so each cell is as wide as one
		// item is tall.
		columnWidth = measureItemHeight();
	}

	private int getItemLayoutRes()
	{
		return ResourceIdsTertiary.plugin_grid_item;
	}

	private void saveScrollState()
	{
		// Before the view exists the earlier values are kept, so a later save still writes the
		// last known position.
		if (itemsView != null)
		{
			scrollItems = itemsView.getCount();
			scrollIndex = itemsView.getFirstVisiblePosition();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These keys match those written in onSaveInstanceState; absent keys restore to 0.
		if (savedInstanceState != null)
		{
			scrollItems = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginGrid.ScrollItems", 0);
			scrollIndex = savedInstanceState.getInt("se.evrivik.lib.mfr.PluginGrid.ScrollIndex", 0);
		}

		// Running this in onCreate makes columnWidth ready before onViewCreated applies it.
		loadDimensions();
	}

	@Override
	protected PluginCollectionFragment.PluginAdapter createAdapter()
	{
		return new GridAdapter(requireContext(), getItemLayoutRes());
	}

	@Override
	protected int getLayoutRes()
	{
		return ResourceIdsTertiary.plugin_grid_fragment;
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
		StatsEvents.sendStartPlugin(item.getId(), "plugin_grid");
		host.getPluginLauncher().launch(item, new Bundle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Refreshes the fields from the live grid first, so the saved values reflect the current
		// scroll.
		saveScrollState();
		outState.putInt("se.evrivik.lib.mfr.PluginGrid.ScrollItems", scrollItems);
		outState.putInt("se.evrivik.lib.mfr.PluginGrid.ScrollIndex", scrollIndex);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		GridView gridView = (GridView)view.findViewById(ViewIds.plugin_grid);
		gridView.setColumnWidth(columnWidth);
	}

	@Override
	protected void selectItem(ImageRequest request)
	{
		// indexOfItem returns -1 when no item owns the request, and that value goes straight to
		// isPositionVisible.
		int position = ((GridAdapter)adapter).indexOfItem(request);

		if (isPositionVisible(position, itemsView))
		{
			refreshItemView(position, itemsView);
		}
		
	}

	@Override
	protected void onDataLoaded(List items)
	{
		super.onDataLoaded(items);
		// The position is restored only when the item count equals the saved count, so a changed
		// data set does not jump to an index that no longer matches.
		if (scrollItems == itemsView.getCount())
		{
			itemsView.setSelection(scrollIndex);
		}
	}

	protected void bindItem(PluginGridFragment.GridViewHolder holder, PluginInfo item)
	{
		item.applyImageLayout(holder.contentView,
				showPrimaryImages,
				showSecondaryImages,
				imageMargin,
				verticalPadding);

		ImageView imageView;

		// Each image is loaded only when its flag is on and is hidden from accessibility services.
		if (showPrimaryImages)
		{
			imageView = holder.primaryImage;
			loadPrimaryImage(item, imageView);
			ViewCompat.setImportantForAccessibility(imageView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		if (showSecondaryImages)
		{
			imageView = holder.secondaryImage;
			loadSecondaryImage(item, imageView);
			ViewCompat.setImportantForAccessibility(imageView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

	}

/* *******************************************************
 * INNER CLASSES
 */

	private class GridAdapter extends PluginCollectionFragment.PluginAdapter
	{
		public GridAdapter(Context context, int layoutRes)
		{
			super(context, layoutRes, ViewIds.grid_title);
		}

		@Override
		protected PluginCollectionFragment.PluginAdapter.ViewHolder createViewHolder(View view,
				int layout)
		{
			return new PluginGridFragment.GridViewHolder(view, layout);
		}

		@Override
		protected void bindViewHolder(PluginCollectionFragment.PluginAdapter.ViewHolder viewHolder, int position,
				PluginInfo pluginInfo)
		{
			super.bindViewHolder(viewHolder, position, pluginInfo);

			// Holders of any other type get only the base binding.
			if(!(viewHolder instanceof PluginGridFragment.GridViewHolder)) return;

			PluginGridFragment.GridViewHolder gridViewHolder =
					(PluginGridFragment.GridViewHolder)viewHolder;

			bindItem(gridViewHolder, pluginInfo);
		}

		public int indexOfItem(ImageRequest request)
		{
			// A linear scan that compares requests by reference, not equals; the first item whose
			// icon or image request matches wins.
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
