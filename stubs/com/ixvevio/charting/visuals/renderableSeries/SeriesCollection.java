/*
 * Stand-in for the chart library's series collection of a surface (the library is served by no
 * registry). Series added are joined to the surface; the surface redraws on every change.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import java.util.ArrayList;

import app.chart.RenderableSeries;
import chart.rendering.RenderableCollection;
import chart.series.RenderableSeriesCollection;

public class SeriesCollection extends ArrayList<RenderableSeries> implements RenderableCollection<RenderableSeries>, RenderableSeriesCollection
{
    private final XyRenderableSeries.Host host;

    public SeriesCollection(XyRenderableSeries.Host host)
    {
        this.host = host;
    }

    @Override
    public boolean add(RenderableSeries series)
    {
        ((XyRenderableSeries) series).setHost(host);
        boolean added = super.add(series);
        host.invalidateElement();
        return added;
    }

    @Override
    public void clear()
    {
        for (RenderableSeries series : this)
            ((XyRenderableSeries) series).setHost(null);
        super.clear();
        host.invalidateElement();
    }
}
