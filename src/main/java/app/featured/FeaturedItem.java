/*
 * A featured message of a category, shown highlighted above its contents.
 */
package app.featured;

import app.categories.InformationItem;
import app.jsonloader.ContentDataFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedItem extends InformationItem
{
	private static ContentDataFactory factory;

	public FeaturedItem(JSONObject json) throws JSONException
	{
		super(json, "Featured");
	}

	public static ContentDataFactory getFactory()
	{
		if (factory == null)
		{
			factory = factoryOf("featured", FeaturedItem::new);
		}
		return factory;
	}
}
