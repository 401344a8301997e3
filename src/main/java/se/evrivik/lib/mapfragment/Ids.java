package se.evrivik.lib.mapfragment;

/** Resource ids (id) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class Ids {
    public static int list = R.id.list;
    public static int empty = R.id.empty;
}
