/*
 * A piece of information text about a category.
 */
package app.categories;

import app.http.KeyedItem;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationItem implements KeyedItem, CategoryKeyed
{
	private static ContentDataFactory factory;

	private String id;
	private String title;
	private String text;
	private String categoryName;

	public InformationItem(JSONObject json) throws JSONException
	{
		JSONObject informationJson = json.getJSONObject("Information");
		id = JsonUtil.getStringOrNull(informationJson, "id");
		title = JsonUtil.getStringOrNull(informationJson, "title");
		text = JsonUtil.getStringOrNull(informationJson, "text");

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
			factory = new ContactsFactoryImpl("information")
			{
				@Override
				public InformationItem parseItem(JSONObject json) throws JSONException
				{
					return new InformationItem(json);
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
		InformationItem source = (InformationItem) result;
		id = source.id;
		title = source.title;
		text = source.text;
		categoryName = source.categoryName;
	}
}
