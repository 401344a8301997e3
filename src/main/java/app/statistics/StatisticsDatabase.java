/*
 * Keeps usage events in a local SQLite table, groups the unassigned ones into report rows, and
 * sends each report as a JSON body through a ReportSendTask on the shared task queue.
 * sendPendingEvents first retries reports whose last attempt, or creation, is more than a minute
 * old. It then bundles every unassigned event into one new report once their count reaches
 * eventCountLimit or the oldest reaches reportIntervalMillis. A report and its events are deleted
 * after a successful send, or at once when sending is disabled. Both sending entry points hold the
 * lock, so their queries, inserts and settings changes do not interleave.
 */
package app.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
import tasks.Task;
import tasks.TaskQueue;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;

public class StatisticsDatabase extends SQLiteOpenHelper {
    public static final boolean DEBUG = false;
    private final Context context;
    /**
     * Guards the send sequence and the temporary settings swap in sendImmediately; addEvent and
     * the setters do not take it.
     */
    private final Object lock = new Object();
    /**
     * A new report is started once this many events are unassigned; with the default of 100, the
     * 100th waiting event triggers one.
     */
    private int eventCountLimit = 100;
    /**
     * Age of the oldest unassigned event that also starts a report, even when fewer than
     * eventCountLimit are waiting.
     */
    private long reportIntervalMillis = 24L * 60L * 60L * 1000L; // =24h
    /**
     * Starts false, so until it is enabled every report picked for sending is deleted with its
     * events instead of posted.
     */
    private boolean sendingEnabled;

    private StatisticsDatabase(final Context context) {
        super(context, "statistics", null, 1);
        this.context = context;
    }

    /**
     * Declaration order must match EVENT_COLUMNS, because cursors from queries using that array
     * are read by ordinal(); for example, TIME.ordinal() is column 4.
     */
    private enum EventColumn {
        PLUGIN_ID,
        NAME,
        ORIGIN,
        ORIENTATION,
        TIME,
        ARGS,
        REPORT_ID,
    }

    /**
     * Order must match REPORT_COLUMNS, since sendPendingEvents reads the report ID with
     * ID.ordinal(), which is column 0.
     */
    private enum ReportColumn {
        ID,
        CREATED_TIME,
        LAST_SEND_ATTEMPT_TIME,
    }

    private static StatisticsDatabase instance;

    /**
     * Lazily creates the single helper; the first context passed is kept, and later arguments are
     * ignored.
     */
    public static StatisticsDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase(context);
        }

        return instance;
    }

    public void setReportIntervalMillis(final long reportIntervalMillis) {
        this.reportIntervalMillis = reportIntervalMillis;
    }

    public void setEventCountLimit(final int eventCountLimit) {
        this.eventCountLimit = eventCountLimit;
    }

    public void setSendingEnabled(final boolean sendingEnabled) {
        this.sendingEnabled = sendingEnabled;
    }

    /**
     * Stores one event with no report, so it joins the next bundle built by sendPendingEvents.
     * Returns false when args cannot be turned into JSON or the insert fails.
     */
    public boolean addEvent(
            final String pluginId,
            final String name,
            final String origin,
            final String orientation,
            final long time,
            final ArgsBuilder args) {
        // Full event description for log lines when DEBUG is on, otherwise just the event name.
        final String debug_debug = DEBUG ? "[pluginId="
                + pluginId
                + ",name="
                + name
                + ",origin="
                + origin
                + ",orientation="
                + orientation
                + ",time="
                + new Date(time)
                + ",args="
                + args
                + "]"
                : name;
        final ContentValues contentValues = new ContentValues();

        contentValues.put(EventColumn.PLUGIN_ID.name(), pluginId);
        contentValues.put(EventColumn.NAME.name(), name);
        contentValues.put(EventColumn.ORIGIN.name(), origin);
        contentValues.put(EventColumn.ORIENTATION.name(), orientation);
        contentValues.put(EventColumn.TIME.name(), time);

        if (args != null) {
            try {
                final JSONObject json = new JSONObject();

                // ArgsBuilder ignores the name and writes its entries straight into json, so the
                // stored text is a flat object such as {"count":3} rather than one nested under
                // args.
                args.write(json, "args");
                contentValues.put(EventColumn.ARGS.name(), json.toString());
            } catch (final JSONException e) {
                Logger2.warnException(
                        "Could not generate JSON args for event: "
                                + debug_debug,
                        e);
                return false;
            }
        }

        final SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            final long row = db.insert("event", null, contentValues);

            // The early return skips setTransactionSuccessful, so endTransaction in the finally
            // block ends the transaction without committing.
            if (row == -1) {
                Logger2.warn(
                        "Could not create statistics event in DB: "
                                + debug_debug);
                return false;
            }

            db.setTransactionSuccessful();

            if (DEBUG) {
                Logger2.verbose(
                        "Created statistics event: "
                                + debug_debug);
            }
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Drops only events not yet assigned to a report; events already in a pending report stay
     * until that report is sent or deleted.
     */
    public void removeUnreportedEvents() {
        final SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(
                    "event",
                    EventColumn.REPORT_ID.name() + " IS NULL",
                    null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates report before event because the event table's foreign key refers to report.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (DEBUG) {
            Logger2.verbose("Creating tables");
        }

        db.execSQL(CREATE_REPORT_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(
            final SQLiteDatabase db,
            final int oldVersion,
            final int newVersion) {
        // Nothing to do
    }

    /**
     * Runs one send pass with the count limit at 1 and sending on, so any single waiting event
     * forms a report, and retried reports are posted rather than deleted. The finally block
     * restores both settings even if the pass throws. With no unassigned events, the listener gets
     * IGNORED.
     */
    public void sendImmediately(final StatisticsListener listener) {
        // Temporarily allow immediately send
        synchronized (lock) {
            final int previous = getEventCountLimit();
            final boolean previousSendingEnabled = isSendingEnabled();

            setEventCountLimit(1);
            setSendingEnabled(true);
            try {
                sendPendingEvents(listener);
            } finally {
                // sendReport checks sendingEnabled before it queues the task, so restoring the
                // flag here does not stop a send that is already queued.
                setEventCountLimit(previous);
                setSendingEnabled(previousSendingEnabled);
            }
        }
    }

    public int getEventCountLimit() {
        return eventCountLimit;
    }

    /**
     * Returns a list of events with no report, oldest first by TIME, or an empty list when there
     * are none.
     */
    public List<EventRecord> getUnreportedEvents() {
        final List<EventRecord> events = new ArrayList<StatisticsDatabase.EventRecord>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor eventQuery = db.query(
                "event",
                EVENT_COLUMNS,
                EventColumn.REPORT_ID.name() + " IS NULL",
                null,
                null,
                null,
                EventColumn.TIME.name());

        if (eventQuery.moveToFirst()) {
            do {
                events.add(new EventRecord(eventQuery));
            } while (eventQuery.moveToNext());
        }

        eventQuery.close();

        return events;
    }

    public boolean isSendingEnabled() {
        return sendingEnabled;
    }

    /**
     * Runs in two transactions: the first resends old reports without passing the listener, and
     * the second may create one new report. Only the outcome for that new report, or IGNORED when
     * none is created, reaches the listener. A runtime error in either transaction sends FAILED
     * and is rethrown.
     */
    public void sendPendingEvents(final StatisticsListener listener) {
        final long now = System.currentTimeMillis();

        synchronized (lock) {
            final SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();
            try {
                // Retry failed reports unless recently attempted
                final String reportWhereClause = "IFNULL("
                        + ReportColumn.LAST_SEND_ATTEMPT_TIME.name()
                        + ","
                        + ReportColumn.CREATED_TIME.name()
                        + ")<CAST(? AS INTEGER)";
                // A report never attempted falls back to CREATED_TIME. With now at 1,000,000, a
                // report last tried at 950,000 is skipped because it is not below 940,000, while
                // one created at 900,000 and never tried is resent.
                final String[] reportQueryArgs = new String[] { String.valueOf(now - 60000L) };
                final Cursor cursor = db.query(
                        "report",
                        REPORT_COLUMNS,
                        reportWhereClause,
                        reportQueryArgs,
                        null,
                        null,
                        ReportColumn.ID.name());
                if (cursor.moveToFirst()) {
                    do {
                        final long reportId = cursor.getLong(ReportColumn.ID.ordinal());

                        // Passing null means retries never notify the caller; when sending is
                        // disabled, this call deletes the report instead.
                        sendReport(db, reportId, now, null);
                        if (DEBUG) {
                            Logger2.verbose("Resent report " + reportId);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            } catch (final RuntimeException e) {
                if (listener != null) {
                    listener.onResult(StatisticsListener.Result.FAILED);
                }
                throw e;
            } finally {
                db.endTransaction();
            }

            final long reportIdToSend;

            db.beginTransaction();
            try {
                // See if there are enough events not yet belonging to a report
                final String eventWhereClause = EventColumn.REPORT_ID.name() + " IS NULL";
                // The seventh argument of query is orderBy, not groupBy, so the aggregates yield a
                // single row covering all unassigned events.
                final Cursor cursor = db.query(
                        "event",
                        new String[] { "MIN(" + EventColumn.TIME.name() + ")", "COUNT(*)" },
                        eventWhereClause,
                        null,
                        null,
                        null,
                        EventColumn.NAME.name());

                // With no unassigned events the aggregate row still exists, with MIN as NULL and
                // COUNT as 0, so the isNull check routes that case to IGNORED.
                if (cursor.moveToFirst()
                        && !cursor.isNull(0)
                        && !cursor.isNull(1)) {
                    final long oldestEventTime = cursor.getLong(0);
                    final long numNewEvents = cursor.getLong(1);

                    // With the defaults, 40 events whose oldest is 25 hours old trigger a report
                    // by age, while 40 events whose oldest is 2 hours old do not.
                    if (numNewEvents >= eventCountLimit
                            || now - oldestEventTime >= reportIntervalMillis) {
                        // Create new report and associate them to that
                        final ContentValues values = new ContentValues();

                        values.put(ReportColumn.CREATED_TIME.name(), now);
                        // The new report gets CREATED_TIME now and no attempt time; sendReport
                        // below stamps the attempt time.
                        reportIdToSend = db.insert("report", null, values);

                        // Associate new events with report
                        final ContentValues eventValues = new ContentValues();

                        eventValues.put(EventColumn.REPORT_ID.name(), reportIdToSend);
                        // Reuses the IS NULL filter, so every unassigned event joins this report.
                        final int numUpdated = db.update(
                                "event",
                                eventValues,
                                eventWhereClause,
                                null);
                        if (DEBUG) {
                            Logger2.verbose("Sending " + numUpdated + " events in new report "
                                    + reportIdToSend);
                        }
                        // Only this branch writes anything, so marking success only here is
                        // enough; the other branches end the transaction with nothing to keep.
                        db.setTransactionSuccessful();
                    } else {
                        reportIdToSend = -1L;
                    }
                } else {
                    reportIdToSend = -1L;
                }
                cursor.close();
            } catch (final RuntimeException e) {
                if (listener != null) {
                    listener.onResult(StatisticsListener.Result.FAILED);
                }
                throw e;
            } finally {
                db.endTransaction();
            }

            // The send happens after both transactions have ended, so the report and its event
            // links are committed before the task is queued.
            if (reportIdToSend != -1L) {
                sendReport(db, reportIdToSend, now, listener);
            } else if (listener != null) {
                listener.onResult(StatisticsListener.Result.IGNORED);
            }
        }
    }

    private static final String[] REPORT_COLUMNS = new String[] { ReportColumn.ID.name(),
            ReportColumn.CREATED_TIME.name(),
            ReportColumn.LAST_SEND_ATTEMPT_TIME.name() };
    /**
     * Must list columns in EventColumn order, because EventRecord and sendReport read cursor
     * columns by ordinal.
     */
    private static final String[] EVENT_COLUMNS = new String[] { EventColumn.PLUGIN_ID.name(),
            EventColumn.NAME.name(),
            EventColumn.ORIGIN.name(),
            EventColumn.ORIENTATION.name(),
            EventColumn.TIME.name(),
            EventColumn.ARGS.name(),
            EventColumn.REPORT_ID.name() };
    private static final String CREATE_REPORT_TABLE = "CREATE TABLE report ("
            + ReportColumn.ID.name()
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ReportColumn.CREATED_TIME.name()
            + " INTEGER NOT NULL,"
            + ReportColumn.LAST_SEND_ATTEMPT_TIME.name()
            + " INTEGER)";
    /**
     * REPORT_ID stays NULL until sendPendingEvents assigns the event to a report; a NULL value is
     * what marks an event as unreported in every query here.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE event ("
            + EventColumn.PLUGIN_ID.name()
            + " TEXT,"
            + EventColumn.NAME.name()
            + " TEXT NOT NULL,"
            + EventColumn.ORIGIN.name()
            + " TEXT,"
            + EventColumn.ORIENTATION.name()
            + " TEXT NOT NULL,"
            + EventColumn.TIME.name()
            + " INTEGER NOT NULL,"
            + EventColumn.ARGS.name()
            + " TEXT,"
            + EventColumn.REPORT_ID.name()
            + " INTEGER,"
            + "FOREIGN KEY("
            + EventColumn.REPORT_ID.name()
            + ") REFERENCES report("
            + ReportColumn.ID.name()
            + ")"
            + ")";

    /**
     * Expects the report's events to be linked already. When sending is off it deletes the report
     * and answers DELETED; otherwise it builds the body, stamps the attempt time and queues the
     * send, and the task callback answers the listener later.
     */
    private void sendReport(
            final SQLiteDatabase db,
            final long reportId,
            final long now,
            final StatisticsListener listener) {
        if (!sendingEnabled) {
            if (DEBUG) {
                Logger2.debug("Just deleting report (" + reportId + ") since sending is disabled");
            }
            deleteReport(reportId);
            if (listener != null) {
                listener.onResult(StatisticsListener.Result.DELETED);
            }
        } else {
            // Get all events in report
            final Cursor cursor = db.query(
                    "event",
                    EVENT_COLUMNS,
                    EventColumn.REPORT_ID.name() + "=?",
                    new String[] { String.valueOf(reportId) },
                    null,
                    null,
                    EventColumn.TIME.name());
            final JSONArray stats;

            // Each row becomes an object with plugin_id, name, orientation and time, plus origin
            // and args when they are present.
            if (cursor.moveToFirst()) {
                stats = new JSONArray();
                do {
                    final String pluginId = cursor.getString(EventColumn.PLUGIN_ID.ordinal());
                    final String name = cursor.getString(EventColumn.NAME.ordinal());
                    final String origin = cursor.getString(EventColumn.ORIGIN.ordinal());
                    final String orientation = cursor.getString(EventColumn.ORIENTATION.ordinal());
                    final long time = cursor.getLong(EventColumn.TIME.ordinal());
                    final String args = cursor.getString(EventColumn.ARGS.ordinal());
                    final JSONObject event = new JSONObject();
                    try {
                        event.put("plugin_id", pluginId);
                        event.put("name", name);
                        if (origin != null) {
                            event.put("origin", origin);
                        }
                        event.put("orientation", orientation);
                        event.put("time", time);
                        if (args != null) {
                            // The stored args text is parsed back so it is sent as a nested object
                            // rather than a quoted string.
                            event.put("args", new JSONObject(args));
                        }
                        stats.put(event);
                        if (DEBUG) {
                            Logger2.verbose("Sending event: " + name);
                        }
                    } catch (final JSONException e) {
                        // An event whose data cannot be turned into JSON is left out of the body
                        // but stays linked to the report, so it is deleted along with the report
                        // after a successful send.
                        Logger2.error(
                                "Could not create JSON data for event: "
                                        + name,
                                e);
                    }
                } while (cursor.moveToNext());
            } else {
                // With no linked events stats stays null, and putting null into a JSONObject
                // removes the key, so the body then carries only seq.
                stats = null;
            }
            cursor.close();

            // Generate data JSON body
            final JSONObject data = new JSONObject();

            try {
                data.put("seq", reportId);
                data.put("stats", stats);
            } catch (final JSONException e) {
                Logger2.error(
                        "Could not create JSON report for ID "
                                + reportId,
                        e);
                if (listener != null) {
                    listener.onResult(StatisticsListener.Result.FAILED);
                }
                return;
            }

            // Update last attempt time
            final ContentValues values = new ContentValues();

            // Stamping the attempt time before queueing keeps the retry pass from resending this
            // report for the next 60 seconds.
            values.put(ReportColumn.LAST_SEND_ATTEMPT_TIME.name(), now);
            final int numRows = db.update(
                    "report",
                    values,
                    ReportColumn.ID.name() + "=?",
                    new String[] { String.valueOf(reportId) });
            if (DEBUG) {
                Logger2.verbose("Updated time of last send attempt for report "
                        + reportId
                        + " ("
                        + numRows
                        + " rows)");
            }

            // Start task in task queue to send the report
            if (DEBUG) {
                Logger2.debug("Sending report JSON: " + data);
            }
            final MfrApplication application = (MfrApplication) context.getApplicationContext();
            // The report URL comes from a string resource formatted with the application's
            // registration ID.
            final Uri uri = Uri.parse(context.getString(
                    ResourceIds.statistics_report_url,
                    new Object[] { application.getRegistrationId() }));
            final Task sendTask = new ReportSendTask(
                    uri,
                    application.getIdentity(),
                    data.toString());
            // Success removes the report and its events. Failure leaves both in place, so a later
            // sendPendingEvents retries once the minute has passed.
            sendTask.setCallback(new Task.TaskCallback() {
                @Override
                public void onSuccess() {
                    deleteReport(reportId);
                    if (DEBUG) {
                        Logger2.debug("Sent and deleted statistics report "
                                + reportId);
                    }
                    if (listener != null) {
                        listener.onResult(StatisticsListener.Result.SENT);
                    }
                }

                @Override
                public void onFailure() {
                    if (DEBUG) {
                        Logger2.debug("Could not send statistics report "
                                + reportId);
                    }
                    if (listener != null) {
                        listener.onResult(StatisticsListener.Result.FAILED);
                    }
                }
            });
            TaskQueue.getInstance().enqueue(sendTask);
        }
    }

    /**
     * Deletes the events before the report row so no event is left pointing at a missing report.
     * Both deletes run in one transaction, which may sit inside a transaction the caller already
     * has open.
     */
    private void deleteReport(final long reportId) {
        final SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            final String reportWhereClause = EventColumn.REPORT_ID.name() + "=?";
            final String[] reportWhereArgs = new String[] { String.valueOf(reportId) };

            db.delete("event", reportWhereClause, reportWhereArgs);
            db.delete("report", ReportColumn.ID.name() + "=?", reportWhereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    protected interface JsonValue {
        void write(JSONObject json, String name) throws JSONException;
    }

    /**
     * Collects named argument values, one per name, with a later put replacing an earlier one of
     * the same name; the HashMap does not keep key order.
     */
    public static class ArgsBuilder implements JsonValue {
        private final Map<String, JsonValue> values = new HashMap<String, StatisticsDatabase.JsonValue>();

        /**
         * The name parameter is ignored, so entries are written as top-level keys of json.
         */
        @Override
        public void write(final JSONObject json, final String name) throws JSONException {
            for (final Map.Entry<String, JsonValue> entry : values.entrySet()) {
                final String key = entry.getKey();
                final JsonValue value = entry.getValue();

                value.write(json, key);
            }
        }

        public void putInt(final String name, final int value) {
            values.put(name, new IntValue(value));
        }

        public void putString(final String name, final String value) {
            values.put(name, new StringValue(value));
        }

        public void putStringArray(final String name, final String[] values) {
            this.values.put(name, new ArrayValue(values));
        }

        /**
         * Renders the entries as a JSON object for log text, falling back to the default string if
         * writing fails.
         */
        @Override
        public String toString() {
            try {
                final JSONObject json = new JSONObject();

                write(json, null);
                return json.toString();
            } catch (final JSONException e) {
                return super.toString();
            }
        }
    }

    protected static class StringValue implements JsonValue {
        protected final String value;

        public StringValue(final String value) {
            this.value = value;
        }

        @Override
        public void write(final JSONObject json, final String name) throws JSONException {
            // A null value makes JSONObject.put remove the key, so a null string is left out.
            json.put(name, value);
        }
    }

    protected static class IntValue implements JsonValue {
        protected final int value;

        public IntValue(final int value) {
            this.value = value;
        }

        @Override
        public void write(final JSONObject json, final String name) throws JSONException {
            json.put(name, value);
        }
    }

    protected static class ArrayValue implements JsonValue {
        protected final String[] values;

        public ArrayValue(final String[] values) {
            this.values = values;
        }

        @Override
        public void write(final JSONObject json, final String name) throws JSONException {
            // Wraps the strings in a JSONArray in their given order.
            final JSONArray array = new JSONArray();

            for (final String value : values) {
                array.put(value);
            }
            json.put(name, array);
        }
    }

    /**
     * Read-only copy of one event row, filled by column ordinal from a cursor queried with
     * EVENT_COLUMNS; REPORT_ID is not copied.
     */
    public static class EventRecord {
        public final String pluginId;
        public final String name;
        public final String origin;
        public final String orientation;
        public final long time;
        public final String args;

        EventRecord(final Cursor cursor) {
            pluginId = cursor.getString(EventColumn.PLUGIN_ID.ordinal());
            name = cursor.getString(EventColumn.NAME.ordinal());
            origin = cursor.getString(EventColumn.ORIGIN.ordinal());
            orientation = cursor.getString(EventColumn.ORIENTATION.ordinal());
            time = cursor.getLong(EventColumn.TIME.ordinal());
            args = cursor.getString(EventColumn.ARGS.ordinal());
        }
    }

    /**
     * Results reported: IGNORED when no report is due, DELETED when sending is off, SENT or FAILED
     * from the queued task, and FAILED on a database or JSON error.
     */
    public interface StatisticsListener {
        public enum Result {
            IGNORED,
            SENT,
            DELETED,
            FAILED,
        }

        void onResult(Result result);
    }

}
