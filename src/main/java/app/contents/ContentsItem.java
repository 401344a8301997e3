/*
 * A contact entry of a category: a name with the ways to reach it (phone, e-mail, web, address)
 * and an optional icon.
 */
package app.contents;

import android.net.Uri;
import android.text.TextUtils;

import app.categories.InformationItem;
import app.http.Request;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsItem extends InformationItem
{
	/** The ways an item can be reached, with the JSON key of each. */
	public enum ContentType
	{
		PHONE("phone"),
		EMAIL("email"),
		WEB("url"),
		ADDRESS("address");

		private final String key;

		ContentType(String key)
		{
			this.key = key;
		}

		public String getKey()
		{
			return key;
		}
	}

	private String name;
	private String description;
	private Uri iconUri;
	private final Map<ContentType, String> values = new EnumMap<>(ContentType.class);
	private Request request;

	public ContentsItem(JSONObject json, Uri baseUri) throws JSONException
	{
		super(json, "Content");
		JSONObject contentJson = json.getJSONObject("Content");
		name = JsonUtil.getStringOrNull(contentJson, "name");
		description = JsonUtil.getStringOrNull(contentJson, "description");
		String icon = JsonUtil.getStringOrNull(contentJson, "icon");
		if (!TextUtils.isEmpty(icon))
		{
			Uri uri = Uri.parse(icon);
			iconUri = (uri.isAbsolute() || baseUri == null) ? uri : Uri.withAppendedPath(baseUri, icon);
		}
		for (ContentType type : ContentType.values())
		{
			String value = JsonUtil.getStringOrNull(contentJson, type.getKey());
			if (!TextUtils.isEmpty(value))
			{
				values.put(type, value);
			}
		}
	}

	/**
	 * @param baseUri The server address that relative icon paths are resolved against.
	 */
	public static ContentDataFactory getFactory(final Uri baseUri)
	{
		return factoryOf("contents", json -> new ContentsItem(json, baseUri));
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean hasType(ContentType type)
	{
		return values.containsKey(type);
	}

	public String getValue(ContentType type)
	{
		return values.get(type);
	}

	public int getActionCount()
	{
		return values.size();
	}

	/**
	 * @return The load of the item's icon, or null if it has none.
	 */
	public Request getRequest()
	{
		if (request == null && iconUri != null)
		{
			request = new Request(iconUri, null);
		}
		return request;
	}

	@Override
	public void setResult(Object result)
	{
		super.setResult(result);
		ContentsItem source = (ContentsItem) result;
		name = source.name;
		description = source.description;
		if (source.iconUri == null ? iconUri != null : !source.iconUri.equals(iconUri))
		{
			request = null;
		}
		iconUri = source.iconUri;
		values.clear();
		values.putAll(source.values);
	}
}
