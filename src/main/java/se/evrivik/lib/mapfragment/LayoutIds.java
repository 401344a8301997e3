package se.evrivik.lib.mapfragment;

/** Resource ids (layout) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class LayoutIds {
    public static int pickFavoritesItem = R.layout.pick_favorites_item;
    public static int pickFavorites = R.layout.pick_favorites;
    public static int list_row_box_image = R.layout.list_row_box_image;
    public static int fragment_plugin_menu = R.layout.fragment_plugin_menu;
    public static int fragment_send_message = R.layout.fragment_send_message;
    public static int item_custom_field = R.layout.item_custom_field;
    public static int loginFragment = R.layout.auth_login_fragment;
    public static int logoutFragment = R.layout.auth_logout_fragment;
    public static int authGeneratorScreen = R.layout.auth_generator_screen;
    public static int loginStartScreen = R.layout.auth_login_start_screen;
}
