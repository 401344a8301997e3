/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: it makes the tooltip of a series for a modifier type (ChartHistoryFragment.TooltipProvider overrides it).
 */
package seriesinfo;

import android.content.Context;

import com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.f_2;

public class TooltipFactory
{
    /** Makes the tooltip for {@code info}; {@code modifierType} is the class of the asking modifier. */
    protected b_2 createTooltip(Context context, SeriesInfo info, Class modifierType)
    {
        if (info instanceof XySeriesInfo)
            return createXyTooltip(context, (XySeriesInfo) info, modifierType);
        return null;
    }

    /** The default tooltip of an X/Y series: the series text and its value. */
    protected b_2 createXyTooltip(Context context, XySeriesInfo info, Class modifierType)
    {
        return new f_2(context, info);
    }

    /** Entry point for the series that hold this factory. */
    public final b_2 getTooltip(Context context, SeriesInfo info, Class modifierType)
    {
        return createTooltip(context, info, modifierType);
    }
}
