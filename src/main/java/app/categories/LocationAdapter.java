/*
 * Shows locations in a list: label (or name) and address.
 */
package app.categories;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class LocationAdapter extends ArrayAdapter<LocationItem>
{
	public LocationAdapter(Context context, int layout)
	{
		super(context, layout, ResourceIdsPrimary.itemLabel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		LocationItem item = getItem(position);

		TextView title = view.findViewById(ResourceIdsPrimary.itemLabel);
		if (title != null)
		{
			title.setText(item.getLabel() != null ? item.getLabel() : item.getName());
		}

		TextView text = view.findViewById(ResourceIdsPrimary.itemText);
		if (text != null)
		{
			text.setText(item.getAddress());
		}
		return view;
	}
}
