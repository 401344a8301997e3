/*
 * Static integer table of drawable resource ids used by this package. Most fields copy entries
 * from the generated R.drawable class, while the resIdA/resIdB and resIdLower* fields hold literal
 * integers. The fields are public and not final, so any code can reassign them at runtime and
 * later readers see the new value. PluginMenuFragment passes resIdLowerL, resIdLowerS and
 * resIdLowerR to its ImageRequest.ImageTarget instances.
 */
package se.evrivik.lib.mapfragment;

/**
 * Declared abstract and has no constructor or methods, so it serves only as a holder for the
 * static fields below.
 */
public abstract class DrawableIds {
    public static int goToListIcon = R.drawable.go_to_list_icon;
    public static int cardWarning = R.drawable.card_warning;
    public static int widget_background_flat_vertical = R.drawable.widget_background_flat_vertical;
    public static int widget_background_flat_horizontal = R.drawable.widget_background_flat_horizontal;
    public static int widget_background = R.drawable.widget_background;
    public static int tab_bar_icon_loading = R.drawable.tab_bar_icon_loading;
    public static int tab_bar_icon_error = R.drawable.tab_bar_icon_error;
    public static int tabIconError = R.drawable.tab_icon_error;
    public static int tabIconEmpty = R.drawable.tab_icon_empty;
    public static int ic_info = R.drawable.ic_info;
    public static int ic_indicator = R.drawable.ic_indicator;
    public static int favoritePlaceholder = R.drawable.favorite_placeholder;
    public static int favoriteEmpty = R.drawable.favorite_empty;
    public static int discardEmpty = R.drawable.discard_empty;
    public static int defaultDot = R.drawable.default_dot;

    /**
     * Literal ids: these do not follow R.drawable, so they stay correct only while they equal the
     * ids assigned to the same build's resources.
     */
    public static int resIdA = 2131231048;
    public static int resIdB = 2131231049;

    /**
     * Of this group, resIdLowerL, resIdLowerS and resIdLowerR are passed to
     * ImageRequest.ImageTarget in PluginMenuFragment.onCreate.
     */
    public static int resIdLowerA = 2131230925;
    public static int resIdLowerB = 2131230933;
    public static int resIdLowerC = 2131230963;
    public static int resIdLowerD = 2131230974;
    public static int resIdLowerE = 2131230975;
    public static int resIdLowerF = 2131230978;
    public static int resIdLowerG = 2131230979;
    public static int resIdLowerH = 2131230982;
    public static int resIdLowerI = 2131230983;
    public static int resIdLowerJ = 2131230985;
    public static int resIdLowerK = 2131230987;
    public static int resIdLowerL = 2131230988;
    public static int resIdLowerM = 2131230996;
    public static int resIdLowerN = 2131230997;
    public static int resIdLowerO = 2131231004;
    public static int resIdLowerP = 2131231005;
    public static int resIdLowerQ = 2131231008;
    public static int resIdLowerR = 2131231011;
    public static int resIdLowerS = 2131231014;
    public static int resIdLowerT = 2131231019;
    public static int resIdLowerU = 2131231023;
    public static int resIdLowerV = 2131231024;
    public static int resIdLowerW = 2131231025;
    public static int resIdLowerX = 2131231037;
    public static int resIdLowerY = 2131231038;
    public static int resIdLowerZ = 2131231047;
    public static int backIcon = R.drawable.back_icon;
    public static int homeIcon = R.drawable.home_icon;
    public static int avatarPlaceholder = R.drawable.auth_avatar_placeholder;
    public static int icEmail = R.drawable.auth_ic_email;
    public static int icPhone = R.drawable.auth_ic_phone;
}
