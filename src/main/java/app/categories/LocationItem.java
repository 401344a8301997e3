/*
 * A location of the company, with its position and the category it belongs to; shown as an
 * information item whose title is its label (or name) and whose text is its address.
 */
package app.categories;

import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem extends InformationItem
{
	private static ContentDataFactory factory;

	private String name;
	private String label;
	private String address;
	private double latitude;
	private double longitude;

	public LocationItem(JSONObject json) throws JSONException
	{
		super(json, "Location");
		JSONObject locationJson = json.getJSONObject("Location");
		name = JsonUtil.getStringOrNull(locationJson, "name");
		label = JsonUtil.getStringOrNull(locationJson, "label");
		address = JsonUtil.getStringOrNull(locationJson, "address");
		latitude = locationJson.getDouble("latitude");
		longitude = locationJson.getDouble("longitude");
	}

	public static ContentDataFactory getFactory()
	{
		if (factory == null)
		{
			factory = factoryOf("locations", LocationItem::new);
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

	@Override
	public String getTitle()
	{
		return label != null ? label : name;
	}

	@Override
	public String getText()
	{
		return address;
	}

	@Override
	public void setResult(Object result)
	{
		super.setResult(result);
		LocationItem source = (LocationItem) result;
		name = source.name;
		label = source.label;
		address = source.address;
		latitude = source.latitude;
		longitude = source.longitude;
	}
}
