package app.jsonloader;

import app.http.DataFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for creating a data object from a JSON value.
 */
public interface ContentDataFactory extends DataFactory {

	/**
	 * Parse the JSON source to a list.
	 * 
	 * @param json The JSON.
	 * @return The parsed list.
	 */
	public List parseList(String json);

	/**
	 * Parse a JSON object to a (resource) data item.
	 * 
	 * @param json The JSON object to parse.
	 * @return The created data; or {@code null}.
	 * @throws JSONException If an error occurs parsing the JSON.
	 */
	public Object parseItem(JSONObject json) throws JSONException;

}
