package se.lanrador.app.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.PluginBgListFragment;
import se.evrivik.lib.mapfragment.PluginMenuFragment;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ViewIds;

/**
 * The plugin menus other than the list (PluginMenuTest) and the home grid (AppStartTest): the
 * background list and the settings list list the served plugins; the grid's icons are the images
 * served at the descriptors' icon URLs; a tap in the settings list opens that plugin's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMenusTest
{
    @Test
    public void gridShowsTheIconsServedAtTheDescriptorsUrls() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        assertTrue("grid icons loaded from the stand-in", AppRun.waitFor(() -> {
            View row = row(root, "About");
            ImageView icon = row == null ? null : row.findViewById(ViewIds.primary_image);
            return icon != null && icon.getDrawable() instanceof BitmapDrawable;
        }));
    }

    @Test
    public void backgroundListShowsTheServedPlugins() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("plugin-bg-list", null);
        assertTrue("background list: " + AppRun.texts(root), AppRun.waitFor(() ->
                mainFragment(main) instanceof PluginBgListFragment && titles(root).contains("Opening hours")));
        assertTrue(titles(root).containsAll(List.of("About", "Spot price", "News")));
        assertFalse("not in the category's favourites", titles(root).contains("Debug"));
    }

    @Test
    public void settingsListOpensTheSettingsPageOfThePluginTapped() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("plugin-settings-list", null);
        assertTrue("settings list: " + AppRun.texts(root),
                AppRun.waitFor(() -> titles(root).contains("All services")));
        View row = showRow(root, "All services");
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        assertTrue("settings page of the list menu: " + mainFragment(main),
                AppRun.waitFor(() -> mainFragment(main) instanceof PluginMenuFragment));
    }

    /** The item view (a direct child of a list or grid) that shows the text. */
    static View row(View view, String text)
    {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppRun.texts(list.getChildAt(i)).contains(text))
                    return list.getChildAt(i);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Scrolls the menu on the main container to the plugin with the title and answers its row. */
    static View showRow(View root, String title)
    {
        AbsListView list = AppRun.find(root.findViewById(ResourceIdsPrimary.mainContainer), AbsListView.class);
        list.setSelection(titles(root).indexOf(title));
        AppRun.waitFor(() -> row(root, title) != null);
        return row(root, title);
    }

    /** The titles of the plugins the menu on the main container holds, by list position. */
    static List<String> titles(View root)
    {
        List<String> out = new ArrayList<>();
        AbsListView list = AppRun.find(root.findViewById(ResourceIdsPrimary.mainContainer), AbsListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            out.add(item instanceof PluginInfo ? ((PluginInfo) item).getTitle() : "");
        }
        return out;
    }

    static Fragment mainFragment(Main main)
    {
        return main.getSupportFragmentManager().findFragmentById(ResourceIdsPrimary.mainContainer);
    }
}
