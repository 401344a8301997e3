package se.evrivik.lib.mapfragment;

/** Resource ids (color) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class ColorIds {
    public static int textColor = R.color.textColor;
    public static int subtextColor = R.color.subtextColor;
    public static int favoriteTextColor = R.color.favoriteTextColor;
    public static int favoriteSubtextColor = R.color.favoriteSubtextColor;
}
