/*
 * Stand-in for the chart library's collection helpers (the library is served by no registry).
 * Written from the callers in the chart code.
 */
package app.util;

import java.util.Collection;
import java.util.List;

import util.callbacks.Predicate;

public final class CollectionUtils
{
    public static <T> void add(Collection<T> collection, T item)
    {
        collection.add(item);
    }

    /** Adds the item when it is not null. */
    public static <T> void addItem(Collection<T> collection, T item)
    {
        if (item != null)
            collection.add(item);
    }

    /** Adds the item unless the collection already holds it. */
    public static <T> boolean addUnique(Collection<T> collection, T item)
    {
        if (collection.contains(item))
            return false;
        return collection.add(item);
    }

    public static boolean allMatch(Iterable<?> items, Predicate predicate)
    {
        for (Object item : items)
        {
            if (!predicate.test(item))
                return false;
        }
        return true;
    }

    public static <T> T firstMatch(List<T> items, Predicate predicate)
    {
        for (T item : items)
        {
            if (predicate.test(item))
                return item;
        }
        return null;
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }
}
