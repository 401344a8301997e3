/*
 * Mirrors an Adapter's items into a plain ViewGroup, rebuilding every child whenever the adapter
 * reports a change and removing them all when it is invalidated. Each child it builds gets this
 * object as its click listener, so a click is mapped back to the child's position in its parent
 * and passed to the optional item click listener.
 */
package app.media;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;

public class AdapterBinder extends DataSetObserver
    implements View.OnClickListener
{
    private final ViewGroup container;
    private final Adapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public AdapterBinder(ViewGroup container, Adapter adapter)
    {
        this.adapter = adapter;
        this.container = container;
        // Registering here makes onChanged run on later adapter notifications; the constructor
        // itself builds no views, so the container stays empty until the first change.
        adapter.registerDataSetObserver(this);
    }

    /**
     * Uses the group and adapter passed in rather than the fields; itemIndex must already be a
     * child index or removeViewAt fails.
     */
    public void refreshItem(int itemIndex, ViewGroup viewGroup, Adapter adapter)
    {
        viewGroup.removeViewAt(itemIndex);
        View itemView = adapter.getView(itemIndex, null, viewGroup);
        itemView.setOnClickListener(this);
        viewGroup.addView(itemView, itemIndex);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onChanged()
    {
        container.removeAllViews();
        int count = adapter.getCount();
        for ( int i = 0; i < count; i++ ) {
            // A null convertView makes the adapter build a fresh view each time, since the old
            // children were just removed.
            View view = adapter.getView(i, null, container);
            view.setOnClickListener(this);
            container.addView(view);
        }
    }

    @Override
    public void onClick(View v)
    {
        if ( itemClickListener == null )
            return;
        ViewParent parent = v.getParent();
        // The position reported is the child's index in its parent at click time; the AdapterView
        // argument is null and the id is -1.
        if ( (parent == null) || !(parent instanceof ViewGroup) )
            return;
        ViewGroup parentGroup = (ViewGroup) parent;
        for ( int i = 0, n = parentGroup.getChildCount(); i < n; ++i ) {
            if ( parentGroup.getChildAt(i) == v ) {
                itemClickListener.onItemClick(null, v, i, -1L);
                return;
            }
        }
    }

    @Override
    public void onInvalidated()
    {
        container.removeAllViews();
    }
}
