/*
 * Stand-in for the chart library's collection change (the library is served by no registry): the
 * items that left and the items that joined an observable collection.
 */
package app.collection;

import java.util.Collections;
import java.util.List;

public class CollectionChangedEvent
{
    private final List oldItems;
    private final List newItems;

    public CollectionChangedEvent(List oldItems, List newItems)
    {
        this.oldItems = oldItems == null ? Collections.emptyList() : oldItems;
        this.newItems = newItems == null ? Collections.emptyList() : newItems;
    }

    public List getOldItems() { return oldItems; }

    public List getNewItems() { return newItems; }
}
