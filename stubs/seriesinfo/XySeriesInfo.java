/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: what a tooltip shows of a hit on an X/Y series.
 */
package seriesinfo;

import hittest.HitTestInfo;

public class XySeriesInfo extends SeriesInfo
{
    public Comparable xValue;

    public Comparable yValue;

    public XySeriesInfo(Object renderableSeries, int color, CharSequence text)
    {
        super(renderableSeries, color, text);
    }

    @Override
    public void updateTooltip(HitTestInfo hitInfo, boolean snapToData)
    {
        super.updateTooltip(hitInfo, snapToData);
        xValue = hitInfo.xValue;
        yValue = hitInfo.yValue;
    }

    @Override
    public CharSequence getValueText()
    {
        return yValue == null ? "" : String.valueOf(yValue);
    }

    @Override
    public void clear()
    {
        super.clear();
        xValue = null;
        yValue = null;
    }
}
