package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.MenuHelper;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;

/**
 * The plugin list menu: its settings page (opened with the header's settings button) discards a
 * plugin, which the menu then leaves out; the state is kept in the prefs through MenuHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMenuTest
{
    @Test
    public void discardingInTheSettingsPageHidesThePluginInTheMenu() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        PluginMenuPlugin menu = (PluginMenuPlugin) AppRun.open("plugin-list", null);
        assertTrue("menu lists the plugins: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Opening hours")));

        root.findViewById(ResourceIdsPrimary.settingsButton).performClick();
        assertTrue("settings page: " + AppRun.texts(root),
                AppRun.waitFor(() -> PluginMenusTest.row(root, "Welcome") != null));
        PluginMenusTest.row(root, "Welcome").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PluginInfo welcome = MfrApplication.getInstance().getServerManager().findByUriOrId("login-start");
        assertEquals(MenuHelper.FavoriteState.Discarded, menu.getMenuHelper().getState(welcome));
        assertEquals("Discarded", MfrApplication.getInstance().getPrefs()
                .getString2("se.evrivik.lib.mfr.plugin-list.FavState." + welcome.getId(), null));

        AppRun.open("plugin-list", null);
        AppRun.waitFor(() -> AppRun.texts(root).contains("About"));
        assertFalse("discarded plugin left out: " + AppRun.texts(root),
                AppRun.texts(root).contains("Welcome"));
    }
}
