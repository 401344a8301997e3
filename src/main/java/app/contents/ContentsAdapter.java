/*
 * Shows contents items: name, description and icon. The icon is loaded through the item's request,
 * and the listener is told when it has loaded so the row can be refreshed.
 */
package app.contents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.HttpConfig;
import app.http.ImageLoader;
import app.http.Request;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class ContentsAdapter extends ArrayAdapter<ContentsItem>
{
	private final Request.Listener listener;
	private final ImageLoader.ImageOptionsBuilder imageOptions = new ImageLoader.ImageOptionsBuilder();
	private int visibility = View.VISIBLE;

	public ContentsAdapter(Context context, int layout, Request.Listener listener, HttpConfig httpConfig)
	{
		super(context, layout, ResourceIdsPrimary.itemLabel);
		this.listener = listener;
	}

	/**
	 * @param visibility Visibility of the rows' next indicator.
	 */
	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		ContentsItem item = getItem(position);

		TextView title = view.findViewById(ResourceIdsPrimary.itemLabel);
		if (title != null)
		{
			title.setText(item.getName());
		}

		TextView text = view.findViewById(ResourceIdsPrimary.itemText);
		if (text != null)
		{
			text.setText(item.getDescription());
			text.setVisibility(item.getDescription() != null ? View.VISIBLE : View.GONE);
		}

		View indicator = view.findViewById(ResourceIdsPrimary.nextIndicator);
		if (indicator != null)
		{
			indicator.setVisibility(visibility);
		}

		ImageView icon = view.findViewById(ResourceIdsPrimary.icon);
		if (icon != null)
		{
			final Request request = item.getRequest();
			icon.setVisibility(request != null ? View.VISIBLE : View.GONE);
			if (request != null)
			{
				ImageLoader.display(request, icon, imageOptions, new ImageLoader.ImageLoaderListener()
				{
					@Override
					public void onLoaded(ImageLoader imageLoader)
					{
						if (listener != null)
						{
							listener.onChanged(request);
						}
					}
				});
			}
		}
		return view;
	}
}
