/*
 * Talks to a remote limit value alarm service over HTTP to register, read back and remove a
 * meter's alarm, and each public method here uses the MAX_TOTAL_POWER alarm type. Each public call
 * wraps its arguments in a Runnable task and runs it on the shared background executor. The task
 * builds a URI under the "alarm" path of the base URL and makes a blocking request through an
 * HttpClient built from the stored request headers. Results are handed to the main thread executor
 * before the caller's callback runs. Alarm turns the service's JSON into objects, and the fetch
 * task accepts either an array of alarms or a single alarm object.
 */
package se.evrivik.lib.power_usage;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpClient;
import app.media.AppExecutors;
import logging.Logger2;

/**
 * Client of the limit value alarm service.
 */
public class AlarmClient
{
    /**
     * Root of every request URI, and each task appends the "alarm" segment to it; it is taken from
     * the header configuration's getDeviceName value at construction.
     */
    private final String baseUrl;
    /**
     * Passed to each new HttpClient, so every request is built from the same header configuration.
     */
    private final PowerUsageRequestHeaders config;
    /**
     * Used here only to read the GUID that is sent with a registration.
     */
    private final PowerUsagePlugin plugin;


    /**
     * Only stores its collaborators; no request is sent until register, fetch or unregister is
     * called.
     */
    public AlarmClient(PowerUsageRequestHeaders requestConfiguration, PowerUsagePlugin plugin)
    {
        config = requestConfiguration;
        this.plugin = plugin;

        baseUrl = requestConfiguration.getDeviceName();
    }


    /*
    BEGIN CLASS Logic
    */


    private void notifyCallback(AlarmCallback callback, boolean success, String responseCode)
    {
       // Hops to the main thread executor so the callback can touch UI state. A true success calls
       // onSuccess, and otherwise onFailure receives the HTTP status as text, for example "500".
       AppExecutors.mainThreadExecutor.execute(new Runnable()
       {
           @Override
           public void run()
           {
               if(success)
                   callback.onSuccess();
               else
                   callback.onFailure(responseCode);
           }
       });
    }

    private void notifyFetched(AlarmFetchCallback callback, Alarm alarm)
    {
        // Delivers the alarm, or null when the request failed, nothing matched or parsing failed,
        // through the main thread executor.
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFetched(alarm);
            }
        });
    }

    /**
     * Registers a Limit Value Alarm.
     */
    public void registerAlarm(String meterId, String meterDesc, int threshold, final PowerUsageMonitor.Phase phase, AlarmCallback callback)
    {
        // The int threshold widens to double for the JSON body, so 16 is sent as 16.0. The plugin
        // GUID is read now, on the caller's thread, not when the task later runs.
        RegisterAlarmTask task = new RegisterAlarmTask(meterId,
                meterDesc,
                Alarm.AlarmType.MAX_TOTAL_POWER,
                threshold,
                plugin.getGuid(),
                callback);
        // Returns at once, because the blocking HTTP call runs on the background executor and the
        // outcome arrives only through the callback.
        AppExecutors.backgroundExecutor.execute(task);
    }

    /**
     * Fetches the registered alarm.
     */
    public void fetchAlarm(String meterId, AlarmFetchCallback callback)
    {
        // Because the type passed here is non-null, the GET always carries an alarmType query
        // parameter.
        FetchAlarmTask task = new FetchAlarmTask(meterId, Alarm.AlarmType.MAX_TOTAL_POWER, callback);
        AppExecutors.backgroundExecutor.execute(task);
    }

    /**
     * Unregisters limit value alarm.
     * @param meterId ID of meter associated with the alarm.
     * @param callback Callback notified when the removal process finishes.
     */
    public void unregisterAlarm(final String meterId, AlarmCallback callback)
    {
        // The result goes to the callback later; a 404 from the service is reported as success by
        // the task.
        UnregisterAlarmTask task = new UnregisterAlarmTask(meterId, Alarm.AlarmType.MAX_TOTAL_POWER, callback);
        AppExecutors.backgroundExecutor.execute(task);
    }


    /*
    BEGIN NESTED CLASS Alarm
    */

    public static class Alarm
    {
        /**
         * Limit value read from the JSON "threshold" field and printed with six decimals by
         * toString.
         */
        public final double threshold;
        public final AlarmClient.Alarm.AlarmType type;
        /**
         * Holds the JSON "deviceId" value, the same key under which registration sends the meter
         * ID.
         */
        public final String meterId;

        /**
         * Type of alarm.
         */
        public enum AlarmType
        {
            MAX_TOTAL_POWER, UNKNOWN;

            /**
             * Compares case-insensitively against the enum names, so the lower-case
             * "max_total_power" the tasks send maps back to MAX_TOTAL_POWER. Any other text, null
             * included, is logged and yields UNKNOWN rather than throwing.
             */
            public static AlarmType fromName(String typeName)
            {
                for(AlarmType alarmType : values()) if(alarmType.name().equalsIgnoreCase(typeName)) return alarmType;
                Logger2.warn("Unknown alarm type: " + typeName);
                return UNKNOWN;
            }
        }

        Alarm(String meterId, AlarmType type, double threshold)
        {
            this.meterId = meterId;
            this.type = type;
            this.threshold = threshold;
        }

        /**
         * Requires deviceId, alarmType and threshold, and getString or getDouble throws
         * JSONException when one is missing. An unrecognised type is turned into a JSONException
         * too, so callers handle every bad alarm with one catch.
         */
        static Alarm fromJson(JSONObject object) throws JSONException
        {
            String deviceId = object.getString("deviceId");
            AlarmType type = AlarmType.fromName(object.getString("alarmType"));

            if(type == AlarmType.UNKNOWN)
                throw new JSONException("Unknown alarm type: " + object.getString("alarmType"));

            double threshold = object.getDouble("threshold");

            return new Alarm(deviceId, type, threshold);
        }


        /*
        BEGIN INHERITED Object
        */

        @Override
        public String toString()
        {
            // Locale.US keeps the decimal point fixed in logs, and %f prints six decimals, so a
            // threshold of 16 shows as 16.000000.
            return String.format(Locale.US, "%s[type=%s, meter=%s, threshold=%f]", super.toString(), type, meterId, threshold);
        }

    }


    /*
    BEGIN NESTED CLASS RegisterAlarmTask
    */

    private class RegisterAlarmTask implements Runnable
    {
        /**
         * Every request value is captured at submission, so the task needs nothing more from the
         * caller once it runs.
         */
        private final String meterId;
        private final String meterDesc;
        private final Alarm.AlarmType type;
        private final double threshold;
        private final String guid;
        private final AlarmCallback callback;

        public RegisterAlarmTask(String meterId, String meterDesc, Alarm.AlarmType type, double threshold, String guid, AlarmCallback callback)
        {
            this.meterId = meterId;
            this.meterDesc = meterDesc;
            this.type = type;
            this.threshold = threshold;
            this.guid = guid;
            this.callback = callback;
        }

        /**
         * Encodes the registration parameters as JSON.
         *
         * @return JSON string, or null if encoding failed.
         */
        private String buildParams()
        {
            try
            {
                 JSONObject object = new JSONObject();
                 object.put("deviceId", meterId);
                 object.put("meterDesc", meterDesc);
                 // Sent in lower case, for example "max_total_power", and fromName reads it back
                 // regardless of case.
                 object.put("alarmType", type.name().toLowerCase(Locale.ROOT));
                 object.put("threshold", threshold);
                 object.put("guid", guid);
                 return object.toString();
            }
            catch(JSONException e)
            {
                Logger2.error("Error encoding params as JSON", e);
                return null;
            }
        }

        private void sendRegistration()
        {
            // Builds POST <baseUrl>/alarm, and appendPath encodes the segment.
            Uri uri = Uri.parse(baseUrl).buildUpon()
                    .appendPath("alarm")
                    .build();
            String params = buildParams();
            HttpClient httpClient = new HttpClient(config);
            HttpClient.HttpRequest httpRequest = httpClient.newJsonPost(uri, params);
            // executeSync blocks this background thread until the response is in, and only then is
            // the status code read from the request object.
            String body = httpClient.executeSync(httpRequest);
            int responseCode = httpRequest.getStatusCode();

            // Logs the sent JSON and the full response body together with the status.
            Logger2.info("Registered alarm: " + httpRequest + ", body: " + params + ", responseCode: " + responseCode + ", response: " + body);

            // Any status that HttpClient.isSuccess accepts counts as registered; any other status
            // is passed to onFailure as decimal text.
            if(HttpClient.isSuccess(responseCode))
                notifyCallback(callback, true, null);
            else
                notifyCallback(callback, false, String.valueOf(responseCode));
        }


        /*
        BEGIN INHERITED Runnable
        */

        @Override
        public void run()
        {
            sendRegistration();
        }

    }

    /*
    BEGIN NESTED CLASS FetchAlarmTask
    */

    private class FetchAlarmTask implements Runnable
    {
        private final String deviceId;
        private final Alarm.AlarmType type;
        private final AlarmFetchCallback callback;

        public FetchAlarmTask(String deviceId, Alarm.AlarmType type, AlarmFetchCallback callback)
        {
            this.deviceId = deviceId;
            this.type = type;
            this.callback = callback;
        }

        private void fetch()
        {
            // Builds GET <baseUrl>/alarm?deviceId=…, adding alarmType only for a non-null type,
            // and fetchAlarm always supplies one.
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                    .appendPath("alarm")
                    .appendQueryParameter("deviceId", deviceId);

            if(type != null)
                builder.appendQueryParameter("alarmType", type.name().toLowerCase(Locale.ROOT));

            Uri uri = builder.build();
            HttpClient httpClient = new HttpClient(config);
            // The GET has no body, and the response body is what parseAlarm reads.
            HttpClient.HttpRequest httpRequest = httpClient.newGet(uri, null);
            String body = httpClient.executeSync(httpRequest);
            int responseCode = httpRequest.getStatusCode();

            Logger2.info("Fetched alarm: " + httpRequest + ", statusCode: " + responseCode);

            // Callers receive null both for a failed status and for a successful response holding
            // no usable alarm.
            if(HttpClient.isSuccess(responseCode))
            {
                Alarm alarm = parseAlarm(body);
                notifyFetched(callback, alarm);
            }
            else
                notifyFetched(callback, null);
        }

        /**
         * Parses a retrieved alarm list or a single alarm.
         * @param body Body of HTTP request response.
         * @return First alarm of type MAX_TOTAL_POWER in a list, the single parsed alarm, or null.
         */
        private Alarm parseAlarm(String body)
        {
            try
            {
                // Try parse as alarm list.
                ArrayList<Alarm> result = parseAlarmList(body);

                // A null list means the body is not a JSON array, so it is read as a single
                // object. An empty list means an array with no valid entries and yields null.
                if(result != null)
                {
                    // Returns the first entry in array order whose type is MAX_TOTAL_POWER, and
                    // later entries are not examined.
                    for(Alarm alarm : result)
                    {
                        if(alarm.type == Alarm.AlarmType.MAX_TOTAL_POWER)
                            return alarm;
                        else
                            Logger2.debug("Invalid alarm: " + alarm);
                    }

                    // No alarm of the requested type.
                    return null;
                }
                else
                    // If not an array it can only hold a single instance.
                    return Alarm.fromJson(new JSONObject(body));
            }
            catch(JSONException e)
            {
                // Reached when a non-array body is not a valid alarm object, and the fetch then
                // reports null.
                Logger2.error("Error parsing alarm from JSON: " + body, e);
                return null;
            }
        }

        /**
         * Returns null when the body is not a JSON array or when an element is not an object.
         * Entries rejected by Alarm.fromJson are logged and skipped, so an array of one valid and
         * one broken alarm yields a one-element list.
         */
        private ArrayList<Alarm> parseAlarmList(String body)
        {
            try
            {
                ArrayList<Alarm> result = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(body);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    try
                    {
                        Alarm alarm = Alarm.fromJson(jsonObject);
                        result.add(alarm);
                    }
                    catch (JSONException e)
                    {
                        Logger2.warn("Failed parsing alarm from JSON: " + jsonObject, e);
                    }
                }

                return result;
            }
            catch (JSONException e)
            {
                // parseAlarm treats this null as "not an array" and retries the body as a single
                // object.
                return null;
            }
        }

        /*
        BEGIN INHERITED Runnable
        */

        @Override
        public void run()
        {
            fetch();
        }
    }

    /*
    BEGIN NESTED CLASS UnregisterAlarmTask
    */

    private class UnregisterAlarmTask implements Runnable
    {
        private final String deviceId;
        private final Alarm.AlarmType type;
        private final AlarmCallback callback;

        public UnregisterAlarmTask(String deviceId, Alarm.AlarmType type, AlarmCallback callback)
        {
            this.deviceId = deviceId;
            this.type = type;
            this.callback = callback;
        }

        /**
         * Sends the removal request with its parameters in the query string.
         * A missing alarm counts as removed.
         */
        private void sendUnregistration()
        {
            // Builds DELETE <baseUrl>/alarm with deviceId and alarmType in the query string, so
            // unlike the fetch task a non-null type is required here.
            Uri uri = Uri.parse(baseUrl).buildUpon()
                    .appendPath("alarm")
                    .appendQueryParameter("deviceId", deviceId)
                    .appendQueryParameter("alarmType", type.name().toLowerCase(Locale.ROOT))
                    .build();
            HttpClient httpClient = new HttpClient(config);
            HttpClient.HttpRequest httpRequest = httpClient.newDelete(uri, null);
            String body = httpClient.executeSync(httpRequest);
            int responseCode = httpRequest.getStatusCode();

            Logger2.info("Unregistered alarm: " + httpRequest + ", responseCode: " + responseCode + ", response: " + body);

            // A 404 counts as removed, so deleting an alarm that does not exist still calls
            // onSuccess. For example, 404 leads to onSuccess while 500 leads to onFailure("500").
            if(HttpClient.isSuccess(responseCode) || (responseCode == HttpURLConnection.HTTP_NOT_FOUND))
                notifyCallback(callback, true, null);
            else
                notifyCallback(callback, false, String.valueOf(responseCode));
        }

        /*
        BEGIN INHERITED Runnable
        */

        @Override
        public void run()
        {
            sendUnregistration();
        }
    }


    /*
    BEGIN CALLBACK AlarmCallback
    */

    public interface AlarmCallback
    {
        /**
         * Called if the registration or removal process finished successfully.
         */
        void onSuccess();

        /**
         * Called if the operation finished with a failure response code.
         */
        void onFailure(String responseCode);
    }


    /*
    BEGIN CALLBACK AlarmFetchCallback
    */

    public interface AlarmFetchCallback
    {
        /**
         * Receives the alarm registered for the specified meter ID and alarm type or
         * null if none registered.
         */
        void onFetched(Alarm alarm);
    }
}
