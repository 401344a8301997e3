/*
 * Reads the statistics reporting parameters from the plug-in's JSON parameter string and pushes
 * them to the application's StatisticsDatabase. setParams only records the values. They reach the
 * database when the plug-in is enabled or when mergeFrom reports a change, and disabling only
 * turns sending off. The plug-in has no fragment or settings and cannot be removed or requested by
 * the user.
 */
package se.evrivik.lib.mfr.statistics;

import app.launch.PluginInfo;
import app.statistics.StatisticsDatabase;

import logging.Logger2;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

/**
 * Internal plug-in which configures the statistics reporting.
 */
public class StatisticsPlugin extends InternalPlugin
{
    /**
     * These three fields reach the task queue only through applySettings; setParams alone does not
     * change reporting.
     */
    private boolean sendingEnabled;
    private int eventCountLimit;
    private long reportIntervalMillis;

    public StatisticsPlugin(final JSONObject jPlug,
                            final Uri baseUri)
            throws JSONException
    {
        super (jPlug, baseUri);
    }

    @Override
    public void setParams(final String params)
    {
        super.setParams(params);
        // Defaults are restored on every call, so a key missing from a later params string reverts
        // to its default instead of keeping an earlier value.
        sendingEnabled = true;
        eventCountLimit = 100;
        // One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before it is
        // widened to long.
        reportIntervalMillis = 24 * 60 * 60 * 1000;

        if (!TextUtils.isEmpty(params))
        {
            try
            {
                final JSONObject jParam = new JSONObject(params);

                if (jParam.has("reports_enabled"))
                {
                    // Any non-zero number enables reporting and 0 disables it; a non-numeric value
                    // throws, is logged below, and leaves the other two limits at their defaults.
                    sendingEnabled = jParam.getInt("reports_enabled") != 0;
                }

                // optInt and optLong fall back to the defaults when a key is absent or cannot be
                // converted to a number.
                eventCountLimit = jParam.optInt("max_event_count_before_report", 100);
                reportIntervalMillis = jParam.optLong("max_event_age_before_report", 24 * 60 * 60 * 1000L);
            }
            catch (Exception ex)
            {
                // Values already assigned before the failure stay; invalid JSON leaves all three
                // at their defaults.
                Logger2.error("Plugin " + getName() + " could not parse parameters: " + params, ex);
            }
        }
    }

    @Override
    public boolean mergeFrom(final PluginInfo pluginInfo)
    {
        final boolean changed = super.mergeFrom(pluginInfo);

        // Settings are pushed to the queue only when the merge changed something.
        if (changed)
        {
            applySettings();
        }

        return changed;
    }

    /**
     * This plug-in has no fragment.
     *
     * @return <code>null</code>.
     */
    @Override
    public BasePluginFragment createFragment()
    {
        return null;
    }

    @Override
    public void onEnabled()
    {
        super.onEnabled();

        applySettings();
    }

    @Override
    public void onDisabled()
    {
        // Only sending is switched off; the event count and interval stay as last applied.
        final StatisticsDatabase taskQueue = getApp().getTaskQueue();

        taskQueue.setSendingEnabled(false);
    }

    /**
     * This method always returns <code>false</code>.
     *
     * @return <code>false</code>.
     */
    @Override
    public boolean isExternal()
    {
        return false;
    }

    /**
     * This method always returns <code>false</code>.
     *
     * @return <code>false</code>.
     */
    @Override
    public boolean isRemovable()
    {
        return false;
    }

    /**
     * This method always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean isUserRequestable()
    {
        return false;
    }

    /**
     * This method always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean hasSettings()
    {
        return false;
    }

    /**
     * Applies the current settings to the statistics task queue.
     */
    private void applySettings()
    {
        // Sets all three values every time, taken from the latest setParams call.
        final StatisticsDatabase taskQueue = getApp().getTaskQueue();

        taskQueue.setSendingEnabled(sendingEnabled);
        taskQueue.setEventCountLimit(eventCountLimit);
        taskQueue.setReportIntervalMillis(reportIntervalMillis);
    }

    /**
     * @return This plug-in's application class.
     */
    private static MfrApplication getApp()
    {
        return MfrApplication.getInstance();
    }
}
