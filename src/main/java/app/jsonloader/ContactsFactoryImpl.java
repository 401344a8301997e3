/*
 * Turns a JSON object text into a list of items by reading the array stored under the key given at
 * construction and passing each element to the subclass's parseItem; errors are logged, not
 * thrown.
 */
package app.jsonloader;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON string to create content objects for a list.
 */
public abstract class ContactsFactoryImpl implements ContentDataFactory {

	private final String arrayKey;

	/**
	 * Create a content parser for a JSON response with the specified content.
	 * 
	 * @param arrayKey The key for the 'content' JSON array.
     */
	public ContactsFactoryImpl(String arrayKey) {
		this.arrayKey = arrayKey;
	}

	/* (non-Javadoc)
	 * @see app.jsonloader.ContentDataFactory#parseList(java.lang.String)
	 */
	@Override
	public List parseList(String json) {
		List list = new ArrayList();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonContent = jsonObj.getJSONArray(arrayKey);
			for (int i = 0; i < jsonContent.length(); i++) {
				// A non-object element throws here, outside the per-item catch, so the outer catch
				// ends the loop and the items gathered so far are returned.
				JSONObject jsonContentObj = jsonContent.getJSONObject(i);
				try {
					Object item = parseItem(jsonContentObj);
					// A null from parseItem skips that element.
					if (item != null) {
						list.add(item);
					}
				} catch (JSONException ex) {
					Logger2.error("Error parsing "+" item from JSON ("+jsonContentObj+")", ex);
				}
			}
		} catch (JSONException ex) {
			Logger2.error("Error parsing "+""+" list data as JSON", ex);
		}
		return list;
	}

}
