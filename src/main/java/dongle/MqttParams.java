/*
 * Holds the MQTT broker settings that a dongle client sends to the dongle, built from a JSON
 * object by parse.
 */
package dongle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttParams {

    public boolean secure;
    public String host;
    public int port;
    public String username;
    public String password;
    public String topic;

    /**
     * Returns null if any of secure, host, port, password or topic is missing or has the wrong
     * type.
     */
    public static MqttParams parse(JSONObject jo) {
        try {
            final MqttParams params = new MqttParams();
            params.secure = jo.getBoolean("secure");
            params.host = jo.getString("host");
            params.port = jo.getInt("port");
            // optString gives an empty string when "username" is absent, which triggers the
            // "userName" fallback. If both keys are missing, getString throws and parse returns
            // null.
            params.username = jo.optString("username");
            if (TextUtils.isEmpty(params.username)) {
                params.username = jo.getString("userName");
            }
            params.password = jo.getString("password");
            params.topic = jo.getString("topic");
            return params;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DongleMqttParams{" +
                "secure=" + secure +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", topic='" + topic + '\'' +
                '}';
    }
}
