package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
