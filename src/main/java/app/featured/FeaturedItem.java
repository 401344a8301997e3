/*
 * A featured message of a category, shown highlighted above its contents.
 */
package app.featured;

import app.categories.CategoryKeyed;
import app.http.KeyedItem;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedItem implements KeyedItem, CategoryKeyed
{
	private static ContentDataFactory factory;

	private String id;
	private String title;
	private String text;
	private String categoryName;

	public FeaturedItem(JSONObject json) throws JSONException
	{
		JSONObject featuredJson = json.getJSONObject("Featured");
		id = JsonUtil.getStringOrNull(featuredJson, "id");
		title = JsonUtil.getStringOrNull(featuredJson, "title");
		text = JsonUtil.getStringOrNull(featuredJson, "text");

		JSONObject categoryJson = json.optJSONObject("Category");
		if (categoryJson != null)
		{
			categoryName = JsonUtil.getStringOrNull(categoryJson, "name");
		}
	}

	public static ContentDataFactory getFactory()
	{
		if (factory == null)
		{
			factory = new ContactsFactoryImpl("featured")
			{
				@Override
				public FeaturedItem parseItem(JSONObject json) throws JSONException
				{
					return new FeaturedItem(json);
				}
			};
		}
		return factory;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String getKey()
	{
		return categoryName;
	}

	@Override
	public String getBody()
	{
		return id;
	}

	@Override
	public void setResult(Object result)
	{
		FeaturedItem source = (FeaturedItem) result;
		id = source.id;
		title = source.title;
		text = source.text;
		categoryName = source.categoryName;
	}
}
