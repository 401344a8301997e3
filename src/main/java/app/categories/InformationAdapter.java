/*
 * Shows information items (and the featured items and locations read as such): title and text,
 * with the title, background and icon colours set on the adapter.
 */
package app.categories;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class InformationAdapter extends ArrayAdapter<InformationItem>
{
	private int titleColor;
	private int backgroundColor;
	private int iconColor;

	public InformationAdapter(Context context, int layout)
	{
		super(context, layout, ResourceIdsPrimary.itemLabel);
	}

	/** @param colorResId Colour resource of the titles. */
	public void setTitleColor(int colorResId)
	{
		titleColor = colorResId;
	}

	/** @param colorResId Colour resource of the item background. */
	public void setBackgroundColor(int colorResId)
	{
		backgroundColor = colorResId;
	}

	/** @param colorResId Colour resource of the item icon. */
	public void setIconColor(int colorResId)
	{
		iconColor = colorResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		InformationItem item = getItem(position);
		Context context = getContext();

		if (backgroundColor != 0)
		{
			view.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
		}

		TextView title = view.findViewById(ResourceIdsPrimary.itemLabel);
		if (title != null)
		{
			title.setText(item.getTitle());
			title.setVisibility(item.getTitle() != null ? View.VISIBLE : View.GONE);
			if (titleColor != 0)
			{
				title.setTextColor(ContextCompat.getColor(context, titleColor));
			}
		}

		TextView text = view.findViewById(ResourceIdsPrimary.itemText);
		if (text != null)
		{
			text.setText(item.getText());
		}

		ImageView icon = view.findViewById(ResourceIdsPrimary.icon);
		if (icon != null && iconColor != 0)
		{
			ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(context, iconColor)));
		}
		return view;
	}
}
