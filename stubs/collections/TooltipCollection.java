/*
 * Stand-in for the chart library's tooltip collection (the library is served by no registry),
 * written from chart/tooltip: the tooltips made by a Transformer, one per item of a source group.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

import util.callbacks.Transformer;

public class TooltipCollection extends ArrayList<Object>
{
    private final Transformer transformer;

    public TooltipCollection(Transformer transformer)
    {
        this.transformer = transformer;
    }

    /** Replaces the tooltips with one made for each item of {@code source} (none when null). */
    public void setSource(List<?> source)
    {
        clear();
        if (source == null)
            return;
        for (Object item : source)
        {
            Object tooltip = transformer.apply(item);
            if (tooltip != null)
                add(tooltip);
        }
    }
}
