package parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the items of a JSON list, read under the given array name.
 */
public abstract class ItemParser {
    private final String arrayName;

    protected ItemParser(String arrayName) {
        this.arrayName = arrayName;
    }


    /**
     * @return The item the JSON object describes, or null if it is not handled.
     */
    public abstract Object createPlugin(JSONObject body) throws JSONException;
}
