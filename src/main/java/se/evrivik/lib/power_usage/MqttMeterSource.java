/*
 * Streams live power data from an MQTT broker and fetches one-off meter readings, history series
 * and dongle registrations over HTTP, handing calls to a simulated source whenever a subclass
 * reports delegation. Adding the first listener queues a background session start: fetch broker
 * options, connect, subscribe, and run a 30 s watchdog that resubscribes when disconnected and
 * reports stale readings when no data arrived. Removing the last listener queues the reverse. The
 * client and cached options are guarded by `lock`, while the listener sets use the object monitor;
 * code needing both takes `lock` first. Subclasses parse payloads and map each phase to JSON keys
 * and multipliers.
 */
package se.evrivik.lib.power_usage;

import android.net.Uri;
import android.text.TextUtils;

import info.mqtt.android.service.MqttAndroidClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.http.HttpClient;
import app.media.AppExecutors;
import dongle.DongleType;
import dongle.MqttParams;
import se.evrivik.lib.mapfragment.MfrApplication;
import logging.Logger2;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MqttMeterSource extends PowerUsageMonitor {

    /**
     * Shared by every instance; SimpleDateFormat keeps mutable parse state, so parseTimestamp
     * serializes all use of both formats on the class monitor.
     */
    private static final DateFormat secondsDateFormat;
    private static final DateFormat millisDateFormat;
    static
    {
        secondsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        millisDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in both patterns is a quoted literal rather than a zone field, so without this
        // zone the strings would be read in the device's default time zone.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        secondsDateFormat.setTimeZone(tz);
        millisDateFormat.setTimeZone(tz);
    }

    /**
     * Supplies the base URL through getDeviceName and is handed to every HttpClient built here.
     */
    protected final PowerUsageRequestHeaders config;
    /**
     * Receives listener, validation, registration and history calls when isMqttDelegated or
     * isHttpDelegated returns true; setUpdateInterval goes here in every case.
     */
    private final SimulatedPowerUsage delegate;

    /**
     * Guards mqttClient and mqttOptions and is held across the blocking broker waits. When it is
     * needed together with the object monitor it must be taken first, as the session runnables and
     * startPolling do, or the two orders could deadlock.
     */
    private final Object lock = new Object();
    /**
     * Built lazily by the first connectMqtt call and then reused; it is never set back to null.
     */
    private MqttAndroidClient mqttClient;
    /**
     * Options cached by subscribeTopic; cleared after a failed connect and after unsubscribing, so
     * the next subscription fetches them again.
     */
    private MqttOptions mqttOptions;
    /**
     * The watchdog reads and clears this flag on each tick; a tick that finds it false reports
     * stale readings.
     */
    protected final AtomicBoolean dataReceived = new AtomicBoolean();
    /**
     * Non-null only between startPolling and stopPolling.
     */
    private ScheduledExecutorService pollScheduler;

    public MqttMeterSource(PowerUsageRequestHeaders config, PowerUsageSetting settings)
    {
        super(settings);
        this.config = config;
        this.delegate = new SimulatedPowerUsage(settings);
    }

    /**
     * Synchronous GET on the base URL plus the "mqtt" segment, with the meter id as the deviceId
     * query parameter. Returns the subclass-parsed options for a 2xx response with valid JSON, and
     * null after logging for any other status or a JSON error. It is reached only from
     * subscribeTopic, on a background thread with `lock` held.
     */
    private MqttOptions fetchMqttOptions()
    {
        String deviceId = getDeviceId();

        // Fetch MQTT options
        {
            Uri mqttOptionsUri = Uri.parse(config.getDeviceName())
                    .buildUpon()
                    .appendPath("mqtt")
                    .appendQueryParameter("deviceId", deviceId)
                    .build();

            HttpClient http = new HttpClient(config);
            HttpClient.HttpRequest req = http.newGet(mqttOptionsUri, null);
            Logger2.debug("Fetching MQTT options: " + req);

            String tmp = http.executeSync(req);
            int statusCode = req.getStatusCode();
            if (HttpClient.isSuccess(statusCode))
            {
                try {
                    return parseMqttOptions(new JSONObject(tmp));
                }
                catch (JSONException ex) {
                    Logger2.errorWithCause("Error parsing MQTT options from JSON: " + tmp, ex);
                }
            }
            else {
                Logger2.error("Error fetching MQTT options, statusCode: " + statusCode +", response: " + tmp);
            }
            return null;
        }
    }

    /**
     * Builds the connect options, such as credentials, for the given broker options.
     */
    protected abstract MqttConnectOptions getConnectOptions(MqttOptions opts);

    /**
     * When true, validation, dongle creation, initial readings and history requests go to the
     * simulated delegate instead of HTTP.
     */
    protected abstract boolean isHttpDelegated();
    /**
     * When true, listener adds and removes go to the delegate and no MQTT session is started or
     * stopped.
     */
    protected abstract boolean isMqttDelegated();

    /**
     * Returns the configured dongle value, or null when no facility settings exist.
     */
    private String getMeterMac() {
        String mac = null;
        PowerUsageFacilitySettings facilitySettings = connection.getFacilitySettings();
        if (facilitySettings != null)
        {
            mac = facilitySettings.dongle.getValue();
        }
        return mac;
    }

    /**
     * Created on first use without synchronization; the comparator holds no state, so a duplicate
     * built by two racing first calls sorts the same way.
     */
    private static Comparator sortComparator;
    private static Comparator getTimeComparator() {
        if (sortComparator == null) {
            sortComparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((UsageSnapshot)o1, (UsageSnapshot)o2);
                }
                // Orders by ascending timestamp, for example 1000 before 2000 gives -1. Comparing
                // explicitly avoids subtracting two longs and casting to int, which could
                // overflow.
                public int compare(UsageSnapshot d1, UsageSnapshot d2)
                {
                    long ts1 = d1.timestamp;
                    long ts2 = d2.timestamp;
                    if (ts1 == ts2) return 0;
                    return ts1 > ts2 ? 1 : -1;
                }
            };
        }
        return sortComparator;
    }

    /**
     * Runs only when a connected client exists, and blocks until the disconnect callback reports.
     * An exception thrown by disconnect also counts the latch down, so the wait cannot hang on a
     * call that never started. It is called from unsubscribeTopic while `lock` is already held,
     * which the reentrant monitor allows.
     */
    private void disconnectMqtt()
    {
        synchronized (lock) {
            if (mqttClient != null && mqttClient.isConnected()) {
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    mqttClient.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger2.debug("MQTT client disconnected!");
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Logger2.failure("MQTT client disconnection failed!", exception);
                            latch.countDown();
                        }
                    });
                } catch (Exception ex) {
                    Logger2.errorWithCause("Error during MQTT disconnection", ex);
                    latch.countDown();
                }
                try {
                    // Waits without a timeout until a callback or the catch above releases it; an
                    // interrupt ends the wait early and is only logged.
                    latch.await();
                }
                catch (InterruptedException ex) {
                    Logger2.errorWithCause("Interrupted while waiting for MQTT disconnection", ex);
                }
            }
        }
    }

    /**
     * Client id passed to the MqttAndroidClient when it is first built.
     */
    protected abstract String getClientId();

    /**
     * The session start is queued before the listener is added, so hasListeners still reflects the
     * state before this call and only the first listener of any kind starts a session. The remove
     * methods below use the reverse order for the same reason.
     */
    @Override
    public synchronized void addInfoListener(InfoListener listener) {
        if (isMqttDelegated()) {
            delegate.addInfoListener(listener);
        }
        else {
            startMqttSession();
            super.addInfoListener(listener);
        }
    }

    @Override
    public synchronized void addHistoryListener(PowerUsageListener listener, Phase... sensors) {
        if (isMqttDelegated()) {
            delegate.addHistoryListener(listener, sensors);
        }
        else {
            startMqttSession();
            super.addHistoryListener(listener, sensors);
        }
    }

    @Override
    public synchronized void addStreamListener(PowerUsageListener listener, Phase... sensors) {
        if (isMqttDelegated()) {
            delegate.addStreamListener(listener, sensors);
        }
        else {
            startMqttSession();
            super.addStreamListener(listener, sensors);
        }
    }

    @Override
    public synchronized void addTotalListener(PowerUsageListener listener) {
        if (isMqttDelegated()) {
            delegate.addTotalListener(listener);
        }
        else {
            startMqttSession();
            super.addTotalListener(listener);
        }
    }

    /**
     * A false hasListeners here means the listener being added is the first one. The work runs on
     * the background executor because fetching options and connecting block on the network.
     */
    private synchronized void startMqttSession()
    {
        final boolean alreadyStarted = hasListeners();
        if (!alreadyStarted) {
            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Taking `lock` before the object monitor, in the same order as the stop
                    // runnable, keeps queued start and stop runnables from interleaving and keeps
                    // the lock order consistent.
                    synchronized (lock) {
                        // a stop queued after this start may have run first: without listeners the session stays stopped
                        synchronized (MqttMeterSource.this) {
                            if (!hasListeners())
                                return;
                        }
                        // Polling starts even if the subscription failed; each watchdog tick
                        // retries the subscription while the client is missing or disconnected.
                        subscribeTopic();
                        startPolling();
                    }
                }
            });
        }
    }

    @Override
    public synchronized void removeInfoListener(InfoListener listener) {
        if (isMqttDelegated()) {
            delegate.removeInfoListener(listener);
        }
        else {
            super.removeInfoListener(listener);
            stopMqttSession();
        }
    }

    @Override
    public synchronized void removeHistoryListener(PowerUsageListener listener, Phase... sensors){
        if (isMqttDelegated()) {
            delegate.removeHistoryListener(listener, sensors);
        }
        else {
            super.removeHistoryListener(listener, sensors);
            stopMqttSession();
        }
    }

    @Override
    public synchronized void removeStreamListener(PowerUsageListener listener, Phase... sensors) {
        if (isMqttDelegated()) {
            delegate.removeStreamListener(listener, sensors);
        }
        else {
            super.removeStreamListener(listener, sensors);
            stopMqttSession();
        }
    }

    @Override
    public synchronized void removeTotalListener(PowerUsageListener listener){
        if (isMqttDelegated()) {
            delegate.removeTotalListener(listener);
        }
        else {
            super.removeTotalListener(listener);
            stopMqttSession();
        }
    }

    /**
     * Called after the listener is removed, so a false hasListeners means the last one is gone. A
     * removal that leaves no listeners queues another stop even if one is already queued;
     * unsubscribeTopic then only logs a warning when nothing is connected.
     */
    private synchronized void stopMqttSession()
    {
        final boolean alreadyRunning = hasListeners();
        if (!alreadyRunning) {
            AppExecutors.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // a start queued after this stop may have run first: its listeners keep the session
                        synchronized (MqttMeterSource.this) {
                            if (hasListeners())
                                return;
                        }
                        // Unsubscribing also disconnects and clears the cached options, so a later
                        // start fetches fresh options.
                        unsubscribeTopic();
                        stopPolling();
                    }
                }
            });
        }
    }

    /**
     * Returns true at once when already connected; otherwise blocks until the connect callback and
     * returns the resulting connection state. The client is built from the URI of the first
     * options passed in and kept for later calls. It takes `lock` itself, so subclasses may call
     * it from any thread.
     */
    protected boolean connectMqtt(MqttOptions opts)
    {
        synchronized (lock) {
            if (mqttClient == null) {
                // The application instance serves as the Android context the client needs.
                mqttClient = new MqttAndroidClient(MfrApplication.getInstance(), opts.uri, getClientId());
            }
            if (!mqttClient.isConnected()) {
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    mqttClient.connect(getConnectOptions(opts), null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger2.debug("MQTT client connected!");
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Logger2.failure("MQTT client connection failed!", exception);
                            latch.countDown();
                        }
                    });
                } catch (Exception ex) {
                    Logger2.errorWithCause("Error during MQTT connection", ex);
                    latch.countDown();
                }
                try {
                    latch.await();
                }
                catch (InterruptedException ex) {
                    Logger2.errorWithCause("Interrupted while waiting for MQTT connection", ex);
                }
                // Read after the wait, so a failed, thrown or interrupted connect yields false.
                return mqttClient.isConnected();
            }
        }
        return true;
    }

    /**
     * Builds one snapshot with source STALE, power 0 and no timestamp set, and sends that same
     * object to the total listeners and to the stream and history listeners of every phase.
     */
    private void reportStaleReadings()
    {
        UsageSnapshot ts = new UsageSnapshot();
        ts.source = UsageSnapshot.DataSource.STALE;
        ts.powerValue = 0;
        notifyTotal(ts);
        for (Phase phase : Phase.values()) {
            notifyStream(phase, ts);
            notifyHistory(phase, ts);
        }
    }

    /**
     * The null check keeps a second scheduler from starting. With a fixed delay, each 30 s gap is
     * counted from the end of the previous tick, and the first tick runs 30 s after start.
     * Example: a message sets the flag at 10 s, the tick at 30 s clears it, no message arrives
     * before 60 s, so the tick at 60 s reports stale readings.
     */
    private synchronized void startPolling()
    {
        if (pollScheduler != null) return;
        pollScheduler = Executors.newSingleThreadScheduledExecutor();
        pollScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The resubscribe is handed to the background executor rather than run here, so
                // this tick does not block on `lock` or the network and the stale check below
                // still runs on schedule.
                if (mqttClient == null || !mqttClient.isConnected())
                {
                    AppExecutors.backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            subscribeTopic();
                        }
                    });
                }
                if (!dataReceived.getAndSet(false))
                {
                    reportStaleReadings();
                }
            }
        }, 30000, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow interrupts a tick in progress; clearing the field lets a later startPolling
     * build a new scheduler.
     */
    private synchronized void stopPolling()
    {
        if (pollScheduler != null) {
            pollScheduler.shutdownNow();
            pollScheduler = null;
        }
    }

    /**
     * Reuses the cached options or fetches them, caches them, connects, and subscribes at QoS 1
     * with each message routed to handleMessage. Subscribe returns before the broker confirms, and
     * a failed subscription is only logged; the watchdog retries only while the client is
     * disconnected.
     */
    private void subscribeTopic()
    {
        synchronized (lock) {
            MqttOptions opts = mqttOptions;
            if (opts == null) {
                opts = fetchMqttOptions();
            }
            if (opts == null) {
                Logger2.warning("MQTT subscription failed due to no MQTT options");
                return;
            }
            mqttOptions = opts;
            connectMqtt(opts);
            if (mqttClient == null || !mqttClient.isConnected()) {
                Logger2.warning("MQTT subscription failed due to no MQTT connection");
                // Clearing the options after a failed connect makes the next attempt fetch them
                // again.
                mqttOptions = null;
                return;
            }
            Logger2.debug("MQTT subscription to topic: "+ opts.topic);
            try {
                // QoS 1 means at-least-once delivery under MQTT, so the same message can arrive
                // more than once.
                mqttClient.subscribe(opts.topic, 1, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Logger2.debug("MQTT subscription succeeded");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Logger2.failure("MQTT subscription failed", exception);
                    }
                }, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        // Exceptions from the subclass handler are caught and logged so they do
                        // not propagate into the MQTT client's delivery callback.
                        try {
                            handleMessage(message);
                        } catch (Exception ex) {
                            Logger2.errorWithCause("Error handling MQTT message: " + message, ex);
                        }
                    }
                });
            } catch (Exception ex) {
                Logger2.errorWithCause("Error during MQTT subscription", ex);
            }
        }
    }

    /**
     * Returns early, keeping the cached options, when there is no connected client. Otherwise it
     * blocks until the unsubscribe callback or a thrown exception, then disconnects and clears the
     * options.
     */
    private void unsubscribeTopic()
    {
        synchronized (lock) {
            if (mqttClient == null || !mqttClient.isConnected()) {
                Logger2.warning("MQTT unsubscription failed due to no MQTT connection");
                return;
            }
            Logger2.debug("MQTT unsubscription from topic: "+ mqttOptions.topic);
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                mqttClient.unsubscribe(mqttOptions.topic, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Logger2.debug("MQTT unsubscription succeeded");
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Logger2.failure("MQTT unsubscription failed", exception);
                        latch.countDown();
                    }
                });
            }
            catch (Exception ex) {
                Logger2.errorWithCause("Error during MQTT unsubscription", ex);
                latch.countDown();
            }
            try {
                latch.await();
            }
            catch (InterruptedException ex) {
                Logger2.errorWithCause("Interrupted while waiting for MQTT unsubscription", ex);
            }
            disconnectMqtt();
            mqttOptions = null;
        }
    }

    /**
     * A non-empty uid is used as the MAC and leaves the device id null, so the lookup queries by
     * MAC. Without a uid, both values come from the facility settings, and the lookup then prefers
     * the device id. When neither is set, MISSING_SETTINGS is dispatched without any request.
     */
    @Override
    public void validateSettings(String uid, final ValidationCallback callback) {
        if (isHttpDelegated()) {
            delegate.validateSettings(uid, callback);
            return;
        }

        String mac = null;
        String deviceId = null;
        if (TextUtils.isEmpty(uid)) {
            mac = getMeterMac();
            deviceId = getDeviceId();
        } else {
            mac = uid;
        }
        if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(deviceId)) {
            dispatchValidation(ValidationResult.MISSING_SETTINGS, null, callback);
            return;
        }

        // The wrapper routes the lookup task's result through dispatchValidation rather than
        // calling the caller's callback directly.
        AppExecutors.backgroundExecutor.execute(new MeterIdLookupTask(mac, deviceId, new ValidationCallback() {
            @Override
            public void onValidation(ValidationResult result, String deviceId) {
                dispatchValidation(result, deviceId, callback);
            }
        }));
    }

    /**
     * An empty MAC is reported as ERROR at once; otherwise the registration POST runs on the
     * background executor.
     */
    @Override
    public void createDongle(String mac, DongleType deviceType, CreationCallback callback) {
        if (isHttpDelegated()) {
            delegate.createDongle(mac, deviceType, callback);
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            dispatchCreationResult(mac, CreationResult.ERROR, null, null, callback);
            return;
        }
        AppExecutors.backgroundExecutor.execute(new DongleRegistrationTask(mac, deviceType, callback));
    }

    /**
     * Each of these hooks queues one HTTP reading delivered only to the newly added listener,
     * giving it a value before MQTT data arrives.
     */
    @Override
    public void onHistoryListenerAdded(PowerUsageListener listener, Phase sensor) {
        if (isHttpDelegated()) {
            delegate.onHistoryListenerAdded(listener, sensor);
            return;
        }
        AppExecutors.backgroundExecutor.execute(new InitialDeliveredReadingTask(listener, sensor));
    }

    @Override
    public void onInfoListenerAdded(InfoListener listener) {
        if (isHttpDelegated()) {
            delegate.onInfoListenerAdded(listener);
            return;
        }
        // The info listener gets a map of dongle fields, which can be empty when parsing fails.
        AppExecutors.backgroundExecutor.execute(new DongleInfoReadingTask(listener));
    }

    @Override
    public void onStreamListenerAdded(PowerUsageListener listener, Phase sensor) {
        if (isHttpDelegated()) {
            delegate.onStreamListenerAdded(listener, sensor);
            return;
        }
        AppExecutors.backgroundExecutor.execute(new InitialPowerReadingTask(listener, sensor));
    }

    @Override
    public void onTotalListenerAdded(PowerUsageListener listener) {
        if (isHttpDelegated()) {
            delegate.onTotalListenerAdded(listener);
            return;
        }
        // Total listeners receive an initial RSSI value in the snapshot's power field rather than
        // a power reading.
        AppExecutors.backgroundExecutor.execute(new RssiReadingTask(listener));
    }

    @Override
    public void requestPowerData(
            final Phase sensor,
            final long startTime,
            final int stepSeconds,
            final PowerDataListener callback
    ) {
        if (isHttpDelegated()) {
            delegate.requestPowerData(sensor, startTime, stepSeconds, callback);
            return;
        }
        AppExecutors.backgroundExecutor.execute(new HistoricalPowerTask(sensor, startTime, stepSeconds, callback));
    }

    /**
     * Forwarded to the delegate whatever the delegation flags say; the MQTT path has no interval
     * of its own.
     */
    @Override
    public void setUpdateInterval(int intervalMillis) {
        delegate.setUpdateInterval(intervalMillis);
    }

    /**
     * Returns the configured meter id, or null when no facility settings exist.
     */
    protected String getDeviceId()
    {
        String id = null;
        PowerUsageFacilitySettings facilitySettings = connection.getFacilitySettings();
        if (facilitySettings != null)
        {
            id = facilitySettings.meterId.getValue();
        }
        return id;
    }

    /**
     * Subclass hooks for the broker's payload layout. Each key hook names a JSON field, and the
     * value read under it is scaled by the matching multiplier hook.
     */
    protected abstract MqttOptions parseMqttOptions(JSONObject obj) throws JSONException;
    protected abstract JSONObject parseMeterReading(JSONObject topLevel) throws JSONException;
    protected abstract JSONObject parseDongleInfo(JSONObject topLevel) throws JSONException;
    protected abstract void handleMessage(MqttMessage message) throws JSONException;
    protected abstract String getFieldKey(DongleInfoKey key);
    protected abstract double parseRssi(JSONObject data) throws JSONException;
    protected abstract String getInitialDeliveredKey(Phase sensor);
    protected abstract int getInitialDeliveredMultiplier(Phase sensor);
    protected abstract String getDeliveredKey(Phase sensor);
    protected abstract int getDeliveredMultiplier(Phase sensor);
    protected abstract String getReturnedKey(Phase sensor);
    protected abstract int getReturnedMultiplier(Phase sensor);
    protected abstract String getHistoryDeliveredKey(Phase sensor);
    protected abstract String getHistoryReturnedKey(Phase sensor);

    /**
     * org.json returns defValue when the key is absent or not numeric; callers here pass -1 so
     * that an absent value falls below the zero threshold they check.
     */
    protected double optDoubleValue(JSONObject obj, String key, double defValue) {
        return obj.optDouble(key, defValue);
    }

    /**
     * Pairs the delivered and returned arrays by index. Example with both multipliers 1000:
     * delivered {value:2, max:3} and returned {value:-0.5} give a sample of 2000 - 500 = 1500,
     * power 2000 as the mean of scaled delivered values, energy -500 as the mean of scaled
     * returned values with sign kept, and voltage raised to at least 3000. Returned entries past
     * the delivered count are ignored.
     */
    private static PowerData parseHistoricalPower(
            String deliveredUsage,
            String returnedUsage,
            double deliveredMultiplier,
            double returnedMultiplier
    ) throws JSONException {
        PowerData data = new PowerData();
        data.samples = new ArrayList<>();

        JSONArray arrayA = new JSONArray(deliveredUsage);
        JSONArray arrayB  = new JSONArray(returnedUsage);

        double sumDelivered = 0;
        double sumReturned = 0;
        int numDelivered = 0;
        int numReturned = 0;
        // A length mismatch is only logged; delivered entries without a partner are kept as
        // delivered-only samples.
        if (arrayA.length() != arrayB.length()) {
            Logger2.error("Mismatch in number of delivered and returned values: "+ arrayA.length() +" vs "+ arrayB.length());
        }
        for (int i = 0; i< arrayA.length(); i++) {
            JSONObject objA = arrayA.getJSONObject(i);
            JSONObject objB = null;
            if (i >= arrayB.length()) {
                Logger2.error("Missing returned value for delivered value: "+ objA);
            }
            else {
                objB = arrayB.getJSONObject(i);
            }

            UsageSnapshot ts = new UsageSnapshot();
            ts.source = UsageSnapshot.DataSource.HISTORY;
            // getString throws when "time" is missing, which aborts the whole parse; the caller
            // then dispatches null.
            String timestampA = objA.getString("time");
            ts.timestamp = parseTimestamp(timestampA);
            // Takes "value", falls back to "mean", and then to 0.
            double vA = objA.optDouble("value", objA.optDouble("mean", 0));
            double maxValue = objA.optDouble("max", vA);
            vA = vA * deliveredMultiplier;
            sumDelivered += vA;
            numDelivered++;

            // Tracks the largest scaled "max" seen, compared against the value a new PowerData
            // starts with.
            data.voltage = Math.max(data.voltage, maxValue * deliveredMultiplier);
            if (objB != null) {
                double vB = objB.optDouble("value", objB.optDouble("mean", 0));
                vB = vB * returnedMultiplier;
                sumReturned += vB;
                numReturned++;
                // Net = delivered - returned
                ts.powerValue = vA - Math.abs(vB);
            }
            else {
                // Only report delivered
                ts.powerValue = vA;
            }

            data.samples.add(ts);
        }
        if (numDelivered > 0) {
            data.power = sumDelivered / numDelivered;
        }
        if (numReturned > 0) {
            data.energy = sumReturned / numReturned;
        }
        // Sorting last yields oldest-first samples whatever order the server returned.
        Collections.sort(data.samples, getTimeComparator());

        return data;
    }

    /**
     * Tries the millisecond format first, then the seconds format. For example, a string ending in
     * ":00.250Z" parses with the first, while one ending in ":00Z" fails it at the missing
     * fraction and parses with the second. If both fail, including on null input, the error is
     * logged and 0 is returned, which callers treat as no timestamp.
     */
    protected static long parseTimestamp(String ts) {
        {
            Date dt = null;
            synchronized (MqttMeterSource.class) {
                try {
                    dt = millisDateFormat.parse(ts);
                } catch (Exception ex) {
                    // Ignore exception
                }
                if (dt == null) {
                    try {
                        dt = secondsDateFormat.parse(ts);
                    } catch (Exception ex) {
                        Logger2.errorWithCause("Unable to parse time: " + ts, ex);
                        // Ignore
                    }
                }
            }
            return dt != null ? dt.getTime() : 0;
        }
    }

    /**
     * Copies five dongle fields into the map; a field missing from the JSON is skipped, so the map
     * may hold fewer entries.
     */
    protected void readDongleInfo(JSONObject  dongleInfo, EnumMap info)
    {
        putDongleField(dongleInfo, info, DongleInfoKey.Model);
        putDongleField(dongleInfo, info, DongleInfoKey.IpAddress);
        putDongleField(dongleInfo, info, DongleInfoKey.StartupTime);
        putDongleField(dongleInfo, info, DongleInfoKey.Firmware);
        putDongleField(dongleInfo, info, DongleInfoKey.FirmwareAvailable);
    }

    /**
     * getString throws for a missing field, which leaves that key out of the map without affecting
     * the other fields.
     */
    protected void putDongleField(JSONObject obj, EnumMap info, DongleInfoKey key)
    {
        try {
            String tmp = obj.getString(getFieldKey(key));
            info.put(key, tmp);
        }
        catch (JSONException ex) {
            // Ignore missing fields individually
        }
    }

    /**
     * Accepts either a JSON object or an array of them, taking the first element. An empty array
     * makes getJSONObject(0) throw, and that JSONException reaches the caller.
     */
    protected JSONObject parseMeterObject(String str) throws JSONException
    {
        JSONObject meterObject;
        try {
            meterObject = new JSONObject(str);
        } catch (JSONException ex) {
            JSONArray metersArray = new JSONArray(str);
            meterObject = metersArray.getJSONObject(0);
            if (metersArray.length() > 1) {
                Logger2.debug("Picked first meter of "+ metersArray.length() +" available.");
            }
        }
        return meterObject;
    }

    /**
     * Sends one INITIAL stream snapshot for the phase. Delivered wins when both values are
     * positive, with a warning logged. When neither is positive but at least one is present and
     * zero, 0 is reported. Example: delivered 0.4 and returned 0 give 0.4 times the delivered
     * multiplier.
     */
    private class InitialPowerReadingTask extends MeterReadingTask {
        InitialPowerReadingTask(PowerUsageListener listener, Phase sensor) {
            super(listener, sensor);
        }
        @Override
        protected void handleValue(long timestamp, JSONObject data) {
            double vact = optDoubleValue(data, getDeliveredKey(sensor), -1);
            double vnet = optDoubleValue(data, getReturnedKey(sensor), -1);
            // Both values are -1 only when both keys are absent or non-numeric, and then nothing
            // is dispatched.
            if (vact >= 0 || vnet >= 0) {
                double pValue = 0;
                if (vact > 0)  {
                    if (vnet > 0) {
                        Logger2.warning("Unexpected reading; PowerDelivered: "+ vact +", PowerReturned: "+ vnet +", are both > 0, reporting PowerDelivered.");
                    }
                    pValue = vact * getDeliveredMultiplier(sensor);
                }
                else if (vnet > 0) {
                    pValue = vnet * getReturnedMultiplier(sensor);
                }
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.INITIAL;
                snapshot.timestamp = timestamp;
                snapshot.powerValue = pValue;
                dispatchStream(sensor, snapshot, listener);
            }
        }
    }

    /**
     * Sends the initial delivered value for the phase to the new history listener as one INITIAL
     * snapshot, scaled by the initial multiplier; nothing is sent when the value is absent.
     */
    private class InitialDeliveredReadingTask extends MeterReadingTask {
        InitialDeliveredReadingTask(PowerUsageListener listener, Phase sensor) {
            super(listener, sensor);
        }
        @Override
        protected void handleValue(long timestamp, JSONObject data) {
            double vact = optDoubleValue(data, getInitialDeliveredKey(sensor), -1);
            if (vact >= 0) {
                double pValue = vact * getInitialDeliveredMultiplier(sensor);
                UsageSnapshot snapshot = new UsageSnapshot();
                snapshot.source = UsageSnapshot.DataSource.INITIAL;
                snapshot.timestamp = timestamp;
                snapshot.powerValue = pValue;
                dispatchHistory(sensor, snapshot, listener);
            }
        }
    }

    /**
     * Overrides handleReading, so parseMeterReading is not used. It reads RSSI from the "data"
     * object, drops the result when the report is missing or older than 30 s, and sends the RSSI
     * in powerValue to the total listener.
     */
    private class RssiReadingTask extends MeterReadingTask {
        RssiReadingTask(PowerUsageListener listener) {
            super(listener, Phase.Total);
        }
        @Override
        protected void handleReading(JSONObject json) {
            double rssi;
            try {
                JSONObject data = json.getJSONObject("data");
                rssi = parseRssi(data);
            }
            catch (JSONException ex) {
                Logger2.failure("Error extracting current rssi reading in meter JSON: "+ json, ex);
                return;
            }
            long timestamp = parseReportedAt(json);
            if (timestamp == 0) {
                return;
            }
            UsageSnapshot snapshot = new UsageSnapshot();
            snapshot.source = UsageSnapshot.DataSource.INITIAL;
            snapshot.timestamp = timestamp;
            snapshot.powerValue = rssi;
            dispatchTotal(snapshot, listener);
        }
    }

    /**
     * Passes null listener and phase; the map is dispatched even after a parse failure, so the
     * listener always gets a call once the HTTP request succeeds.
     */
    private class DongleInfoReadingTask extends MeterReadingTask {
        private final InfoListener callback;
        DongleInfoReadingTask(InfoListener callback) {
            super(null, null);
            this.callback = callback;
        }
        @Override
        protected void handleReading(JSONObject json) {
            EnumMap dongleInfo = new EnumMap<DongleInfoKey, String>(DongleInfoKey.class);
            try {
                JSONObject data = json.getJSONObject("data");
                JSONObject info = parseDongleInfo(data);
                readDongleInfo(info, dongleInfo);
            } catch (JSONException ex) {
                Logger2.failure("Error extracting dongle info in meter JSON: " + json, ex);
            }
            dispatchInfo(dongleInfo, callback);
        }
    }

    /**
     * A 2xx response is VALID only with a non-empty deviceId and INVALID otherwise. A 2xx body
     * that is not valid JSON reaches handleError with its success code and is reported as INVALID.
     */
    private class MeterIdLookupTask extends MeterReadingTask {
        private final ValidationCallback callback;
        MeterIdLookupTask(String mac, String deviceId, ValidationCallback callback) {
            super(mac, deviceId, null, null);
            this.callback = callback;
        }
        @Override
        protected void handleReading(JSONObject json) {
            String meterId = json.optString("deviceId");
            if (TextUtils.isEmpty(meterId)) {
                callback.onValidation(ValidationResult.INVALID, null);
            } else {
                callback.onValidation(ValidationResult.VALID, meterId);
            }
        }
        @Override
        protected void handleError(int statusCode) {
            // Statuses of 500 and above are reported as SERVER_ERROR; any other failure, including
            // 4xx, counts as INVALID.
            if (statusCode >= 500) {
                callback.onValidation(ValidationResult.SERVER_ERROR, null);
            }
            else {
                callback.onValidation(ValidationResult.INVALID, null);
            }
        }
    }

    private class HistoricalPowerTask implements Runnable {
        private final Phase sensor;
        private final long startTime;
        private final int stepSeconds;
        private final PowerDataListener callback;
        HistoricalPowerTask(Phase sensor, long startTime, int stepSeconds, PowerDataListener callback) {
            this.sensor = sensor;
            this.startTime = startTime;
            this.stepSeconds = stepSeconds;
            this.callback = callback;
        }

        /**
         * The distance is the number of steps in the window. Example: a one-hour window with a 60
         * s step gives 60 and is sent, while a 600 s step gives 6, which is at most 10 and is
         * omitted. With no positive step, the seconds are divided by 1000, so 3600 s gives 3, and
         * Math.max keeps a reversed window at 0. Start and end are sent as epoch milliseconds.
         */
        private Map buildQuery(String path, long end) {
            long millisPeriod = end - startTime;
            int secondsPeriod = (int) (millisPeriod / 1000);
            int distance = 0;
            if (stepSeconds > 0) {
                distance = secondsPeriod / stepSeconds;
                if (distance <= 10) {
                    distance = 0;
                }
            }
            else {
                distance = Math.max(secondsPeriod / 1000, 0);
            }
            Map query = new HashMap();
            query.put("measurement", path);
            query.put("start", Long.toString(startTime));
            query.put("end", Long.toString(end));
            if (distance > 0) {
                query.put("distance", Integer.toString(distance));
            }
            return query;
        }

        /**
         * Returns the response body on a 2xx status, and null after logging otherwise.
         */
        private String fetchSeries(HttpClient http, Uri uri, String path, long end)
        {
            Map query = buildQuery(path, end);
            HttpClient.HttpRequest req = http.newGet(uri, query);
            Logger2.debug("Requesting historical power for " + sensor +": "+ req);
            String str = http.executeSync(req);
            int statusCode = req.getStatusCode();
            if (!HttpClient.isSuccess(statusCode)) {
                Logger2.error("Error requesting historical power data, url: " + uri +", responseCode: " + statusCode +", response: " + str);
                return null;
            }
            return str;
        }

        /**
         * With no meter id, it returns without dispatching anything to the callback. Every other
         * path dispatches exactly once: parsed data on success, null on a failed request or bad
         * JSON.
         */
        private void fetchHistory()
        {
            String meterId = getDeviceId();
            if (TextUtils.isEmpty(meterId)) {
                Logger2.debug("Missing meter ID when requesting historical power!");
                return;
            }
            Uri uri = Uri.parse(config.getDeviceName())
                    .buildUpon()
                    .appendPath("meter")
                    .appendPath(meterId)
                    .appendPath("stats")
                    .build();

            HttpClient http = new HttpClient(config);
            // Both series share this end time so their windows match and their entries can be
            // paired by index.
            long now = System.currentTimeMillis();

            String dataDelivered = fetchSeries(http, uri, getHistoryDeliveredKey(sensor), now);
            if (dataDelivered == null) {
                dispatchPowerData(sensor, null, callback);
                return;
            }
            String dataReturned = fetchSeries(http, uri, getHistoryReturnedKey(sensor), now);
            if (dataReturned == null) {
                dispatchPowerData(sensor, null, callback);
                return;
            }


            try {
                // History values are scaled with the same multipliers used for live readings.
                double deliveredMultiplier = getDeliveredMultiplier(sensor);
                double returnedMultiplier = getReturnedMultiplier(sensor);
                PowerData data = parseHistoricalPower(dataDelivered, dataReturned, deliveredMultiplier, returnedMultiplier);
                dispatchPowerData(sensor, data, callback);
                return;
            }
            catch (JSONException ex) {
                Logger2.errorWithCause("Error parsing historical power data from JSON, delivered: " + dataDelivered +", returned: "+ dataReturned, ex);
            }
            dispatchPowerData(sensor, null, callback);
        }

        @Override
        public void run() {
            fetchHistory();
        }
    }

    /**
     * Base for one-shot GETs of the "meter" resource. The default handleReading parses the reading
     * and checks that it is fresh before calling handleValue; subclasses override handleValue,
     * handleReading or handleError. Both default hooks do nothing, so a failure is silent for
     * tasks that do not override handleError.
     */
    private abstract class MeterReadingTask implements Runnable {
        protected final PowerUsageListener listener;
        protected final Phase sensor;
        protected final String mac;
        protected final String deviceId;

        MeterReadingTask(PowerUsageListener listener, Phase sensor) {
            this(null, null, listener, sensor);
        }

        /**
         * Runs on the caller's thread, so the settings are read when the task is created rather
         * than when it runs. With neither value given, it takes the meter id from settings and
         * falls back to the MAC only when that id is empty.
         */
        MeterReadingTask(String mac, String deviceId, PowerUsageListener listener, Phase sensor) {
            this.listener = listener;
            this.sensor = sensor;

            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(deviceId)) {
                // The two requests are mutually exclusive
                deviceId = getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    mac = getMeterMac();
                }
            }

            this.mac = mac;
            this.deviceId = deviceId;
        }

        /**
         * Queries by deviceId when one is set, otherwise by mac. A successful, parsed response
         * returns early; a non-2xx status or an unparseable body reaches handleError with the
         * status code.
         */
        private void fetchMeterReading()
        {
            Uri.Builder meterInfoUri = Uri.parse(config.getDeviceName())
                    .buildUpon()
                    .appendPath("meter");
            if (TextUtils.isEmpty(deviceId))
            {
                meterInfoUri.appendQueryParameter("mac", mac);
            }
            else {
                meterInfoUri.appendQueryParameter("deviceId", deviceId);
            }

            Uri uri = meterInfoUri.build();

            HttpClient http = new HttpClient(config);
            HttpClient.HttpRequest req = http.newGet(uri, null);
            Logger2.debug("Fetching meter reading: "+ req);

            String str = http.executeSync(req);
            int statusCode = req.getStatusCode();
            if (HttpClient.isSuccess(statusCode)) {
                try {
                    JSONObject topLevel = parseMeterObject(str);
                    handleReading(topLevel);
                    return;
                } catch (JSONException ex) {
                    Logger2.errorWithCause("Error parsing meter reading data from JSON: " + str, ex);
                }
            } else {
                Logger2.error("Error fetching meter reading, statusCode: " + statusCode + ", response: " + str);
            }
            handleError(statusCode);
        }

        /**
         * Returns 0 for any unusable report. A missing or unparseable time parses as 0, which is
         * also far older than 30 s. Example: a report 12 s old is returned, one 45 s old gives 0.
         * A future time gives a negative age and passes.
         */
        protected long parseReportedAt(JSONObject topLevel)
        {
            long timestamp = parseTimestamp(topLevel.optString("reportedAt"));
            if (timestamp == 0) {
                Logger2.debug("Missing 'reportedAt' in meter JSON: " + topLevel);
            }
            long msAgo = System.currentTimeMillis() - timestamp;
            if (msAgo > 30000) {
                Logger2.debug("Too old 'reportedAt' in meter JSON, "+ (msAgo/1000) +" s ago");
                return 0;
            }
            return timestamp;
        }

        /**
         * Every exception from the subclass parser or a missing "data" object is caught and
         * logged, so no value is delivered for it.
         */
        protected void handleReading(JSONObject topLevel) {
            JSONObject data;
            try {
                data = parseMeterReading(topLevel.getJSONObject("data"));
            }
            catch (Exception ex) {
                Logger2.failure("Error extracting current reading in meter JSON: "+ topLevel, ex);
                return;
            }

            long timestamp = parseReportedAt(topLevel);
            if (timestamp == 0) {
                return;
            }

            handleValue(timestamp, data);
        }
        protected void handleValue(long timestamp, JSONObject data) { }
        protected void handleError(int statusCode) { }

        @Override
        public void run() {
            fetchMeterReading();
        }
    }

    private class DongleRegistrationTask implements Runnable {
        private final String mac;
        private final DongleType deviceType;
        private final CreationCallback callback;
        DongleRegistrationTask(String mac, DongleType deviceType, CreationCallback callback) {
            this.mac = mac;
            this.deviceType = deviceType;
            this.callback = callback;
        }

        /**
         * Accepts a single object or an array, taking the first element, and returns null after
         * logging on any JSON error, including a missing "mqtt" object.
         */
        private MqttParams parseDongleMqttParams(String body) {
            try {
                JSONObject topLevel;
                try {
                    topLevel = new JSONObject(body);
                }
                catch (JSONException singleObjectEx) {
                    // Workaround for returned JSON array
                    JSONArray topLevelArray = new JSONArray(body);
                    topLevel = topLevelArray.getJSONObject(0);
                }
                return MqttParams.parse(topLevel.getJSONObject("mqtt"));
            }
            catch (JSONException ex) {
                Logger2.warningWithCause("Error extracting MQTT parameters from JSON: "+ body, ex);
            }
            return null;
        }

        /**
         * POSTs the MAC and lowercase device type as JSON. A 2xx response needs both MQTT
         * parameters and a deviceId: 201 yields CREATED, any other 2xx EXISTING, and every other
         * outcome ERROR with null parameters.
         */
        private void registerDongleRequest() {
            Uri createUri = Uri.parse(config.getDeviceName())
                    .buildUpon()
                    .appendPath("meter")
                    .build();

            JSONObject meterData = new JSONObject();
            try {
                meterData.put("mac", mac);
                // Locale.ROOT keeps the lowercasing independent of the device locale, for example
                // the Turkish dotted i.
                meterData.put("deviceType", deviceType.name().toLowerCase(Locale.ROOT));
            } catch (JSONException ex) {
                Logger2.errorWithCause("Error building dongle registration data", ex);
                dispatchCreationResult(mac, CreationResult.ERROR, null, null, callback);
                return;
            }

            HttpClient http = new HttpClient(config);
            HttpClient.HttpRequest req = http.newJsonPost(createUri, meterData.toString());
            Logger2.debug("Registering dongle: "+ mac +", uri: "+ createUri +", data: "+ meterData);

            String str = http.executeSync(req);
            int statusCode = req.getStatusCode();
            Logger2.debug("Dongle registered, status code: "+ statusCode);
            if (HttpClient.isSuccess(statusCode)) {
                MqttParams params = parseDongleMqttParams(str);
                if (params == null) {
                    Logger2.error("Missing MQTT parameters in dongle registration response: "+ str);
                    dispatchCreationResult(mac, CreationResult.ERROR, null, null, callback);
                    return;
                }
                String deviceId = null;
                try {
                    // The body is parsed again here with the same object-or-array tolerance used
                    // for the MQTT parameters.
                    JSONObject data = parseMeterObject(str);
                    deviceId = data.getString("deviceId");
                }
                catch (JSONException ex) {
                    Logger2.warningWithCause("Error extracting meter ID (deviceId) from JSON: "+ str, ex);
                }
                if (deviceId != null) {
                    if (statusCode == 201) {
                        dispatchCreationResult(mac, CreationResult.CREATED, params, deviceId, callback);
                    } else {
                        dispatchCreationResult(mac, CreationResult.EXISTING, params, deviceId, callback);
                    }
                    return;
                }
                else {
                    Logger2.error("Missing meter ID in dongle registration response: "+ str);
                    dispatchCreationResult(mac, CreationResult.ERROR, null, null, callback);
                }
            } else {
                Logger2.error("Error registering dongle, uri: "+ createUri +", responseCode: "+ statusCode +", response: "+ str);
                dispatchCreationResult(mac, CreationResult.ERROR, null, null, callback);
            }
        }

        @Override
        public void run() {
            registerDongleRequest();
        }
    }

    /**
     * Base for subclass option types; the constructor throws JSONException when either "uri" or
     * "topic" is missing, and fetchMqttOptions then logs the error and returns null.
     */
    protected static abstract class MqttOptions
    {
        public String uri;
        public String topic;
        public MqttOptions(JSONObject obj) throws JSONException {
            uri = obj.getString("uri");
            topic = obj.getString("topic");
        }
    }
}
