package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/** The "Contacts" plugin: the contacts of the plugin's category, as the stand-in serves them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPluginTest
{
    @Test
    public void listShowsTheServedContactsOfTheCategory() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        AppRun.open("contacts", null);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("Erik Lund")));
        List<String> texts = AppRun.texts(root);
        for (String shown : new String[] {"Anna Berg", "Customer service", "+4681000002", "anna.berg@lanrador.example", "Electrician"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
    }

    @Test
    public void categoryWithoutContactsShowsTheEmptyText() throws Exception
    {
        View root = AppRun.start().getWindow().getDecorView();
        Bundle args = new Bundle();
        args.putString("category_name", "tips");
        AppRun.open("contacts", args);
        TextView empty = root.findViewById(ResourceIdsPrimary.emptyText);
        assertTrue(AppRun.waitFor(() -> "No contacts".equals(empty.getText().toString())));
        assertFalse(AppRun.texts(root).contains("Anna Berg"));
    }
}
