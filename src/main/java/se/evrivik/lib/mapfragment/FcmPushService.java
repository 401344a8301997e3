/*
 * Turns incoming push data messages into system notifications and queues token registration work
 * when a new push token arrives. Each message's data map is copied into a Bundle and offered to
 * the handlers that the subclass registers, in order, until one accepts it. The default handler
 * builds a launch intent carrying the message fields and a start URI, then calls showNotification.
 * That method keys each notification by the source type's hash, optionally drawing a badge count
 * onto the large icon. New tokens are handed to the task queue on the main thread: the token is
 * saved to shared preferences and registration is queued behind an unregistration step.
 */
package se.evrivik.lib.mapfragment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tasks.Precondition;
import tasks.Task;
import tasks.TaskQueue;
import app.launch.LaunchMode;
import compat.NotificationChannelFactory;
import logging.Logger2;

/**
 * Firebase messaging service that turns incoming data messages into notifications
 * and registers new tokens.
 */
public abstract class FcmPushService extends FirebaseMessagingService
    {
    /**
     * Shared-preferences key under which saveRegistrationId stores the latest token and
     * getRegistrationId reads it back, defaulting to an empty string.
     */
    private static final String KEY_FCM_REGISTRATION_ID   = "FCM_REGISTRATION_ID";
    private static final String KEY_REGISTERED_ON_SERVER  = "FCM_IS_REGISTERED_ON_SERVER";

    /**
     * Does nothing below Android O, where channels do not exist; otherwise it registers the
     * channel under the same id that getDefaultChannelId later assigns to each notification.
     */
    public static void createNotificationChannel( Context context )
        {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            {
            return;
            }
        NotificationManager manager = context.getSystemService( NotificationManager.class );
        if( manager == null )
            return;
        String channelName = context.getString( R.string.space_notification_channel_name_default );
        String channelDescription = context.getString( R.string.space_notification_channel_description_default );
        NotificationChannel channel = NotificationChannelFactory.create(
            getDefaultChannelId( context ),
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription( channelDescription );
        manager.createNotificationChannel( channel );
        }

    /**
     * Returns a copy of the default icon enlarged by the padding, with the icon drawn toward the
     * bottom right and a filled circle carrying the count in the top-left corner.
     */
    private static android.graphics.Bitmap createBadgeIcon( Context context, int badge )
        {
        int iconPaddingLeft = context.getResources().getDimensionPixelSize( R.dimen.space_notification_icon_padding_left );
        int iconPaddingTop = context.getResources().getDimensionPixelSize( R.dimen.space_notification_icon_padding_top );
        android.graphics.Bitmap bmp = loadDefaultIcon( context );
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(
            bmp.getWidth() + iconPaddingLeft,
            bmp.getHeight() + iconPaddingTop,
            bmp.getConfig()
        );

        android.graphics.Canvas canvas = new android.graphics.Canvas( out );
        android.graphics.Paint paint = new android.graphics.Paint( Paint.ANTI_ALIAS_FLAG );
        canvas.drawBitmap( bmp, iconPaddingLeft, iconPaddingTop, paint );

        // Despite its name this is the radius, half the configured diameter, so the circle centred
        // at (r, r) touches the top and left edges.
        int circleSize = context.getResources().getDimensionPixelSize( R.dimen.space_notification_icon_badge_diameter ) / 2;
        paint.setColor( context.getResources().getColor( R.color.space_notification_icon_badge_color ) );
        canvas.drawCircle( circleSize, circleSize, circleSize, paint );

        // Counts above two digits are capped, so 150 is drawn as "99+" while 42 is drawn as "42".
        String badgeText = badge > 99 ? "99+" : Integer.toString( badge );

        paint.setTextSize( context.getResources().getDimensionPixelSize( R.dimen.space_notification_icon_badge_text_size ) );
        paint.setTextAlign( android.graphics.Paint.Align.CENTER );
        android.graphics.Rect bounds = new Rect();
        paint.getTextBounds( badgeText, 0, badgeText.length(), bounds );
        paint.setColor( context.getResources().getColor( R.color.space_notification_icon_badge_text_color ) );
        // With centre alignment the x position is the circle centre, and moving the baseline down
        // by half the measured text height centres the digits vertically.
        canvas.drawText( badgeText, circleSize, circleSize + bounds.height() / 2, paint );
        return out;
        }

    /**
     * Null below Android O tells showNotification to leave the builder's channel id as it is.
     */
    private static @Nullable
    String getDefaultChannelId( Context context )
        {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            return null;

        return "default_channel";
        }

    /**
     * Bitmap drawables hand back their own bitmap; any other drawable is rendered once at its
     * intrinsic size into a new ARGB_8888 bitmap.
     */
    private static Bitmap loadDefaultIcon( Context context )
        {
        Drawable icon = ResourcesCompat.getDrawable( context.getResources(), R.drawable.space_notification_icon, null );
        if( icon instanceof BitmapDrawable )
            {
            return ((BitmapDrawable)icon).getBitmap();
            }
        else
            {
            Bitmap bitmap = Bitmap.createBitmap( icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas( bitmap );
            icon.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
            icon.draw( canvas );
            return bitmap;
            }
        }

    public static String getRegistrationId( Context context )
        {
        return PreferenceManager.getDefaultSharedPreferences( context ).getString( KEY_FCM_REGISTRATION_ID, "" );
        }

    /**
     * Uses commit(), so the flag is written synchronously before the method returns.
     */
    public static void setRegisteredOnServer( Context context, boolean value )
        {
        PreferenceManager.getDefaultSharedPreferences( context )
            .edit()
            .putBoolean( KEY_REGISTERED_ON_SERVER, value )
            .commit();
        }

    /**
     * The source type's hash serves as both the notification id and the PendingIntent request
     * code, so a later message of the same type replaces the earlier notification.
     */
    public static void showNotification( Context context, String sourceType, String title, String message, @Nullable Intent intent, @Nullable Integer badge )
        {
        PendingIntent pending = null;
        if( intent != null )
            {
            pending = PendingIntent.getActivity( context, sourceType.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE );
            }
        NotificationManager manager = context.getSystemService( NotificationManager.class );
        int id = sourceType.hashCode();
        String soundUri = SettingsStore.getInstance().notificationRingtone.getValue();
        // These are default flags, not a priority: 6 asks for vibration plus lights and 4 for
        // lights only.
        int priority = SettingsStore.getInstance().notificationVibrate.getValue() ? 6 : 4;
        // When the message has no badge, the count on the notification already showing for this id
        // is carried over, so the number shown survives a replacement.
        if( badge == null && manager != null )
            {
            for( StatusBarNotification barItem : manager.getActiveNotifications() )
                {
                if( barItem.getId() == id )
                    badge = barItem.getNotification().number;
                }
            }
        // Zero, a negative count or no count at all gives the plain icon, although a zero or
        // negative count is still passed to setNumber below.
        android.graphics.Bitmap icon = badge != null && badge > 0
            ? createBadgeIcon( context, badge )
            : loadDefaultIcon( context );
        String channelId = getDefaultChannelId( context );

        // An empty or unset ringtone setting passes a null sound, so the notification gets no
        // custom sound.
        NotificationCompat.Builder builderCore = new NotificationCompat.Builder( context, context.getString( R.string.space_notification_channel_id_default ) )
                .setTicker( message )
                .setSmallIcon( R.drawable.space_notification_small_icon )
                .setLargeIcon( icon )
                .setContentTitle( title )
                .setContentText( message )
                .setContentIntent( pending )
                .setGroup( context.getString( R.string.space_notification_channel_id_default ) )
                .setStyle( new NotificationCompat.BigTextStyle().bigText( message ) )
                .setAutoCancel( true )
                .setSound( !TextUtils.isEmpty( soundUri ) ? Uri.parse( soundUri ) : null )
                .setDefaults( priority );

        if( badge != null ) builderCore.setNumber( badge );

        // On Android O and later this overrides the channel id given to the builder with the one
        // created by createNotificationChannel.
        if( channelId != null ) builderCore.setChannelId( channelId );

        if( manager != null )
            manager.notify( id, builderCore.build() );
        }

    private void saveRegistrationId( String token )
        {
        PreferenceManager.getDefaultSharedPreferences( this )
            .edit()
            .putString( KEY_FCM_REGISTRATION_ID, token )
            .commit();
        }

    /**
     * The task is built inside a Runnable posted to the main looper, so its constructor, which
     * queues the work, runs on the main thread rather than the calling thread.
     */
    private void dispatchTokenRegistration( String token )
        {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
            {
            @Override public void run()
                {
                new TokenRegistrationTask( token );
                }
            } );
        }

    /**
     * Subclasses fill the list in the order handlers should be tried; it is called from the
     * constructor.
     */
    protected abstract void registerHandlers( List handlers );

    @Override public void onMessageReceived( RemoteMessage message )
        {
        Bundle data = new Bundle();
        for( Map.Entry<String,String> entry : message.getData().entrySet() )
            {
            data.putString( entry.getKey(), entry.getValue() );
            }
        // The first handler to return true stops the loop, so handlers later in the list never see
        // that message.
        for( PushHandler handler : this.handlers )
            {
            if( handler.handle( this, data ) )
                {
                break;
                }
            }
        }

    @Override public void onNewToken( String token )
        {
        super.onNewToken( token );
        Logger2.info( "Received new FCM token" );
        dispatchTokenRegistration( token );
        }

    public interface PushHandler
        {
        boolean handle( Context context, Bundle message );
        }

    /**
     * Field initialisers run before the constructor body, so this list already exists when
     * registerHandlers is called on it.
     */
    private final ArrayList<PushHandler> handlers = new ArrayList<>();

    public FcmPushService()
        {
        super();
        registerHandlers( this.handlers );
        }

    /**
     * Constructing an instance is enough to schedule it, because the constructor adds it to the
     * shared queue.
     */
    private class TokenRegistrationTask extends Task
        {
        private final String          token;
        private final TaskQueue       registry;
        private final Precondition    stepOne;
        private final Precondition    stepTwo;

        /**
         * Saves the token, resets the registration state and only then queues the registration
         * task, so registration follows the saved token.
         */
        @Override protected void execute()
            {
            saveRegistrationId( this.token );
            this.stepOne.reset();
            registry.add( se.evrivik.lib.mapfragment.FcmRegisterTask.getInstance( getApplicationContext() ) );
            }

        private TokenRegistrationTask( String token )
            {
            this.token = token;
            this.stepOne = RegistrationState.getInstance();
            this.stepTwo = UnregistrationState.getInstance();
            // The unregistration state is reset before it becomes this task's precondition, and
            // the unregistration task is queued right after this one.
            this.stepTwo.reset();
            addPreconditions( this.stepTwo );
            this.registry = TaskQueue.getInstance();
            this.registry.add( this );
            this.registry.add( se.evrivik.lib.mapfragment.FcmUnregisterTask.getInstance( getApplicationContext() ) );
            }
        }

    /**
     * Accepts every message, returning true after posting a notification, so any handler placed
     * after it is never reached.
     */
    public static class DefaultPushHandler implements PushHandler
        {
        protected Uri createDataUri( Context context, Bundle data )
            {
            return buildStartUri( context, null, null, getPluginGuids( data ) );
            }

        protected @Nullable Intent createExtraIntent( Context context, Bundle data )
            {
            return null;
            }

        /**
         * Builds "<schema>://start/<millis>" and appends the query in a fixed order: type,
         * internal_app_id, guid, then raw options. For example, no mode or app id, ids ["a","b"]
         * and option "k=v" give "...?guid=a,b&k=v".
         */
        public static Uri buildStartUri( Context context, LaunchMode mode, @Nullable String internalAppId, @Nullable String[] pluginIds, String... options )
            {
            String schema = context.getString( R.string.plugin_schema );
            StringBuilder sb = new StringBuilder( schema );
            sb.append( "://start/" ).append( System.currentTimeMillis() );
            boolean first = true;

            // The flag tracks whether '?' has been written yet, so only the first parameter
            // present starts the query and each later one is joined with '&'.
            if( mode != null )
                {
                first = false;
                sb.append( '?' ).append( "type" ).append( '=' ).append( mode.name() );
                }

            if( internalAppId != null )
                {
                sb.append( first ? '?' : '&' ).append( "internal_app_id" ).append( '=' ).append( internalAppId );
                first = false;
                }

            if( pluginIds != null )
                {
                sb.append( first ? '?' : '&' ).append( "guid" ).append( '=' ).append( TextUtils.join( ",", pluginIds ) );
                first = false;
                }
            for( String option : options )
                {
                sb.append( first ? '?' : '&' ).append( option );
                first = false;
                }
            return Uri.parse( sb.toString() );
            }


        protected String buildTitle( Context context, Bundle data )
            {
            return context.getString( R.string.space_notification_message_title, context.getString( R.string.space_notification_channel_id_default ) );
            }

        protected String buildMessageText( Context context, Bundle data )
            {
            // Uses the payload as the notification text unless it is missing or empty, in which
            // case the default text is used.
            final String payload = data.getString( "payload" );
            if( !TextUtils.isEmpty( payload ) )
                return payload;
            return context.getString( R.string.space_notification_message_default );
            }

        /**
         * Every message field is copied into the extras of the app's launch intent, so the opened
         * activity can read them, and the start URI is set as the intent data.
         */
        @Override public boolean handle( Context context, Bundle data )
            {
            final String sourceType = getSourceType( data );
            final String sourceId = getSourceId( data );
            final String payload = getPayload( data );
            final Integer badge = parseBadge( data );
            final String[] pluginGuids = getPluginGuids( data );
            Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
            String title = buildTitle( context, data );
            String message = buildMessageText( context, data );
            Uri uri = createDataUri( context, data );
            Intent extraIntent = createExtraIntent( context, data );

            intent.putExtra( "sourceType", sourceType );
            intent.putExtra( "sourceId", sourceId );
            intent.putExtra( "payload", payload );
            intent.putExtra( "pluginGuid", pluginGuids );
            if( extraIntent != null )
                {
                // Added only when a subclass supplies one through createExtraIntent; the default
                // returns null.
                intent.putExtra( "se.evrivik.lib.mfr.Main.ExtraPluginIntent", extraIntent );
                }
            intent.setData( uri );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            FcmPushService.showNotification( context, sourceType, title, message, intent, badge );
            return true;
            }

        public static String getSourceType( Bundle data )
            {
            return data.getString( "sourceType" );
            }

        public static String getSourceId( Bundle data )
            {
            return data.getString( "sourceId" );
            }

        public static String getPayload( Bundle data )
            {
            return data.getString( "payload" );
            }

        /**
         * Returns null for a missing or empty value; unparsable text such as "abc" is logged and
         * also gives null.
         */
        public static Integer parseBadge( Bundle data )
            {
            String badgeString = data.getString( "badge" );
            if( !TextUtils.isEmpty( badgeString ) )
                {
                try
                    {
                    return Integer.valueOf( badgeString );
                    }
                catch( NumberFormatException ex )
                    {
                    Logger2.warn( "Unable to parse badge value '" + badgeString + "'" );
                    }
                }
            return null;
            }

        /**
         * Splits a comma-separated list as is, so "a,b" becomes ["a","b"]; a missing or empty
         * value gives null.
         */
        public static String[] getPluginGuids( Bundle data )
            {
            final String guidString = data.getString( "pluginGuid" );
            if( !TextUtils.isEmpty( guidString ) )
                return guidString.split( "," );
            return null;
            }
        }
    }
