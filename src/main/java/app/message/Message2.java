package app.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item class the message loader is keyed by (MsgPlugin); a {@link Message} in all respects.
 */
public class Message2 extends Message {
    public Message2(JSONObject json) throws JSONException {
        super(json);
    }
}
