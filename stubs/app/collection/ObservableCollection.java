/*
 * Stand-in for the chart library's observable collection (the library is served by no registry),
 * written from app/ui/layout: a list that tells its listeners which items left and joined it.
 */
package app.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObservableCollection<T> extends AbstractList<T>
{
    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<CollectionChangeListener> listeners = new ArrayList<>();

    public void addListener(CollectionChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public T get(int index)
    {
        return items.get(index);
    }

    @Override
    public int size()
    {
        return items.size();
    }

    @Override
    public void add(int index, T item)
    {
        items.add(index, item);
        notifyListeners(null, Collections.singletonList(item));
    }

    @Override
    public T set(int index, T item)
    {
        T old = items.set(index, item);
        notifyListeners(Collections.singletonList(old), Collections.singletonList(item));
        return old;
    }

    @Override
    public T remove(int index)
    {
        T old = items.remove(index);
        notifyListeners(Collections.singletonList(old), null);
        return old;
    }

    @Override
    public void clear()
    {
        if (items.isEmpty())
            return;
        List<T> old = new ArrayList<>(items);
        items.clear();
        notifyListeners(old, null);
    }

    private void notifyListeners(List oldItems, List newItems)
    {
        CollectionChangedEvent event = new CollectionChangedEvent(oldItems, newItems);
        for (CollectionChangeListener listener : new ArrayList<>(listeners))
            listener.onCollectionChanged(this, event);
    }
}
