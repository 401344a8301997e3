/*
 * Plugin entry that reads its region and default alarm value from a JSON parameter string, lazily
 * builds one SpotSettings cache from them, and creates the price and settings fragments. While
 * active, it forwards cache changes to the app event bus. It also answers bus events by writing
 * the current region and alarm thresholds into a ParamWriter. onActivate and onDeactivate add and
 * remove the same two listeners.
 */
package se.evrivik.lib.spot;

import spotdata.SpotStrings;

import util.Filters;
import logging.Logger2;
import params.ParamWriter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

public class SpotPlugin extends InternalPlugin
{
    private String region;
    private int alarmDefaultMaxValue;

    private SpotSettings cache;

    public SpotPlugin(final JSONObject jsn, final Uri uri) throws JSONException
    {
        super(jsn, uri);
    }

    @Override
    public void setParams(final String params)
    {
        super.setParams(params);

        // Both values are reset first, so keys absent from new params fall back to defaults; if
        // parsing fails partway, values read before the failure are kept.
        region = null;
        alarmDefaultMaxValue = 0;

        if (!TextUtils.isEmpty(params))
        {
            try {
                final JSONObject json = new JSONObject(params);

                if (json.has("region"))
                {
                    region = json.getString("region");
                }

                if (json.has("alarms_default_max_value"))
                {
                    alarmDefaultMaxValue = json.getInt("alarms_default_max_value");
                }
            }
            catch (final Exception e) {
                Logger2.warn("Plugin " + getId() + " could not parse parameters: " + params, e);
            }
        }
    }

    /**
     * Falls back to the default_region string when the params gave no region.
     */
    public String getRegion(final Context context)
    {
        return region != null
            ? region
            : context.getString(SpotStrings.default_region);
    }

    @Override
    public SpotFragment createFragment()
    {
        return new SpotFragment();
    }

    @Override
    public SpotFragment2 createSettingsFragment()
    {
        return new SpotFragment2();
    }

    public SpotSettings getCache()
    {
        // Built once on first use. The region and alarm default are captured at that point, and
        // later setParams calls do not rebuild the cache.
        if (cache == null) {
            final MfrApplication   context = MfrApplication.getInstance();
            final String region            = getRegion(context);
            cache                          = SpotSettings.obtain(region, alarmDefaultMaxValue);
            cache.loadAll(context);
        }
        return cache;
    }

    @Override
    public boolean hasSettings()
    {
        return true;
    }

    private final SpotSettings.SettingsListener cacheListener =
        new SpotSettings.SettingsListener()
    {
        @Override
        public void onSettingsChanged(final SpotSettings settings)
        {
            // Any settings change is reported as a general change on the app event bus.
            MfrApplication.getInstance().getEventBus().notifyChanged();
        }
    };

    @Override
    public void onActivate()
    {
        final MfrApplication context = MfrApplication.getInstance();

        getCache().addListener(cacheListener);

        context
            .getEventBus()
            .subscribe(paramsListener);
    }

    @Override
    public void onDeactivate()
    {
        final MfrApplication context = MfrApplication.getInstance();

        getCache().removeListener(cacheListener);

        context
            .getEventBus()
            .unsubscribe(paramsListener);
    }

    private final Filters.BusSubscriber paramsListener =
        new Filters.BusSubscriber()
    {
        // Writes the current settings as strings, with the thresholds as decimal integers; the
        // false returned here is what onEvent passes back to the bus.
        public boolean writeParams(final ParamWriter message)
        {
            final SpotSettings settings = getCache();

            message.put("spotprice_savemode", "replace");
            message.put("spotprice_plugin_id", SpotPlugin.this.getId());
            int avg = settings.dayAvgPriceAlarm.getValue();
            int max = settings.dayMaxPriceAlarm.getValue();

            message.put("spotprice_region", settings.region.getValue());
            message.put("spotprice_day_avg_above", Integer.toString(avg));
            message.put("spotprice_day_max_above", Integer.toString(max));
            return false;
        }

        @Override
        public boolean onEvent(final Object message)
        {
            // Assumes every event delivered to this subscriber is a ParamWriter; anything else
            // fails the cast.
            return writeParams((ParamWriter)message);
        }
    };
}
