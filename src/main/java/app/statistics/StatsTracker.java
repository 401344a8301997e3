/*
 * Times how long the app and named plugins are in use with stopwatches kept in a map keyed by id,
 * and reports elapsed seconds through StatsEvents. saveStopWatches pauses the app stopwatch and
 * writes every stopwatch as JSON, plus the save time, to preferences. startAppStopWatch reads them
 * back through restoreStopWatches and then resumes the app stopwatch. On restore, if forced or if
 * too long has passed since the save, the app session is reported as closed, along with every
 * plugin when forced, and the stored state is cleared. Otherwise the restored timings carry on.
 */
package app.statistics;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;

public class StatsTracker
{
    /**
     * Shared instance created on the first getInstance call.
     */
    private static StatsTracker instance = null;
    /**
     * Stopwatches by id: AppStatsId is the app session and every other key is a name passed to
     * resumeStopWatch.
     */
    private final HashMap stopWatches = new HashMap();
    /**
     * Saved state older than this is treated as an ended session; since the gap is truncated to
     * whole seconds, 15 means a gap of at least 16 seconds.
     */
    private int idleThresholdSeconds = 15;
    private PrefsStore storage = null;

    private static class StopWatch
    {
        /**
         * Whole seconds summed over completed start-to-pause intervals.
         */
        private int accSeconds;
        private String id;
        /**
         * Start of the current interval in epoch milliseconds, or Long.MIN_VALUE once paused.
         */
        private long startedTime;

        public StopWatch(String status)
        {
            this.id = status;
        }

        /**
         * Restores the id, accumulated seconds and start time as saved, so a stopwatch saved while
         * running keeps counting from its original start.
         */
        public StopWatch(JSONObject saved) throws JSONException
        {
            this.id = saved.getString("id");
            this.accSeconds = saved.getInt("accSeconds");
            this.startedTime = saved.getLong("startedTime");
        }

        public static JSONArray toJsonArray(Collection stopWatches) throws JSONException
        {
            JSONArray result = new JSONArray();

            for( StopWatch stopWatch : (Collection<StopWatch>) stopWatches )
            {
                result.put(stopWatch.toJson());
            }

            return result;
        }

        public int getAccSeconds()
        {
            return this.accSeconds;
        }

        public String getId()
        {
            return this.id;
        }

        public void start()
        {
            this.startedTime = System.currentTimeMillis();
        }

        /**
         * Folds the running interval into accSeconds, truncated to whole seconds, and marks the
         * stopwatch paused so a second pause adds nothing. For example, a start at 10000 ms and a
         * pause at 12900 ms adds 2 seconds.
         */
        public void pause()
        {
            long timestamp;
            if (this.startedTime != Long.MIN_VALUE)
            {
                timestamp = System.currentTimeMillis();
                this.accSeconds = (int) (this.accSeconds + TimeUnit.SECONDS.convert(timestamp - this.startedTime, TimeUnit.MILLISECONDS));
                this.startedTime = Long.MIN_VALUE;
            }
        }

        public JSONObject toJson() throws JSONException
        {
            JSONObject result = new JSONObject();

            result.put("id", this.id);
            result.put("accSeconds", this.accSeconds);
            result.put("startedTime", this.startedTime);

            return result;
        }
    }

    /**
     * Removes both saved keys, so the next restore reads a stopped time of 0 and skips restoring.
     */
    private void clearStoredState()
    {
        this.storage.removeKey("StatisticsHelperStoppedTime");
        this.storage.removeKey("StatisticsHelperStopWatches");
    }

    /**
     * Pauses the app stopwatch and sends its total as close_app; it does nothing when no app
     * stopwatch exists.
     */
    private void reportAppClosed()
    {
        StopWatch stopWatch = (StopWatch)stopWatches.get("AppStatsId");

        if( null != stopWatch )
        {
            stopWatch.pause();

            StatsEvents.sendCloseApp(stopWatch.getAccSeconds());
        }
    }

    /**
     * Sends close_plugin for every non-app stopwatch, then close_app, then empties the map so all
     * timing starts fresh.
     */
    private void reportAllStopWatches()
    {
        for( String id : (Set<String>) this.stopWatches.keySet() )
        {
            if( !"AppStatsId".equals( id ) )
            {
                reportStopWatch( id );
            }
        }
        reportAppClosed();
        stopWatches.clear();
    }

    private void reportStopWatch( String id )
    {
        StopWatch stopWatch = (StopWatch)stopWatches.get(id);

        if( null != stopWatch )
        {
            stopWatch.pause();

            StatsEvents.sendClosePlugin( id, stopWatch.getAccSeconds() );
        }
    }

    /**
     * Creates the instance from the given context on the first call only; later calls return it
     * and ignore their context.
     */
    public static StatsTracker getInstance( Context context )
    {
        if( null == instance )
        {
            instance = new StatsTracker( context );
        }
        return instance;
    }

    private boolean isIdleExpired( long currentTimeMillis, long stoppedTimeMillis )
    {
        // The gap is truncated to whole seconds before it is compared with the threshold.
        return TimeUnit.SECONDS.convert(currentTimeMillis - stoppedTimeMillis, TimeUnit.MILLISECONDS) > this.idleThresholdSeconds;
    }

    /**
     * Returns true when nothing was saved or when the saved session was closed out, and false when
     * the saved stopwatches were reloaded to continue.
     */
    private boolean restoreStopWatches( boolean forceRestore )
    {
        String jsonStr;
        JSONArray json;
        StopWatch stopWatch;
        boolean isRestore;

        long timestamp = System.currentTimeMillis();
        long lastStoppedTimestamp = this.storage.getLong2("StatisticsHelperStoppedTime", 0L );

        isRestore = true;

        // A stored time of 0, the default, means nothing was saved or the state was cleared.
        if( 0 != lastStoppedTimestamp )
        {
            // Replaces the in-memory stopwatches with the saved ones; if the JSON fails partway,
            // the ones read before the error stay loaded.
            this.stopWatches.clear();

            jsonStr = this.storage.getString2( "StatisticsHelperStopWatches", null );

            if (null != jsonStr)
            {
                try
                {
                    json = new JSONArray(jsonStr);

                    for( int i = 0; i < json.length(); i++ )
                    {
                        stopWatch = new StopWatch(json.getJSONObject(i));
                        stopWatches.put(stopWatch.getId(), stopWatch);
                    }
                }
                catch(JSONException e)
                {
                    Logger2.error("Error restoring stop watches from JSON", e);
                }
            }

            isRestore = forceRestore || isIdleExpired(timestamp, lastStoppedTimestamp);

            if (isRestore)
            {
                // A forced restore reports and discards every stopwatch. An idle timeout reports
                // only the app session and keeps the plugin stopwatches in the map.
                if (forceRestore)
                {
                    reportAllStopWatches();
                }
                else
                {
                    reportAppClosed();
                    stopWatches.remove("AppStatsId");
                }
                clearStoredState();
            }
        }
        return isRestore;
    }

    /**
     * Drops every plugin stopwatch without reporting it, keeping only the app stopwatch if there
     * is one.
     */
    public void keepAppStopWatch()
    {
        StopWatch stopWatch = (StopWatch)this.stopWatches.get("AppStatsId");

        this.stopWatches.clear();

        if( null != stopWatch )
        {
            this.stopWatches.put("AppStatsId", stopWatch);
        }
    }

    /**
     * Reports and then removes; an unknown name sends nothing.
     */
    public void stopStopWatch(String name)
    {
        reportStopWatch( name );

        this.stopWatches.remove( name );
    }

    /**
     * Names with no stopwatch are ignored.
     */
    public void pauseStopWatch(String name)
    {
        StopWatch stopWatch = (StopWatch)this.stopWatches.get(name);

        if( null == stopWatch )
        {

        }
        else
        {
            stopWatch.pause();

            if( StatisticsDatabase.DEBUG )
            {
                Logger2.debug("StopWatch pausing, id=" + name + ", accSeconds=" + stopWatch.getAccSeconds());
            }
        }
    }

    /**
     * Pausing first puts the app's running time into accSeconds before saving. Plugin stopwatches
     * are written as they are, running or paused.
     */
    public void saveStopWatches()
    {
        pauseStopWatch("AppStatsId");

        this.storage.putLong2( "StatisticsHelperStoppedTime", System.currentTimeMillis() );

        JSONArray json = new JSONArray();

        try
        {
            json = StopWatch.toJsonArray( this.stopWatches.values() );
        }
        catch (JSONException e)
        {
            Logger2.error("Error storing stop watches to JSON", e);
        }
        // After a JSON failure the empty array is stored, so the next restore finds no stopwatches
        // even though the stopped time is set.
        this.storage.putString2( "StatisticsHelperStopWatches", json.toString() );
    }

    /**
     * Creates the stopwatch on first use, then starts a new interval. Calling this on a stopwatch
     * that is already running restarts its interval, and the unpaused time since the previous
     * start is not added.
     */
    public void resumeStopWatch( String name )
    {
        StopWatch stopWatch = (StopWatch)this.stopWatches.get(name);

        if( null == stopWatch )
        {
            stopWatch = new StopWatch(name);

            this.stopWatches.put( name, stopWatch );
        }

        if( StatisticsDatabase.DEBUG )
        {
            Logger2.debug("StopWatch resuming, id=" + name + ", accSeconds=" + stopWatch.getAccSeconds());
        }

        stopWatch.start();
    }

    /**
     * Restoring before resuming means a reported or discarded app stopwatch is replaced by a fresh
     * one, while a reloaded one resumes with its accumulated seconds.
     */
    public boolean startAppStopWatch( boolean forceRestore )
    {
        boolean result = restoreStopWatches( forceRestore );

        resumeStopWatch( "AppStatsId" );

        return result;
    }

    /**
     * The application context must be an MfrApplication; the cast fails otherwise.
     */
    private StatsTracker( Context context )
    {
        this.storage = ((MfrApplication) context.getApplicationContext()).getPrefs();
    }
}
