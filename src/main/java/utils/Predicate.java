package utils;

import java.util.Iterator;
import java.util.List;

/**
 * A test on items, used to filter lists in place.
 */
public abstract class Predicate {

    /**
     * @return True if the item is to be kept.
     */
    public abstract boolean test(Object t);

    /**
     * Removes the items of the list that do not pass the test.
     */
    public void filter(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!test(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Applies the test to the list: the items that do not pass it are removed.
     */
    public void apply(List list) {
        filter(list);
    }
}
