package se.evrivik.lib.mapfragment;

/** Resource ids (layout) of the header and footer fragments; they point at the generated R. */
public abstract class LayoutsTertiary {
    public static int headerFragment = R.layout.header_fragment;
    public static int homeScreenHeaderFragment = R.layout.home_screen_header_fragment;
    public static int layoutOverrideFragment = R.layout.layout_override_fragment;
}
