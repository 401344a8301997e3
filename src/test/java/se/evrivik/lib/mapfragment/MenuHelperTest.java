package se.evrivik.lib.mapfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.PluginListPlugin;

/** The favourite state of a plugin in a menu, kept in the prefs under the menu's id. */
@RunWith(RobolectricTestRunner.class)
public class MenuHelperTest
{
    static PluginInfo plugin(String id, boolean favorite, boolean fixed) throws Exception
    {
        return new PluginInfo(new JSONObject().put("id", id).put("favorite", favorite).put("fixed", fixed),
                Uri.parse("http://127.0.0.1:8089/"));
    }

    @Test
    public void favouriteStateDecidesWhatTheMenuShows() throws Exception
    {
        MenuHelper menu = new MenuHelper(new PluginListPlugin(new JSONObject().put("id", "menu"), null));
        PluginInfo favourite = plugin("a", true, false), other = plugin("b", false, false), fixed = plugin("c", false, true);
        // by default as the descriptor says; a fixed plugin is always shown, never a favourite
        assertTrue(menu.isVisible(favourite) && menu.isFavorite(favourite));
        assertTrue(menu.isHidden(other) && !menu.isFavorite(other));
        assertTrue(menu.isVisible(fixed) && !menu.isFavorite(fixed));

        menu.setState(MenuHelper.FavoriteState.Discarded, favourite);
        menu.setState(MenuHelper.FavoriteState.Favorite, other);
        menu.setState(MenuHelper.FavoriteState.Discarded, fixed);
        assertTrue(menu.isHidden(favourite) && !menu.isFavorite(favourite));
        assertTrue(menu.isVisible(other) && menu.isFavorite(other));
        assertTrue(menu.isVisible(fixed));
        PrefsStore prefs = MfrApplication.getInstance().getPrefs();
        assertEquals("Favorite", prefs.getString2("se.evrivik.lib.mfr.menu.FavState.b", null));
        assertEquals(MenuHelper.FavoriteState.Default, MenuHelper.FavoriteState.parse("unknown"));
    }

    @Test
    public void statesKeptUnderTheOldServicesPrefixMoveToTheMenu() throws Exception
    {
        PrefsStore prefs = MfrApplication.getInstance().getPrefs();
        prefs.putString2("se.evrivik.lib.mfr.ServiceFavState.b", "Favorite");
        MenuHelper menu = new MenuHelper(new PluginListPlugin(new JSONObject().put("id", "menu"), null));
        menu.refresh();
        assertTrue(menu.isFavorite(plugin("b", false, false)));
        assertNull(prefs.getString2("se.evrivik.lib.mfr.ServiceFavState.b", null));
        assertFalse(menu.isHidden(plugin("b", false, false)));
    }
}
