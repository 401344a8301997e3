/*
 * Stand-in for info.mqtt.android.service.MqttAndroidClient (the Android MQTT service client, which no
 * registry serves). It keeps the members the app calls and hands each of them on to paho mqttv3's
 * MqttAsyncClient, held in memory; the Android service and its wake locks are left out.
 */
package info.mqtt.android.service;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {

    private final Context context;
    private final MqttAsyncClient client;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.context = context;
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException("Invalid MQTT server URI or client id: " + serverURI, e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback)
            throws MqttException {
        return client.connect(options != null ? options : new MqttConnectOptions(), userContext, callback);
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
        return client.disconnect(userContext, callback);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback,
                                IMqttMessageListener messageListener) throws MqttException {
        return client.subscribe(topic, qos, userContext, callback, messageListener);
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback)
            throws MqttException {
        return client.unsubscribe(topic, userContext, callback);
    }
}
