/*
 * Records usage events such as app start and close, menu open and close, and plugin start and
 * close. Each event is passed to a StatisticsDatabase taken from the application's task queue,
 * together with a plugin id, an event type, a variant, the current screen orientation, a
 * wall-clock timestamp and optional arguments. Each public send method fixes the type and variant
 * strings, packs any extra values into an ArgsBuilder, calls sendEvent and returns its boolean
 * result. The application instance, the tracker and the default display are cached in static
 * fields on first use and shared by all later calls.
 */
package app.statistics;

import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import se.evrivik.lib.mapfragment.MfrApplication;

public abstract class StatsEvents
{
    /**
     * Cached application instance shared by sendEvent and getScreenOrientation; whichever of them
     * runs first fills it.
     */
    private static MfrApplication sdk = null;
    /**
     * Event sink taken from the application's task queue. Once it is set, it is not fetched again.
     */
    private static StatisticsDatabase tracker = null;
    /**
     * Default display cached on the first orientation query and reused for every later event.
     */
    private static Display display = null;

    /**
     * Sends type close_app with no plugin id and no variant, so the session length travels only in
     * the spent_seconds argument.
     */
    public static boolean sendCloseApp(int spentSeconds)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putInt("spent_seconds", spentSeconds);

        return sendEvent(null, "close_app", null,
                argsBuilder
        );
    }

    /**
     * Menu-close events share the type close_menu and differ only in the variant: click_outside,
     * launch_plugin or button.
     */
    public static boolean sendCloseMenuOutside()
    {
        return sendEvent(null, "close_menu", "click_outside",
                null);
    }

    public static boolean sendCloseMenuLaunchPlugin()
    {
        return sendEvent(null, "close_menu", "launch_plugin",
                null);
    }

    public static boolean sendCloseMenuButton()
    {
        return sendEvent(null, "close_menu", "button",
                null);
    }

    /**
     * Same shape as sendCloseApp, but tagged with the plugin id so the spent seconds are
     * attributed to that plugin.
     */
    public static boolean sendClosePlugin(String id, int spentSeconds)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putInt("spent_seconds", spentSeconds);

        return sendEvent(id, "close_plugin", null,
                argsBuilder
        );
    }

    private static boolean sendEvent(
            String pluginId,
            String type,
            String variant,
            StatisticsDatabase.ArgsBuilder args )
    {
        // The tracker, and the application if needed, are looked up only on the first event; later
        // calls skip both lookups.
        if( null == tracker )
        {
            if( null == sdk )
            {
                sdk = MfrApplication.getInstance();
            }
            tracker = sdk.getTaskQueue();
        }

        // Orientation and timestamp are read when the event is sent, not when the measured
        // activity began.
        String screenOrientation = getScreenOrientation();

        long timestamp = System.currentTimeMillis();

        String pluginId2;
        String type2;
        String variant2;

        pluginId2 = pluginId;
        type2     = type;
        variant2  = variant;

        // The result of addEvent is passed straight back to whichever public send method called
        // this.
        return tracker.addEvent(
                pluginId2,
                type2,
                variant2,
                screenOrientation,
                timestamp,
                args
        );
    }

    public static boolean sendOpenMenuButton()
    {
        return sendEvent( null, "open_menu", "button",
                null
        );
    }

    /**
     * Start-app events share the type start_app, and the variant records how the app was launched:
     * unknown, notification, uri, normal or resume.
     */
    public static boolean sendStartAppUnknown()
    {
        return sendEvent( null, "start_app", "unknown",
                null
                );
    }

    /**
     * source_type and source_id are stored exactly as given.
     */
    public static boolean sendStartAppNotification(String sourceType, String sourceId)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putString("source_type", sourceType);
        argsBuilder.putString("source_id", sourceId);

        return sendEvent( null, "start_app", "notification",
                argsBuilder
        );
    }

    /**
     * The URI is stored in its string form, which requires uri to be non-null.
     */
    public static boolean sendStartAppUri(Uri uri)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putString("uri", uri.toString());

        return sendEvent( null, "start_app", "uri",
                argsBuilder
        );
    }

    public static boolean sendStartAppNormal()
    {
        return sendEvent( null, "start_app", "normal",
                null
        );
    }

    public static boolean sendStartAppResume()
    {
        return sendEvent( null, "start_app", "resume",
                null
        );
    }

    /**
     * The varargs are stored as one string array under the key authorizations; a call with no
     * extra arguments stores an empty array.
     */
    public static boolean sendStartPluginAuthorized(String pluginId, String variant, String... authorizations)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putStringArray("authorizations", authorizations);

        return sendEvent( pluginId, "start_plugin", variant,
                argsBuilder
        );
    }

    public static boolean sendStartPlugin(String pluginId, String variant)
    {
        return sendEvent( pluginId, "start_plugin", variant,
                null
        );
    }

    /**
     * Uses the same argument keys as sendStartAppNotification, so notificationSource is stored as
     * source_type and notificationType as source_id.
     */
    public static boolean sendStartPluginNotification(String pluginId, String notificationSource, String notificationType)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putString("source_type", notificationSource);
        argsBuilder.putString("source_id", notificationType);

        return sendEvent( pluginId, "start_plugin", "notification",
                argsBuilder
        );
    }

    public static boolean sendStartPluginUri(String pluginId, String variant, Uri uri)
    {
        StatisticsDatabase.ArgsBuilder argsBuilder = new StatisticsDatabase.ArgsBuilder();

        argsBuilder.putString("uri", uri.toString());

        return sendEvent( pluginId, "start_plugin", variant,
                argsBuilder
                );
    }

    /**
     * Classifies the cached display by comparing width with height: equal sides give square, a
     * smaller width gives portrait, and anything else gives landscape. For example, 1080 by 1920
     * is portrait and 1920 by 1080 is landscape.
     */
    public static String getScreenOrientation()
    {
        if( null == display )
        {
            if( null == sdk )
            {
                sdk = MfrApplication.getInstance();
            }
            // Fetches the WindowManager system service from the application and keeps its default
            // display for later calls.
            display = sdk.getSystemService( WindowManager.class ).getDefaultDisplay();
        }

        int orientation;
        String result;

        // Codes 1, 2 and 3 stand for portrait, landscape and square in the switch below.
        orientation = display.getWidth() == display.getHeight() ? 3 :
                (display.getWidth() < display.getHeight() ? 1 : 2);
        switch( orientation )
        {
            case 1 :
            {
                result = "portrait";
                break;
            }
            case 2 :
            {
                result = "landscape";
                break;
            }
            case 3 :
            {
                result = "square";
                break;
            }
            default :
            {
                result = "undefined";
                break;
            }
        }
        return result;
    }
}
