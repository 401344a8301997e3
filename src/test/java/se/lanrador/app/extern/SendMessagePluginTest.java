package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.android.gms.maps.model.LatLng;

import se.evrivik.lib.mapfragment.SendMessageAttachmentCell;

/**
 * The "Message" plugin: a title and message, then the contact page (feedback by e-mail, contact
 * fields and the plugin's mandatory custom field), posted as multipart to the params' post.url.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessagePluginTest
{
    @Test
    public void messageReachesTheServerWithTheTypedFields() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        int before = posts().length();
        writeMessageAndContinue(root, "Outage", "No power since noon");

        String question = main.getString(se.evrivik.lib.mapfragment.R.string.feedbackHint);
        assertEquals(AppRun.texts(root).toString(), 1, Collections.frequency(AppRun.texts(root), question));
        List<EditText> fields = edits(root);  // name, e-mail, phone, address, zip code, city, customer number
        fields.get(0).setText("Anna Berg");
        fields.get(1).setText("anna@example.com");
        fields.get(6).setText("C-1234");
        assertTrue(clickText(root, "Send"));

        assertTrue("posted", AppRun.waitFor(() -> posts().length() > before));
        JSONObject posted = posts().getJSONObject(posts().length() - 1).getJSONObject("fields");
        assertEquals("Outage", posted.getString("title"));
        assertEquals("No power since noon", posted.getString("msg"));
        assertEquals("EMAIL", posted.getString("feedback_type").toUpperCase());
        assertEquals("Anna Berg", posted.getString("name"));
        assertEquals("anna@example.com", posted.getString("email"));
        assertEquals("C-1234", posted.getString("custom_field_customer_no"));
        assertEquals("app", posted.getString("source"));
        assertTrue("confirmation", AppRun.waitFor(() -> dialogText().contains("Sent")));
    }

    @Test
    public void emptyFormAndEmptyRequiredFieldAreNotSent() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        int before = posts().length();
        AppRun.open("send-message", null);
        assertTrue(clickText(root, "Continue"));
        AppRun.waitFor(() -> false);
        assertTrue(dialogText(), dialogText().contains("Write a title and a message first."));

        writeMessageAndContinue(root, "Outage", "No power since noon");
        edits(root).get(1).setText("anna@example.com");
        assertTrue(clickText(root, "Send"));
        AppRun.waitFor(() -> false);
        assertTrue(dialogText(), dialogText().contains("Customer number must be filled in"));
        assertTrue("still on the contact page", AppRun.texts(root).contains("Customer number"));
        assertEquals(before, posts().length());
    }

    @Test
    public void thePickedPlaceIsSentAfterTheContactPage() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        int before = posts().length();
        AppRun.open("send-message", null);
        MapScreensTest.pickOnMap(main, new LatLng(59.3326, 18.0649));
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("59.33260, 18.06490")));

        sendFromTheContactPage(root);

        assertTrue("posted", AppRun.waitFor(() -> posts().length() > before));
        JSONObject posted = posts().getJSONObject(posts().length() - 1).getJSONObject("fields");
        assertEquals("59.33260, 18.06490", posted.getString("loc"));
        assertEquals("59.33260", posted.getString("lat"));
        assertEquals("18.06490", posted.getString("long"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsPostedWithTheMessage() throws Exception
    {
        Main main = AppRun.start();
        // the device has a camera and mounted storage, and the user lets the app use the camera
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        View root = main.getWindow().getDecorView();
        int before = posts().length();
        AppRun.open("send-message", null);
        // the notification permission asked at the start stays unanswered
        while (shadowOf(main).getNextStartedActivityForResult() != null)
            ;
        main.findViewById(se.evrivik.lib.mapfragment.R.id.camera_button).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        // the camera app writes its picture where it is told to and answers OK
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = main.getContentResolver().openOutputStream(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        SendMessageAttachmentCell cell = main.findViewById(se.evrivik.lib.mapfragment.R.id.attachment_1);
        assertTrue("attached", AppRun.waitFor(cell::hasImage));

        sendFromTheContactPage(root);

        assertTrue("posted", AppRun.waitFor(() -> posts().length() > before));
        JSONObject image = posts().getJSONObject(posts().length() - 1).getJSONObject("files").getJSONObject("image1");
        assertEquals(image.toString(), "image/jpeg", image.getString("content_type"));
        assertTrue(image.toString(), image.getString("filename").endsWith(".jpg") && image.getInt("size") > 0);
    }

    /** Writes a message, continues to the contact page, fills in what it requires and sends. */
    private static void sendFromTheContactPage(View root)
    {
        writeMessageAndContinue(root, "Outage", "No power since noon");
        List<EditText> fields = edits(root);
        fields.get(1).setText("anna@example.com");
        fields.get(6).setText("C-1234");
        assertTrue(clickText(root, "Send"));
    }

    private static void writeMessageAndContinue(View root, String title, String message)
    {
        if (!AppRun.texts(root).contains("Continue"))
            AppRun.open("send-message", null);
        List<EditText> edits = edits(root);
        edits.get(0).setText(title);
        edits.get(1).setText(message);
        assertTrue(clickText(root, "Continue"));
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("Customer number")));
    }

    /** What the backend stand-in kept of the posts to the message URL. */
    private static JSONArray posts()
    {
        try (InputStream in = new URL("http://127.0.0.1:8089/app/message.php").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The title and message of the dialog shown last. */
    private static String dialogText()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return "";
        return String.join(" / ", AppRun.texts(dialog.getWindow().getDecorView()));
    }

    static boolean clickText(View v, String text)
    {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return v.performClick() || true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    static List<EditText> edits(View v)
    {
        List<EditText> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<EditText> out)
    {
        if (v instanceof EditText && v.isShown())
            out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
