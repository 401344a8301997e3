package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginGridFragment;

/**
 * Picking favourites: a tap on a plugin hidden from the start menu (the home grid, the active
 * plugin) makes it a favourite; the choice is kept in the prefs and the home grid shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFavoritesTest
{
    @Test
    public void pickedFavouriteIsKeptAndShownInTheHomeMenu() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        assertTrue(!PluginMenusTest.titles(root).contains("Debug"));
        AppRun.open("pick-favorites", null);
        assertTrue("favourites list: " + AppRun.texts(root),
                AppRun.waitFor(() -> PluginMenusTest.titles(root).contains("Debug")));
        View debug = PluginMenusTest.showRow(root, "Debug");
        assertTrue("not yet a favourite", !AppRun.find(debug, CheckBox.class).isChecked());
        debug.performClick();
        assertTrue("checked", AppRun.waitFor(() -> AppRun.find(PluginMenusTest.row(root, "Debug"), CheckBox.class).isChecked()));
        assertEquals("Favorite", MfrApplication.getInstance().getPrefs()
                .getString2("se.evrivik.lib.mfr.home.FavState.debug", null));

        main.onBackPressed();
        assertTrue("home menu shows it: " + PluginMenusTest.titles(root),
                AppRun.waitFor(() -> PluginMenusTest.mainFragment(main) instanceof PluginGridFragment
                        && PluginMenusTest.titles(root).contains("Debug")));
    }
}
