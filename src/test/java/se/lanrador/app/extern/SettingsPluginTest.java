package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.SettingsStore;

/**
 * The Settings plugin: a contact name typed in is saved when the user leaves the page (back) and
 * shown again, read back from the prefs, when the page is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPluginTest
{
    @Test
    public void contactNameIsSavedOnBackAndReadBack() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("settings", null);
        assertTrue("settings page: " + AppRun.texts(root), AppRun.waitFor(() -> nameInput(root) != null));

        nameInput(root).setText("Ada Lovelace");
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ada Lovelace", MfrApplication.getInstance().getPrefs().getString2("contactName", null));
        SettingsStore.getInstance().contactName.load(MfrApplication.getInstance().getPrefs());
        assertEquals("Ada Lovelace", SettingsStore.getInstance().contactName.getValue());

        AppRun.open("about", null);
        AppRun.open("settings", null);
        assertTrue(AppRun.waitFor(() -> nameInput(root) != null));
        assertEquals("Ada Lovelace", nameInput(root).getText().toString());
    }

    /** The input of the text setting whose hint is "Name". */
    static EditText nameInput(View view)
    {
        if (view.getId() == ResourceIdsPrimary.textSettingHint && view instanceof TextView
                && "Name".contentEquals(((TextView) view).getText()) && view.isShown())
            return ((View) view.getParent()).findViewById(ResourceIdsPrimary.textSettingInput);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = nameInput(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
