package se.evrivik.lib.mapfragment;

/** Resource ids (drawable) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class Drawables {
    public static int iconPlaceholder = R.drawable.icon_placeholder;
    public static int iconFallback = R.drawable.icon_fallback;
    public static int iconBackgroundFallback = R.drawable.icon_background_fallback;
}
