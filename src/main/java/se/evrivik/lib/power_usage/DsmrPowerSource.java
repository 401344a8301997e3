package se.evrivik.lib.power_usage;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meter source for backends that pass on the meter's DSMR (P1 port) readings, as the "yggio"
 * backend does. The readings carry the DSMR field names with power in kW:
 * <pre>
 * {"deviceId": "...", "reportedAt": "...",
 *  "data": {"electricity_currently_delivered": kW, "electricity_currently_returned": kW,
 *           "phase_currently_delivered_l1": kW, "phase_currently_returned_l1": kW, (and _l2, _l3)
 *           "phase_power_current_l1": A, (and _l2, _l3)
 *           "wifi_rssi": dBm,
 *           "info": {"model", "ip_address", "startup_time", "firmware", "firmware_available"}}}
 * </pre>
 * Messages on the broker have the same form; everything else is as for {@link MqttPowerSource}.
 */
public class DsmrPowerSource extends MqttPowerSource {

    private final String clientId = "mfr-dsmr-" + UUID.randomUUID();

    public DsmrPowerSource(PowerUsageRequestHeaders config, PowerUsageSetting settings) {
        super(config, settings);
    }

    private static String phaseSuffix(Phase sensor) {
        return "_" + sensor.name().toLowerCase(Locale.ROOT);
    }

    @Override
    protected String getClientId() {
        return clientId;
    }

    @Override
    protected String getRssiKey() {
        return "wifi_rssi";
    }

    @Override
    protected double parseRssi(JSONObject data) throws JSONException {
        return data.getDouble(getRssiKey());
    }

    @Override
    protected String getInitialDeliveredKey(Phase sensor) {
        return "phase_power_current" + phaseSuffix(sensor);
    }

    @Override
    protected String getDeliveredKey(Phase sensor) {
        return sensor == Phase.Total ? "electricity_currently_delivered" : "phase_currently_delivered" + phaseSuffix(sensor);
    }

    @Override
    protected int getDeliveredMultiplier(Phase sensor) {
        return 1000;
    }

    @Override
    protected String getReturnedKey(Phase sensor) {
        return sensor == Phase.Total ? "electricity_currently_returned" : "phase_currently_returned" + phaseSuffix(sensor);
    }

    @Override
    protected int getReturnedMultiplier(Phase sensor) {
        return -1000;
    }
}
