/*
 * Stand-in for the chart library's collection listener (the library is served by no registry).
 */
package app.collection;

public interface CollectionChangeListener
{
    void onCollectionChanged(ObservableCollection sender, CollectionChangedEvent changes);
}
