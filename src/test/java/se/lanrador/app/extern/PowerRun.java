package se.lanrador.app.extern;

import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import app.auth.AuthData;
import app.auth.AuthResult;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsageFacilitySettings;

/**
 * What the power usage tests need besides the app: the MQTT broker (moquette, on the port the
 * backend stand-in's power settings name), a login of the auth plugin the power usage plugin
 * requires, and a facility already set up with its meter.
 */
final class PowerRun
{
    static final String FACILITY = "735999100000000001";
    static final String METER = "meter-1";

    private PowerRun()
    {}

    static Server startBroker() throws Exception
    {
        Properties p = new Properties();
        p.put("host", "127.0.0.1");
        p.put("port", "1883");
        p.put("allow_anonymous", "true");
        p.put("persistence_enabled", "false");
        p.put("telemetry_enabled", "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p));
        return broker;
    }

    /** Stores a login of the "login" plugin as a login on an earlier run leaves it. */
    static void loggedIn()
    {
        AuthData auth = new AuthData("login");
        auth.setUserId("user-1");
        auth.setToken("token-1");
        MfrApplication.getInstance().getPluginLoader().setAuthResult(AuthResult.LOGGED_IN, auth);
    }

    /** The facility chosen with its fuse and meter, and the first-visit help already seen. */
    static void facilitySetUp()
    {
        MfrApplication app = MfrApplication.getInstance();
        app.getPrefs().putString2("power_usage.facility", FACILITY);
        app.getPrefs().putBoolean2("power_usage.initial_usage_shown", true);
        PowerUsageFacilitySettings settings = new PowerUsageFacilitySettings(FACILITY, null);
        settings.fuse.setValue("20");
        settings.meterId.setValue(METER);
        settings.saveAll(app);
    }

    /** Publishes a reading on the meter's topic, in the format the app's meter source reads. */
    static void publish(String json) throws Exception
    {
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "test-meter", new MemoryPersistence());
        client.connect();
        client.publish("meters/" + METER, json.getBytes("UTF-8"), 1, false);
        client.disconnect();
        client.close();
    }
}
