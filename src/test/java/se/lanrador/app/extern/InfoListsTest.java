package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Categories, category contents and opening hours listed from the backend stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class InfoListsTest
{
    private static View show(Main main, String plugin, String expected)
    {
        AppRun.open(plugin, null);
        View root = main.getWindow().getDecorView();
        assertTrue(plugin + ": " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains(expected)));
        return root;
    }

    /** Taps the row of the list that shows the text, as a finger does. */
    private static void tapRow(View root, String text)
    {
        ListView list = AppRun.find(root, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
    }

    private static TextView findText(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void categoriesWalkTheServedTreeAndALeafOpensItsContents() throws Exception
    {
        Main main = AppRun.start();
        View root = show(main, "categories", "Offices");
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Opening hours", "Contacts", "Energy saving tips")));

        tapRow(root, "Offices");
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Service points")));
        assertFalse(AppRun.texts(root).contains("Energy saving tips"));

        // a leaf fills the launch uri with its name: the contents of that category are shown
        tapRow(root, "Service points");
        assertTrue(AppRun.texts(root).toString(), AppRun.waitFor(() -> AppRun.texts(root).contains("Fault reports")));
        assertFalse(AppRun.texts(root).contains("Customer service"));
        // and its locations, by label and address
        assertTrue(AppRun.texts(root).toString(), AppRun.texts(root).containsAll(List.of("Service point north", "Norrgatan 5, Uppsala")));
    }

    @Test
    public void categoryContentsListTheItemsOfTheCategory() throws Exception
    {
        Main main = AppRun.start();
        View root = show(main, "category-contents", "Customer service");
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("About us", "Spot price")));
        assertFalse(texts.toString(), texts.contains("Fault reports") || texts.contains("Save energy"));
    }

    @Test
    public void businessHoursListTheCategorysOpeningHours() throws Exception
    {
        Main main = AppRun.start();
        View root = show(main, "business-hours", "December 23");
        List<String> texts = AppRun.texts(root);
        // whole hours shown bare, others as HH:mm; closed days wrapped in the closed text
        assertTrue(texts.toString(), texts.containsAll(List.of("Monday - Friday", "8–17", "Saturday", "10–14",
                "Sunday", "Christmas Eve", "08:00–19:30")));
        assertEquals(texts.toString(), 2, texts.stream().filter(t -> t.startsWith("Closed")).count());
        // only the hours of the plugin's category
        assertFalse(texts.toString(), texts.contains("9–16"));
        // temporary hours in their own colour
        int normal = findText(root, "8–17").getCurrentTextColor();
        int temporary = findText(root, "08:00–19:30").getCurrentTextColor();
        assertTrue(normal != temporary);
    }
}
