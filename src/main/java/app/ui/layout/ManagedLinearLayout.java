/*
 * LinearLayout variant of the managed container. Children go into an ObservableCollection, and a
 * ChildChangeListener turns collection changes into addView and removeView calls posted to the UI
 * thread. Only the XML constructor exists, and it registers that listener.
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
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} which keeps children in {@link ObservableCollection}
 */
public abstract class ManagedLinearLayout extends LinearLayout implements ViewContainer {

    /**
     * Container with added children
     */
    private final ObservableCollection manager = new ObservableCollection();

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     */
    public ManagedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration, children added through the container methods never appear in
        // the layout.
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
        view.setLayoutParams(params);
        // The listener adds each view at its index in the collection, here the end, so children
        // stack in the order their posted addView calls run.
        CollectionUtils.addItem(manager, view);
    }

    @Override
    public final boolean containsPoint(float x, float y) {
        return ViewUtils.containsPoint(this, x, y);
    }

    @Override
    public final void removeChild(View view) {
        // Only the collection changes here; the layout drops the view when the posted removal
        // runs.
        manager.remove(view);
    }

    @Override
    public final boolean translatePoint(PointF pointF, ViewProvider viewProvider) {
        return ViewUtils.toLocalPoint(this, pointF, viewProvider);
    }

    @Override
    public final void clear() {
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
