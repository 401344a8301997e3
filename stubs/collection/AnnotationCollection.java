/*
 * Stand-in for the chart library's annotation collection of a surface (the library is served by
 * no registry), written from the chart fragments: annotations added are shown over the series
 * area, removed ones are taken off it.
 */
package collection;

import java.util.ArrayList;

import com.ixvevio.charting.visuals.annotations.l_2;

public class AnnotationCollection extends ArrayList<l_2>
{
    /** The surface side of the collection. */
    public interface Host
    {
        void onAnnotationAdded(l_2 annotation);

        void onAnnotationRemoved(l_2 annotation);
    }

    private Host host;

    public AnnotationCollection(Host host)
    {
        this.host = host;
    }

    public void setHost(Host host)
    {
        this.host = host;
    }

    @Override
    public boolean add(l_2 annotation)
    {
        boolean added = super.add(annotation);
        if (host != null)
            host.onAnnotationAdded(annotation);
        return added;
    }

    @Override
    public l_2 remove(int index)
    {
        l_2 removed = super.remove(index);
        if (host != null)
            host.onAnnotationRemoved(removed);
        return removed;
    }

    @Override
    public boolean remove(Object annotation)
    {
        boolean removed = super.remove(annotation);
        if (removed && host != null)
            host.onAnnotationRemoved((l_2) annotation);
        return removed;
    }

    @Override
    public void clear()
    {
        l_2[] items = toArray(new l_2[0]);
        super.clear();
        if (host != null)
        {
            for (l_2 annotation : items)
                host.onAnnotationRemoved(annotation);
        }
    }
}
