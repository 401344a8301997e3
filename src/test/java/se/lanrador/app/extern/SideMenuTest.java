package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
        root.findViewById(ResourceIdsPrimary.menuButton).performClick();
        View menu = root.findViewById(R.id.mfr__launch_menu_list);
        assertTrue("menu shown: " + AppRun.texts(menu),
                AppRun.waitFor(() -> menu.isShown() && AppRun.texts(menu).contains("Opening hours")));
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
}
