/*
 * Application class that customises the login start screen and lists the plugin resolvers the app
 * uses. A resolver added first maps the "LoginStartScreen" type id to a plugin whose fragment adds
 * the status bar height to its top padding. The remaining resolvers follow the base class's own
 * primary plugins. Monitoring, required monitoring and sessions are all switched on.
 */
package se.lanrador.app.extern;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.addon.AddonPluginResolver;
import app.common.CommonPluginResolver;
import app.energy.ui.EnergyUsagePluginFactory;
import app.auth.LoginStartScreen;
import app.auth.login.PfuPluginRegistry;
import app.extra.ExtraPluginResolver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.ev_charger.EvChargerPluginLocator;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.LoginStartScreenPlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory;
import se.evrivik.lib.power_usage.PowerUsagePluginTypes;
import spot.app.SpotPluginFactory;

public class LanraDorMfr extends MfrApplication
{
    //************************************************************************************************
    // public classes

    public static class StatusBarPaddingPlugin extends LoginStartScreen
    {
        /**
         * Returns null when the fragment has no activity or the activity has no window, and
         * getStatusBarHeight turns that into 0.
         */
        private View findDecorView()
        {
            Activity activity = getActivity();
            if (activity == null)
                return null;
            Window window = activity.getWindow();
            if (window == null)
                return null;
            return window.getDecorView();
        }

        private int getStatusBarHeight()
        {
            View decor = findDecorView();
            if (decor != null) {
                Rect r = new Rect();
                // The top of the visible display frame is the height the status bar covers at the
                // top of the window.
                decor.getWindowVisibleDisplayFrame(r);
                return r.top;
            }
            return 0;
        }

        private void applyStatusBarPadding(View view)
        {
            if (view == null) return;
            // Adds to the existing top padding instead of replacing it, so a layout with 8 px of
            // top padding and a 60 px status bar ends with 68 px.
            int topPadding = getStatusBarHeight();
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + topPadding,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }

        @Override
        public int getScreenOrientation()
        {
            return 7;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // Padding is applied after the parent has handled the view, once for each created
            // view.
            applyStatusBarPadding(view);
        }
    }

    //************************************************************************************************

    public static class LanraDorLoginStartScreenPlugin extends LoginStartScreenPlugin
    {
        public LanraDorLoginStartScreenPlugin(JSONObject descriptor, Uri baseUri)
            throws JSONException
        {
            super(descriptor, baseUri);
        }

        static PluginFactory.InternalPluginResolver createResolver()
        {
            return new PluginFactory.InternalPluginResolver()
            {
                @Override
                public Class resolveInternal(String typeId)
                {
                    // Only this one type id is resolved. Every other id gives null.
                    return "LoginStartScreen".equals(typeId)
                        ? LanraDorLoginStartScreenPlugin.class
                        : null;
                }
            };
        }

        @Override
        public StatusBarPaddingPlugin createFragment()
        {
            return new StatusBarPaddingPlugin();
        }
    }

    //************************************************************************************************

    @Override
    protected void addPrimaryPlugins(List plugins)
    {
        // Added before the base class's plugins, so it comes first in the list ahead of the
        // resolvers the base class adds.
        plugins.add(LanraDorLoginStartScreenPlugin.createResolver());
        super.addPrimaryPlugins(plugins);
        plugins.add(CommonPluginResolver.getInstance());
        plugins.add(ExtraPluginResolver.getInstance());
        plugins.add(EnergyUsagePluginFactory.getInstance());
        plugins.add(EvChargerPluginLocator.getInstance());
        plugins.add(AddonPluginResolver.getInstance());
        plugins.add(PfuPluginRegistry.getInstance());
        plugins.add(PowerUsagePluginTypes.getInstance());
        plugins.add(SpotPluginFactory.getInstance());
    }

    @Override
    protected void addSecondaryPlugins(List plugins)
    {
        super.addSecondaryPlugins(plugins);
        // PfuPluginRegistry is added to both the primary and the secondary lists.
        plugins.add(PfuPluginRegistry.getInstance());
    }

    @Override
    public boolean isMonitoringEnabled()
    {
        return true;
    }

    @Override
    public boolean isMonitoringRequired()
    {
        return true;
    }

    @Override
    public boolean isSessionEnabled()
    {
        return true;
    }
}
