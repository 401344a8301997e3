package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.AboutFragment;
import se.evrivik.lib.mapfragment.NewsDetailsFragment;
import se.evrivik.lib.mapfragment.NewsFragment;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mfr.widget.WidgetTabBar;
import se.evrivik.lib.spot.SpotFragment;

/**
 * The widget plugins (layout, carousel, tabs): each cell hosts the screen of the plugin its params
 * name, here the News plugin with the stand-in's RSS feed among them; the News plugin's item opens
 * its link.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPluginsTest
{
    @Test
    public void layoutHostsNewsAndSpotPriceInItsCells() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("widgets", null);
        assertTrue("news in its cell: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Winter prices")));
        assertTrue("cells: " + hosted(main), AppRun.waitFor(() -> has(main, NewsFragment.class) && has(main, SpotFragment.class)));
    }

    @Test
    public void carouselShowsItsPagesInTurn() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("carousel", null);
        assertTrue("first page, news: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Winter prices")));
        root.findViewById(ResourceIdsPrimary.carouselNext).performClick();
        assertTrue("second page, about: " + hosted(main),
                AppRun.waitFor(() -> has(main, AboutFragment.class) && AppRun.texts(root).contains("Local stand-in server")));
    }

    @Test
    public void tabsShowThePluginOfTheTabChosen() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("tabs", null);
        assertTrue("first tab, news: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Winter prices")));
        ViewGroup bar = AppRun.find(root, WidgetTabBar.class);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue("second tab, messages: " + hosted(main),
                AppRun.waitFor(() -> hosted(main).stream().anyMatch(f -> f.getClass().getSimpleName().startsWith("MsgList"))));
    }

    @Test
    public void aNewsItemTappedOpensItsLink() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("news", null);
        ListView list = root.findViewById(ResourceIdsPrimary.newsList);
        assertTrue("news: " + AppRun.texts(root), AppRun.waitFor(() -> list.getChildCount() == 2));
        List<String> shown = AppRun.texts(list);
        assertTrue("newest first: " + shown, shown.indexOf("Winter prices") < shown.indexOf("New service points"));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue("details: " + hosted(main), AppRun.waitFor(() -> has(main, NewsDetailsFragment.class)));
        WebView page = AppRun.find(root, WebView.class);
        assertEquals("http://127.0.0.1:8089/?news=winter-prices", shadowOf(page).getLastLoadedUrl());
    }

    static boolean has(Main main, Class<?> type)
    {
        return hosted(main).stream().anyMatch(f -> type.isInstance(f) && f.isResumed());
    }

    /** The fragments of the activity and all their children. */
    static List<Fragment> hosted(Main main)
    {
        List<Fragment> out = new ArrayList<>();
        collect(main.getSupportFragmentManager(), out);
        return out;
    }

    private static void collect(FragmentManager fm, List<Fragment> out)
    {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            if (f.isAdded())
                collect(f.getChildFragmentManager(), out);
        }
    }
}
