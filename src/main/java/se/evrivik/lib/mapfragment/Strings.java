package se.evrivik.lib.mapfragment;

/** Resource ids (string) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class Strings {
    public static int loading = R.string.loading;
    public static int itemDescription = R.string.itemDescription;
    public static int emptyList = R.string.emptyList;
}
