package se.evrivik.lib.cgi.bankid;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.credentials.BankIdLoginFragment;
import logging.Logger2;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Auth plugin logging in with the e-ID engine ({@link BankIdLoginFragment}).
 *
 * Parameters:
 * <ul>
 *     <li>"api_version": 1 for the personal number flows, else the QR/autostart flow.</li>
 *     <li>"soap": with api_version 1, true for the SOAP flow, false for the REST flow.</li>
 *     <li>"test": true to accept the test root certificate instead of the production roots.</li>
 *     <li>"policy", "display_name": SOAP flow request values.</li>
 *     <li>"api_key", "system": REST personal number flow client id and policy.</li>
 * </ul>
 * The service URL is the plugin's URL option.
 */
public class BankIdAuthPlugin extends AuthPlugin {
    private boolean test;
    private boolean soap;
    private String policy;
    private String displayName;
    private String apiKey;
    private String system;
    private int apiVersion;

    public BankIdAuthPlugin(JSONObject json, Uri uri) throws JSONException {
        super(json, uri);
    }

    @Override
    public void setParams(String params) {
        super.setParams(params);
        JSONObject p = parseParams(params);
        test = p.optBoolean("test", false);
        soap = p.optBoolean("soap", false);
        policy = p.optString("policy", null);
        displayName = p.optString("display_name", null);
        apiKey = p.optString("api_key", null);
        system = p.optString("system", null);
        apiVersion = p.optInt("api_version", 0);
    }

    /**
     * @return The parameters as JSON; empty if there are none or they cannot be parsed.
     */
    protected JSONObject parseParams(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                return new JSONObject(params);
            } catch (JSONException e) {
                Logger2.error("Plugin " + getId() + " could not parse parameters: " + params, e);
            }
        }
        return new JSONObject();
    }

    @Override
    protected BasePluginFragment getLoggedOutPage() {
        return new BankIdLoginFragment<BankIdAuthPlugin>();
    }

    public boolean isTest() {
        return test;
    }

    public boolean isSoap() {
        return soap;
    }

    public String getPolicy() {
        return policy;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSystem() {
        return system;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
