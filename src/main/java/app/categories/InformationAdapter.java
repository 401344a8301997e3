/*
 * Shows information items: title and text.
 */
package app.categories;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

public class InformationAdapter extends ArrayAdapter<InformationItem>
{
	public InformationAdapter(Context context, int layout)
	{
		super(context, layout, ResourceIdsPrimary.itemLabel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		InformationItem item = getItem(position);

		TextView title = view.findViewById(ResourceIdsPrimary.itemLabel);
		if (title != null)
		{
			title.setText(item.getTitle());
			title.setVisibility(item.getTitle() != null ? View.VISIBLE : View.GONE);
		}

		TextView text = view.findViewById(ResourceIdsPrimary.itemText);
		if (text != null)
		{
			text.setText(item.getText());
		}
		return view;
	}
}
