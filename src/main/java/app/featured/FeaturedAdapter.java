/*
 * Shows featured items with the title, background and icon colours set on the adapter.
 */
package app.featured;

import android.content.Context;

import app.categories.InformationAdapter;

public class FeaturedAdapter extends InformationAdapter
{
	public FeaturedAdapter(Context context, int layout)
	{
		super(context, layout);
	}
}
