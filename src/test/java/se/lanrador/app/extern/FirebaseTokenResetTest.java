package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import se.evrivik.lib.mapfragment.FcmPushService;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The FCM token reset of the debug screen through the real Firebase library: FirebaseApp starts as
 * Android starts it, from the manifest's FirebaseInitProvider and the options in push_firebase.xml;
 * the options name no real project, so the library stops before Google's servers and the screen's
 * own failure path runs (error logged, the stored token kept).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenResetTest
{
    private static final String FAILED = "Error deleting FCM token to trigger renewal!";

    @Test
    public void tokenResetFromTheDebugScreenEndsInTheCodesFailurePath() throws Exception
    {
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        Main main = AppRun.start();
        String stored = FcmPushService.getRegistrationId(main);
        AppRun.open("debug", null);
        View root = main.getWindow().getDecorView();
        TextView installId = root.findViewById(ResourceIdsPrimary.installIdText);
        root.findViewById(ResourceIdsPrimary.fcmResetButton).performClick();

        assertTrue("failure logged", AppRun.waitFor(() -> failure() != null));
        assertTrue("through Firebase: " + failure(), failure().contains("com.google.firebase.messaging.FirebaseMessaging.blockingGetToken"));
        AppRun.waitFor(() -> !"-".contentEquals(installId.getText()));
        assertEquals(stored == null ? "" : stored, installId.getText().toString());
    }

    private static String failure()
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanraDorMfr"))
            if (item.msg.startsWith(FAILED))
                return item.msg;
        return null;
    }
}
