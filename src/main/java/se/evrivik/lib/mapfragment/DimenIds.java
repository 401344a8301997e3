package se.evrivik.lib.mapfragment;

/** Resource ids (dimen) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class DimenIds {
    public static int iconSize = R.dimen.iconSize;
    public static int checkboxMargin = R.dimen.checkboxMargin;
    public static int badgeStroke = R.dimen.badgeStroke;
    public static int badgeRadius = R.dimen.badgeRadius;
    public static int badgePadding = R.dimen.badgePadding;
    public static int badgeOffsetY = R.dimen.badgeOffsetY;
    public static int badgeOffsetX = R.dimen.badgeOffsetX;
    public static int badgeMargin = R.dimen.badgeMargin;
}
