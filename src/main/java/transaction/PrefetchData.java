package transaction;

import app.transaction.TransactionEvent;

import org.json.JSONObject;

/**
 * Transaction payload holding a JSON answer as received (weather prefetch).
 */
public class PrefetchData implements TransactionEvent {
    private final JSONObject data;

    public PrefetchData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
