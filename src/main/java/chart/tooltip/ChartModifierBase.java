/*
 * Base for modifiers that build one tooltip per chart series; as a Transformer it turns a
 * ChartSeries into a tooltip through the series' tooltip provider. A series is applicable only
 * when it is non-null, valid and matches the SeriesSelection filter. Assigning a different series
 * group triggers the abstract refreshTooltips.
 */
package chart.tooltip;

import util.callbacks.Transformer;
import collections.SeriesGroup;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2;
import chart.modifiers.SeriesSelection;
import series.ChartSeries;

public abstract class ChartModifierBase extends SurfaceModifierBase implements Transformer
{
    private SeriesGroup seriesGroup;
    private SeriesSelection seriesFilter;
    private boolean enabled;

    //region Construction and Disposal

    protected ChartModifierBase(Class seriesType)
    {
        super(seriesType);
        // New instances consider only visible series until the filter is changed.
        seriesFilter = SeriesSelection.AllVisibleSeries;
    }

    protected abstract void refreshTooltips();

    //endregion

    //region Accessors

    public final SeriesSelection getSeriesFilter()
    {
        return seriesFilter;
    }

    /**
     * Changing the filter does not call refreshTooltips; only setSeriesGroup does.
     */
    public final void setSeriesFilter(SeriesSelection value)
    {
        seriesFilter = value;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean value)
    {
        enabled = value;
    }

    /**
     * The null check comes first, so matchesFilter and isValid never receive null.
     */
    protected boolean isApplicable(ChartSeries series)
    {
        return (series != null && matchesFilter(series) && series.isValid());
    }

    public final SeriesGroup getSeriesGroup()
    {
        return seriesGroup;
    }

    public final void setSeriesGroup(SeriesGroup value)
    {
        if (seriesGroup != value)
        {
            seriesGroup = value;
            refreshTooltips();
        }
    }

    /**
     * Visibility is checked only for AllVisibleSeries, so with SelectedSeries a hidden but
     * selected series still matches. A null filter, or any value not listed, matches nothing.
     */
    private boolean matchesFilter(ChartSeries series)
    {
        SeriesSelection filter = getSeriesFilter();

        return (filter == SeriesSelection.AllSeries
                || (series.isVisible() && filter == SeriesSelection.AllVisibleSeries)
                || (series.isSelected() && filter == SeriesSelection.SelectedSeries)
                || (!series.isSelected() && filter == SeriesSelection.UnselectedSeries));
    }

    //endregion

    public b_2 createSeriesTooltip(ChartSeries s)
    {
        return s.getTooltipProvider().getTooltip(seriesType);
    }

    @Override
    public Object apply(Object value)
    {
        return createSeriesTooltip((ChartSeries) value);
    }
}
