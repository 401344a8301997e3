package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages as FCM delivers them: the service the manifest declares for MESSAGING_EVENT is
 * created as Android creates it and handed a RemoteMessage with the data keys the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest
{
    private static FCMIntentService service()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(event, 0);
        assertEquals("services for MESSAGING_EVENT", 1, found.size());
        assertEquals(FCMIntentService.class.getName(), found.get(0).serviceInfo.name);
        return Robolectric.buildService(FCMIntentService.class, event).create().get();
    }

    private static Notification deliver(String... keyValues)
    {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2)
            message.addData(keyValues[i], keyValues[i + 1]);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.cancelAll();
        service().onMessageReceived(message.build());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals("notifications", 1, shown.size());
        return shown.get(0);
    }

    private static Intent launchIntent(Notification notification)
    {
        assertNotNull("content intent", notification.contentIntent);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void defaultNotificationOpensThePluginOfItsGuid() throws Exception
    {
        AppRun.backend();
        Notification shown = deliver("sourceType", "news", "sourceId", "7", "payload", "Open hours changed",
                                     "badge", "3", "pluginGuid", "lanrador-about");
        assertEquals("default_channel", shown.getChannelId());
        assertEquals("Open hours changed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, shown.number);
        Intent intent = launchIntent(shown);
        assertEquals("lanrador", intent.getData().getScheme());
        assertEquals("lanrador-about", intent.getData().getQueryParameter("guid"));

        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        View root = main.getWindow().getDecorView();
        boolean shown2 = AppRun.waitFor(() -> AppRun.texts(root).contains("Local stand-in server"));
        assertTrue("plugin of the guid opened: " + AppRun.texts(root), shown2);
    }

    @Test
    public void messageAndSpotAlertsGoToTheirHandlers()
    {
        Context context = RuntimeEnvironment.getApplication();
        Notification message = deliver("sourceType", "message", "sourceId", "42", "payload", "New message",
                                       "pluginGuid", "lanrador-messages");
        Uri uri = launchIntent(message).getData();
        assertEquals("InternalMessage", uri.getQueryParameter("internal_app_id"));
        assertEquals("42", uri.getQueryParameter("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId"));
        assertEquals(context.getString(se.evrivik.lib.mapfragment.ResourceIds.messagePushTitle),
                     message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Notification spot = deliver("sourceType", "today_max_above", "sourceId", "1", "pluginGuid", "lanrador-spot",
                                    "priceUnit", "öre/kWh", "price", "250");
        uri = launchIntent(spot).getData();
        assertEquals("Spot", uri.getQueryParameter("internal_app_id"));
        assertEquals("today_max_above", uri.getQueryParameter("se.evrivik.lib.spot.sourceType"));
        assertTrue(spot.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("250"));
    }

    @Test
    public void messageWithoutPayloadOrGuidGetsTheDefaultTextAndOpensTheApp()
    {
        Context context = RuntimeEnvironment.getApplication();
        Notification shown = deliver("sourceType", "news", "badge", "many");
        assertEquals(context.getString(se.evrivik.lib.mapfragment.R.string.space_notification_message_default),
                     shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, shown.number);
        Uri uri = launchIntent(shown).getData();
        assertEquals(null, uri.getQueryParameter("guid"));
    }

    /**
     * The code takes sourceType as given: the message and spot handlers test it null-safely and pass,
     * the default handler uses it as the notification's id, so without it the service stops there.
     */
    @Test
    public void messageWithoutSourceTypeStopsInTheDefaultHandlersNotification()
    {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        RemoteMessage message = new RemoteMessage.Builder("1234@fcm.googleapis.com")
            .addData("payload", "No type").addData("pluginGuid", "lanrador-about").build();
        StackTraceElement[] at = null;
        try {
            service().onMessageReceived(message);
        } catch (NullPointerException e) {
            at = e.getStackTrace();
        }
        assertNotNull("stopped", at);
        assertEquals("showNotification", at[0].getMethodName());
        assertEquals(se.evrivik.lib.mapfragment.FcmPushService.DefaultPushHandler.class.getName(), at[1].getClassName());
        assertEquals("onMessageReceived", at[2].getMethodName());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newTokenIsStoredAndRegisteredWithTheBackend() throws Exception
    {
        Main main = AppRun.start();
        String token = "token-" + System.nanoTime();
        service().onNewToken(token);
        String company = main.getString(se.evrivik.lib.mapfragment.ResourceIds.companyName);
        URL list = new URL(AppRun.backend().getBaseUrl() + "device/list?company=" + Uri.encode(company));
        boolean registered = AppRun.waitFor(() -> get(list).contains(token));
        assertTrue("registrations: " + get(list), registered);
        assertEquals(token, se.evrivik.lib.mapfragment.FcmPushService.getRegistrationId(main));
    }

    private static String get(URL url)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }
}
