/*
 * Compares map entries by their Integer values in ascending order, so value 2 sorts before 5. Keys
 * are ignored, and a null value makes compare throw when it is unboxed.
 */
package app.vision.support;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their integer values, smallest first
 */
public final class EntryValueComparator
        implements Comparator<Map.Entry<?, Integer>>
{
    /**
     * Shared instance
     */
    public static final EntryValueComparator INSTANCE =
            new EntryValueComparator( );

    private EntryValueComparator( )
    {
    }

    @Override
    public int compare(Map.Entry<?, Integer> o1,
                       Map.Entry<?, Integer> o2)
    {
        return Integer.compare(o1.getValue(), o2.getValue());
    }
}
