package se.evrivik.lib.mapfragment;

/** Resource ids (color) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class ResourceColors {
    public static int statusBarColor = R.color.statusBarColor;
}
