package se.evrivik.lib.power_usage;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Locale;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meter source for the power usage backend's own MQTT broker.
 * <p>
 * A reading, as published on the meter's topic and as returned by {@code GET /meter}, is
 * <pre>
 * {"deviceId": "...", "reportedAt": "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
 *  "data": {"power_delivered": W, "power_returned": W,
 *           "power_delivered_l1": W, "power_returned_l1": W, (and _l2, _l3)
 *           "current_l1": A, "current_l2": A, "current_l3": A,
 *           "rssi": dBm,
 *           "info": {"model", "ip_address", "startup_time", "firmware", "firmware_available"}}}
 * </pre>
 * Returned power is reported as a positive number and shown negative. The statistics
 * ({@code GET /meter/{id}/stats}) use the same names as measurements.
 */
public class MqttPowerSource extends MqttMeterSource {

    private final String clientId = "mfr-power-" + UUID.randomUUID();

    public MqttPowerSource(PowerUsageRequestHeaders config, PowerUsageSetting settings) {
        super(config, settings);
    }

    private static String phaseSuffix(Phase sensor) {
        return sensor == Phase.Total ? "" : "_" + sensor.name().toLowerCase(Locale.ROOT);
    }

    @Override
    protected MqttConnectOptions getConnectOptions(MqttOptions opts) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        Options o = (Options) opts;
        if (!TextUtils.isEmpty(o.username)) {
            options.setUserName(o.username);
        }
        if (!TextUtils.isEmpty(o.password)) {
            options.setPassword(o.password.toCharArray());
        }
        return options;
    }

    @Override
    protected boolean isHttpDelegated() {
        // Without a configured backend the simulated readings are used.
        return config == null;
    }

    @Override
    protected boolean isMqttDelegated() {
        return config == null;
    }

    @Override
    protected String getClientId() {
        return clientId;
    }

    @Override
    protected MqttOptions parseMqttOptions(JSONObject obj) throws JSONException {
        return new Options(obj);
    }

    @Override
    protected JSONObject parseMeterReading(JSONObject topLevel) throws JSONException {
        return topLevel;
    }

    @Override
    protected JSONObject parseDongleInfo(JSONObject topLevel) throws JSONException {
        return topLevel.getJSONObject("info");
    }

    @Override
    protected void handleMessage(MqttMessage message) throws JSONException {
        JSONObject topLevel = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        JSONObject data = topLevel.getJSONObject("data");
        dataReceived.set(true);

        long timestamp = parseTimestamp(topLevel.optString("reportedAt"));
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        JSONObject reading = parseMeterReading(data);
        for (Phase phase : Phase.values()) {
            double delivered = optDoubleValue(reading, getDeliveredKey(phase), -1);
            double returned = optDoubleValue(reading, getReturnedKey(phase), -1);
            if (delivered >= 0 || returned >= 0) {
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.STREAM;
                snapshot.timestamp = timestamp;
                if (delivered > 0) {
                    snapshot.powerValue = delivered * getDeliveredMultiplier(phase);
                } else if (returned > 0) {
                    snapshot.powerValue = returned * getReturnedMultiplier(phase);
                }
                notifyStream(phase, snapshot);
            }

            double current = optDoubleValue(reading, getInitialDeliveredKey(phase), -1);
            if (current >= 0) {
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.STREAM;
                snapshot.timestamp = timestamp;
                snapshot.powerValue = current * getInitialDeliveredMultiplier(phase);
                notifyHistory(phase, snapshot);
            }
        }

        if (data.has(getRssiKey())) {
            UsageSnapshot snapshot = new UsageSnapshot();
            snapshot.source = UsageSnapshot.DataSource.STREAM;
            snapshot.timestamp = timestamp;
            snapshot.powerValue = parseRssi(data);
            notifyTotal(snapshot);
        }

        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            EnumMap dongleInfo = new EnumMap<DongleInfoKey, String>(DongleInfoKey.class);
            readDongleInfo(parseDongleInfo(data), dongleInfo);
            notifyInfo(dongleInfo);
        }
    }

    protected String getRssiKey() {
        return "rssi";
    }

    @Override
    protected String getFieldKey(DongleInfoKey key) {
        switch (key) {
            case Model:
                return "model";
            case IpAddress:
                return "ip_address";
            case StartupTime:
                return "startup_time";
            case Firmware:
                return "firmware";
            case FirmwareAvailable:
                return "firmware_available";
        }
        return null;
    }

    @Override
    protected double parseRssi(JSONObject data) throws JSONException {
        return data.getDouble(getRssiKey());
    }

    @Override
    protected String getInitialDeliveredKey(Phase sensor) {
        return "current" + phaseSuffix(sensor);
    }

    @Override
    protected int getInitialDeliveredMultiplier(Phase sensor) {
        return 1;
    }

    @Override
    protected String getDeliveredKey(Phase sensor) {
        return "power_delivered" + phaseSuffix(sensor);
    }

    @Override
    protected int getDeliveredMultiplier(Phase sensor) {
        return 1;
    }

    @Override
    protected String getReturnedKey(Phase sensor) {
        return "power_returned" + phaseSuffix(sensor);
    }

    @Override
    protected int getReturnedMultiplier(Phase sensor) {
        return -1;
    }

    @Override
    protected String getHistoryDeliveredKey(Phase sensor) {
        return getDeliveredKey(sensor);
    }

    @Override
    protected String getHistoryReturnedKey(Phase sensor) {
        return getReturnedKey(sensor);
    }

    /**
     * The broker settings from {@code GET /mqtt}: {@code uri} and {@code topic}, and optionally
     * {@code username} and {@code password}.
     */
    protected static class Options extends MqttOptions {
        public String username;
        public String password;

        public Options(JSONObject obj) throws JSONException {
            super(obj);
            username = obj.optString("username", null);
            password = obj.optString("password", null);
        }
    }
}
