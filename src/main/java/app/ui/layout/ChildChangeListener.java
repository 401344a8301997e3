/*
 * Applies ObservableCollection changes to a ViewGroup. Each removed item becomes a removeView and
 * each added item an addView at its collection index, and each call is wrapped in its own Runnable
 * handed to ThreadUtils.runOnUiThread. All removals are handed over before any addition.
 */
package app.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import app.collection.CollectionChangeListener;
import app.collection.CollectionChangedEvent;
import app.collection.ObservableCollection;
import app.util.ThreadUtils;

import java.util.List;

/**
 * Collection listener which adds & removes children
 */
final class ChildChangeListener implements CollectionChangeListener {

    private final ViewGroup container;

    /**
     * Constructor
     * @param container container to add & remove view from
     */
    ChildChangeListener(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onCollectionChanged(ObservableCollection sender, CollectionChangedEvent changes) {
        List<View> oldItems = changes.getOldItems();
        // The items are cast to View, so the collection must hold only views.
        for (int i = 0; i < oldItems.size(); i++) {
            final View view = oldItems.get(i);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each view is captured in a final local variable so that its Runnable acts on
                    // that view and not on a later loop item.
                    container.removeView(view);
                }
            });
        }
        List<View> newItems = changes.getNewItems();
        for (int i = 0; i < newItems.size(); i++) {
            final View view = newItems.get(i);
            final int index = sender.indexOf(view);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view goes in at its index in the collection, taken when the change is
                    // reported, and addView keeps any params set on it earlier.
                    container.addView(view, index);
                }
            });
        }
    }
}
