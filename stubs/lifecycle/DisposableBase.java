/*
 * Stand-in for the chart library's disposable base (the library is served by no registry).
 * Written from the callers in app/render/*.
 */
package lifecycle;

import android.util.SparseArray;

import java.util.Map;

public abstract class DisposableBase implements Disposable
{
    /** Disposes {@code item} when it is not null. */
    public static void safeDispose(Disposable item)
    {
        if (item != null)
            item.dispose();
    }

    /** Disposes every value of the array and clears it. */
    public static void disposeAll(SparseArray items)
    {
        for (int i = 0, count = items.size(); i < count; i++)
        {
            Object item = items.valueAt(i);
            if (item instanceof Disposable)
                ((Disposable) item).dispose();
        }
        items.clear();
    }

    /** Disposes every value of the map and clears it. */
    public static void disposeValues(Map items)
    {
        for (Object item : items.values())
        {
            if (item instanceof Disposable)
                ((Disposable) item).dispose();
        }
        items.clear();
    }
}
