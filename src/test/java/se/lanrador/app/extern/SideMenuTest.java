package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginManager;
import se.evrivik.lib.mapfragment.R;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * The side menu of the home screen (menu button of the home header): it lists the plugins that are
 * in the menu, and is built anew from each plugin list the PluginManager posts.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest
{
    @Test
    public void sideMenuListsTheMenuPluginsAndFollowsEachPluginList() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        View menu = openMenu(root);
        assertFalse("plugins not in the menu left out", AppRun.texts(menu).contains("Configuration"));

        MfrApplication app = MfrApplication.getInstance();
        List<PluginInfo> list = new ArrayList<>();
        list.add(app.getServerManager().findByUriOrId("about"));
        list.add(app.getServerManager().findByUriOrId("config"));
        app.getServerManager().getListeners().notifyListeners(new PluginManager.PluginList(list));
        AppRun.waitFor(() -> !AppRun.texts(menu).contains("Opening hours"));
        assertEquals("rebuilt from the new list", List.of(main.getString(R.string.mfr__launch_menu_header), "About"),
                AppRun.texts(menu));
    }

    /** The open menu lies on the screen from its left edge, where a tap on an item opens its plugin. */
    @Test
    public void openMenuIsOnScreenWhereATapOpensAnItem() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        ViewGroup menu = openMenu(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the slide-in
        Rect shown = new Rect();
        assertTrue("menu list on screen", menu.getGlobalVisibleRect(shown));
        assertEquals(0, shown.left);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.mfr__launch_menu_width), shown.width());

        View item = null;
        for (int i = 0; i < menu.getChildCount(); i++)
            if (AppRun.texts(menu.getChildAt(i)).contains("Opening hours"))
                item = menu.getChildAt(i);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, at[1] + item.getHeight() / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, at[1] + item.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the tap and the menu closing
        assertTrue("Opening hours opened: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Monday - Friday") && !menu.isShown()));
    }

    /** Opens the side menu with the home header's menu button and waits until it lists the menu plugins. */
    private static ViewGroup openMenu(View root)
    {
        root.findViewById(ResourceIdsPrimary.menuButton).performClick();
        ViewGroup menu = root.findViewById(R.id.mfr__launch_menu_list);
        assertTrue("menu shown: " + AppRun.texts(menu),
                AppRun.waitFor(() -> menu.isShown() && AppRun.texts(menu).contains("Opening hours")));
        return menu;
    }
}
