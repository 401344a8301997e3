/*
 * Grouped-order layout whose children are added and removed through an ObservableCollection rather
 * than directly. A ChildChangeListener registered in each constructor turns collection changes
 * into addView and removeView calls posted to the UI thread. The ViewContainer methods touch only
 * the collection, so the view hierarchy catches up once those posted calls run.
 */
package app.ui.layout;

import app.collection.ObservableCollection;
import app.view.ViewContainer;
import view.ViewProvider;

import app.util.CollectionUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup which keeps children in an {@link ObservableCollection}
 */
public abstract class ManagedViewGroup extends OrderedGroupLayout implements ViewContainer {

    /**
     * Container with added children
     */
    private final ObservableCollection manager = new ObservableCollection();

    /**
     * Constructor
     * @param context context
     */
    @SuppressWarnings("unused")
    public ManagedViewGroup(Context context) {
        super(context);
        // Must run in every constructor; without the listener, views put into the collection never
        // reach the layout.
        setupListener();
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attr set from XML
     */
    @SuppressWarnings("unused")
    public ManagedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListener();
    }

    /**
     * Creates Manager listener which listens for child view group changes
     */
    private void setupListener() {
        manager.addListener(new ChildChangeListener(this));
    }

    @Override
    public final void addChildWithParams(View view, ViewGroup.LayoutParams params) {
        // Params are set before the view enters the collection, and the listener's later addView
        // keeps params the view already has.
        view.setLayoutParams(params);
        CollectionUtils.addItem(manager, view);
    }

    @Override
    public final boolean containsPoint(float x, float y) {
        return ViewUtils.containsPoint(this, x, y);
    }

    @Override
    public final void removeChild(View view) {
        // Removing from the collection is the only step here; the view leaves the layout through
        // the listener's posted removeView.
        manager.remove(view);
    }

    @Override
    public final boolean translatePoint(PointF pointF, ViewProvider viewProvider) {
        return ViewUtils.toLocalPoint(this, pointF, viewProvider);
    }

    @Override
    public final void clear() {
        // Empties the collection, and leaving the layout again goes through the listener.
        manager.clear();
    }

    @Override
    public final View getView() {
        // The container's view is this layout itself.
        return this;
    }

    @Override
    public final void addChild(View view) {
        CollectionUtils.addItem(manager, view);
    }
}
