/*
 * A location of the company, with its position and the category it belongs to.
 */
package app.categories;

import app.http.KeyedItem;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem implements KeyedItem, CategoryKeyed
{
	private static ContentDataFactory factory;

	private String id;
	private String name;
	private String label;
	private String address;
	private double latitude;
	private double longitude;
	private String categoryName;
	private String categoryLabel;

	public LocationItem(JSONObject json) throws JSONException
	{
		JSONObject locationJson = json.getJSONObject("Location");
		id = JsonUtil.getStringOrNull(locationJson, "id");
		name = JsonUtil.getStringOrNull(locationJson, "name");
		label = JsonUtil.getStringOrNull(locationJson, "label");
		address = JsonUtil.getStringOrNull(locationJson, "address");
		latitude = locationJson.getDouble("latitude");
		longitude = locationJson.getDouble("longitude");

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
			factory = new ContactsFactoryImpl("locations")
			{
				@Override
				public LocationItem parseItem(JSONObject json) throws JSONException
				{
					return new LocationItem(json);
				}
			};
		}
		return factory;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public String getAddress()
	{
		return address;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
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
		LocationItem source = (LocationItem) result;
		id = source.id;
		name = source.name;
		label = source.label;
		address = source.address;
		latitude = source.latitude;
		longitude = source.longitude;
		categoryName = source.categoryName;
		categoryLabel = source.categoryLabel;
	}
}
