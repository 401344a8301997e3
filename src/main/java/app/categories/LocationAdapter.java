/*
 * Shows locations in a list: label (or name) and address.
 */
package app.categories;

import android.content.Context;

public class LocationAdapter extends InformationAdapter
{
	public LocationAdapter(Context context, int layout)
	{
		super(context, layout);
	}
}
