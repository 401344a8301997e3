/*
 * A piece of information text about a category. Featured items and locations are read the same
 * way, from their own object in the item's JSON.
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
	private String categoryLabel;

	public InformationItem(JSONObject json) throws JSONException
	{
		this(json, "Information");
	}

	/** Reads the id, title and text of the object under itemKey and the name and label of its category. */
	protected InformationItem(JSONObject json, String itemKey) throws JSONException
	{
		JSONObject itemJson = json.getJSONObject(itemKey);
		id = JsonUtil.getStringOrNull(itemJson, "id");
		title = JsonUtil.getStringOrNull(itemJson, "title");
		text = JsonUtil.getStringOrNull(itemJson, "text");

		JSONObject categoryJson = json.optJSONObject("Category");
		if (categoryJson != null)
		{
			categoryName = JsonUtil.getStringOrNull(categoryJson, "name");
			categoryLabel = JsonUtil.getStringOrNull(categoryJson, "label");
		}
	}

	public static ContentDataFactory getFactory()
	{
		if (factory == null)
		{
			factory = factoryOf("information", InformationItem::new);
		}
		return factory;
	}

	/** Reads an item of a list from its JSON object. */
	protected interface ItemReader
	{
		InformationItem read(JSONObject json) throws JSONException;
	}

	/** The parser of the list under arrayKey, each element read by the reader. */
	protected static ContentDataFactory factoryOf(String arrayKey, final ItemReader reader)
	{
		return new ContactsFactoryImpl(arrayKey)
		{
			@Override
			public InformationItem parseItem(JSONObject json) throws JSONException
			{
				return reader.read(json);
			}
		};
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	public String getCategoryLabel()
	{
		return categoryLabel;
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
		categoryLabel = source.categoryLabel;
	}
}
