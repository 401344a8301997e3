package util;

/**
 * A test on the items of a list, under the name the plugin menus give it ({@link #accept});
 * {@link utils.Predicate#apply} filters a list with it.
 */
public abstract class Predicate extends utils.Predicate {

    /**
     * @return True if the item is kept.
     */
    public abstract boolean accept(Object object);

    @Override
    public boolean test(Object object) {
        return accept(object);
    }
}
