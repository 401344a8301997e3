/*
 * Stores a favorite state for each plugin item in a preferences store, keyed by this plugin's
 * prefix plus the item id, and derives hidden and favorite answers from it. States are saved by
 * enum name and read back case-insensitively, with Default for anything unrecognised. Fixed items
 * are never hidden and never favorites, and Default items follow the item's own default-favorite
 * flag. refresh moves entries stored under a shared services prefix into this plugin's prefix.
 */
package se.evrivik.lib.mapfragment;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mfr.plugin.PluginMenuPlugin;

/** Persists hidden state and favorite state of plugins. */
public class MenuHelper {
  private final PrefsStore store;

  private final String prefix;

  public MenuHelper(PluginMenuPlugin plugin) {
    // For plugin id "p" and item id "i" the full key becomes "se.evrivik.lib.mfr.p.FavState.i".
    prefix = String.format("se.evrivik.lib.mfr.%s.FavState.", plugin.getPluginId());
    store = MfrApplication.getInstance().getPrefs();
  }

  private FavoriteState loadState(String key) {
    key = makeKey(key);
    final String stateText = store.getString2(key, null);
    // parse maps null or unknown text to Default, so an item with no stored state is treated as
    // Default.
    return FavoriteState.parse(stateText);
  }

  private String makeKey(String itemKey) {
    return prefix + itemKey;
  }

  private void saveState(FavoriteState favState, String itemId) {
    itemId = makeKey(itemId);
    store.putString2(itemId, favState.name());
  }

  public enum FavoriteState {
    Favorite, Discarded, Default;

    /**
     * Case-insensitive: "favorite" gives Favorite, and null or "x" gives Default.
     */
    public static FavoriteState parse(String id) {
      final FavoriteState[] all = values();
      for (FavoriteState s : all) {
        if (s.name().equalsIgnoreCase(id)) {
          return s;
        }
      }
      return Default;
    }
  }

  public FavoriteState getState(PluginInfo p) {
    return loadState(p.getId());
  }

  public boolean isVisible(PluginInfo p) {
    return !isHidden(p);
  }

  public boolean isHidden(PluginInfo p) {
    if (p.isFixed()) {
      return false;
    }
    // Favorite shows the item, Discarded hides it, and Default hides it unless the item is a
    // default favorite.
    switch (getState(p)) {
      case Favorite:
        return false;
      case Discarded:
        return true;
      case Default:
        return !p.isDefaultFavorite();
      default:
        Logger2.debug("Unknown favorite state: " + getState(p));
        return false;
    }
  }

  public boolean isFavorite(PluginInfo p) {
    if (p.isFixed()) {
      return false;
    }
    // Mirrors isHidden: Favorite is true, Discarded is false, and Default follows the item's
    // default-favorite flag.
    switch (getState(p)) {
      case Favorite:
        return true;
      case Discarded:
        return false;
      case Default:
        return p.isDefaultFavorite();
      default:
        Logger2.debug("Unknown favorite state: " + getState(p));
        return false;
    }
  }

  /** Move favorite states stored under the services prefix to this plugin's prefix. */
  public void refresh() {
    try {
      // The prefix query has no trailing dot, so it can return keys that fail this pattern; those
      // are only logged.
      final Pattern pattern = Pattern.compile("^se\\.evrivik\\.lib\\.mfr\\.ServiceFavState\\.(.*)$");
      final Map<String, ?> all = store.getAllWithPrefix("se.evrivik.lib.mfr.ServiceFavState");

      for (Map.Entry<String, ?> entry : all.entrySet()) {
        final String key = entry.getKey();
        final Matcher m = pattern.matcher(key);
        if (m.matches() && entry.getValue() instanceof String) {
          final String id = m.group(1);
          final String favStateName = (String) entry.getValue();
          // For key "se.evrivik.lib.mfr.ServiceFavState.abc" with value "Favorite", Favorite is
          // saved under this plugin's prefix plus "abc".
          saveState(FavoriteState.parse(favStateName), id);
          // The old key is removed only after the value has been written under the new key.
          store.removeKey(key);
          Logger2.debug("ServicesPrefs migration: Migrated '" + key + "' = '" + favStateName + "'");
          continue;
        }
        Logger2.debug("ServicesPrefs migration: Not migrating '" + key + "'");
      }
    } catch (RuntimeException re) {
      // A runtime failure stops the loop, but entries already moved stay moved.
      Logger2.error("Failed migrating services prefs", re);
    }
  }

  public void setState(FavoriteState state, PluginInfo pluginInfo) {
    saveState(state, pluginInfo.getId());
  }
}
