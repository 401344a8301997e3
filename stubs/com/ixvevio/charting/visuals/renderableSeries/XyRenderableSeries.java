/*
 * Stand-in for the chart library's base of X/Y series (the library is served by no registry),
 * written from the calls of the chart fragments; the member names are the ones they call.
 * A series draws one XyDataSeries against the X and Y axes named by its axis ids.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import android.content.Context;

import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2;

import app.chart.RenderableSeries;
import app.energy.sensor.Meter;
import app.render.ColoredStroke;
import app.render.PaintStyle;
import app.render.RenderCanvas;
import app.render.Renderer;
import app.render.SolidColorStyle;
import app.render.StrokeStyle;
import dataseries.XyDataSeries;
import hittest.HitTestInfo;
import palette.PaletteProviderBase;
import range.DoubleRange;
import range.Range;
import series.ChartSeries;
import seriesinfo.TooltipFactory;
import seriesinfo.XySeriesInfo;

public abstract class XyRenderableSeries implements RenderableSeries, ChartSeries, XyDataSeries.Observer
{
    /** The surface side a series needs: its axes, context and redraws. */
    public interface Host
    {
        a_2 findXAxis(String id);

        a_2 findYAxis(String id);

        Context getContext();

        void invalidateElement();
    }

    private StrokeStyle stroke = ColoredStroke.DEFAULT;
    private PaintStyle fill = new SolidColorStyle(0xff000000);
    private XyDataSeries dataSeries;
    private TooltipFactory tooltipFactory = new TooltipFactory();
    private String xAxisId = "DefaultAxisId";
    private String yAxisId = "DefaultAxisId";
    private PaletteProviderBase palette;
    private boolean visible = true;
    private boolean selected;
    private Host host;

    /** Stroke of the line or the column outlines. */
    public void J1(StrokeStyle style) { stroke = style; k(); }

    public StrokeStyle getStroke() { return stroke; }

    /** Fill of the columns. */
    public void h2(PaintStyle style) { fill = style; k(); }

    public PaintStyle getFill() { return fill; }

    /** Sets the data series. */
    public void D1(XyDataSeries series)
    {
        if (dataSeries != null)
            dataSeries.removeObserver(this);
        dataSeries = series;
        if (series != null)
            series.addObserver(this);
        k();
    }

    /** The data series. */
    public XyDataSeries R2() { return dataSeries; }

    /** Makes the tooltips of this series. */
    public void F1(TooltipFactory factory) { tooltipFactory = factory; }

    /** Id of the X axis. */
    public void K1(String id) { xAxisId = id; k(); }

    /** Id of the Y axis. */
    public void Q1(String id) { yAxisId = id; k(); }

    /** Sets the palette that colours single points. */
    public void E1(PaletteProviderBase provider)
    {
        if (palette != null)
            palette.attachTo(null);
        palette = provider;
        if (provider != null)
            provider.attachTo(this);
        k();
    }

    public PaletteProviderBase getPalette() { return palette; }

    /** Asks for a redraw. */
    public void k()
    {
        if (host != null)
            host.invalidateElement();
    }

    /** Shows or hides the series. */
    public void n0(boolean visible) { this.visible = visible; k(); }

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public String getXAxisId() { return xAxisId; }

    @Override
    public String getYAxisId() { return yAxisId; }

    @Override
    public boolean isValid() { return dataSeries != null && host != null; }

    @Override
    public boolean isSelected() { return selected; }

    /** A series without data or surface takes no part. */
    @Override
    public boolean isEnabled() { return isValid(); }

    @Override
    public Range getXRange() { return dataSeries == null ? null : bounds(dataSeries.getCount(), true, null, 0); }

    @Override
    public Range getYRange() { return dataSeries == null ? null : bounds(dataSeries.getCount(), false, null, 0); }

    /** With includeExtremes all the points count, not only those the meter shows. */
    @Override
    public Range getRangeForMeter(Meter xMeter, boolean includeExtremes)
    {
        if (dataSeries == null || !(host instanceof SeriesArea))
            return null;
        if (includeExtremes)
            return getYRange();
        SeriesArea area = (SeriesArea) host;
        int length = xMeter.isHorizontal() ? area.getSeriesAreaWidth() : area.getSeriesAreaHeight();
        return bounds(dataSeries.getCount(), false, xMeter, length);
    }

    /**
     * The bounds of the X (or Y) values of the first {@code count} points; with a meter only the
     * points whose X coordinate lies in 0..{@code length} count. Null when no point counts.
     */
    private Range bounds(int count, boolean x, Meter xMeter, int length)
    {
        double min = Double.NaN, max = Double.NaN;
        for (int i = 0; i < count; i++)
        {
            if (xMeter != null)
            {
                float c = xMeter.toFloat(dataSeries.getXDouble(i));
                if (!(c >= 0 && c <= length))
                    continue;
            }
            double v = x ? dataSeries.getXDouble(i) : dataSeries.getYDouble(i);
            if (Double.isNaN(min) || v < min) min = v;
            if (Double.isNaN(max) || v > max) max = v;
        }
        return Double.isNaN(min) ? null : new DoubleRange(min, max);
    }

    public void setHost(Host host) { this.host = host; }

    @Override
    public void onDataSeriesChanged(XyDataSeries series) { k(); }

    @Override
    public TooltipProvider getTooltipProvider()
    {
        return new TooltipProvider()
        {
            @Override
            public b_2 getTooltip(Class modifierType)
            {
                if (host == null)
                    return null;
                String name = dataSeries == null ? null : dataSeries.getSeriesName();
                XySeriesInfo info = new XySeriesInfo(XyRenderableSeries.this, stroke.getColor(), name);
                return tooltipFactory.getTooltip(host.getContext(), info, modifierType);
            }
        };
    }

    @Override
    public final a_2 getXAxis() { return host == null ? null : host.findXAxis(xAxisId); }

    protected final a_2 getYAxis() { return host == null ? null : host.findYAxis(yAxisId); }

    /**
     * Finds the data point nearest to (x, y) along X, in series-area pixels of a {@code width} by
     * {@code height} area, and fills {@code info}; it is a hit when the point lies within the hit
     * radius of that data point.
     */
    public void hitTest(HitTestInfo info, float x, float y, int width, int height)
    {
        info.reset();
        a_2 xAxis = getXAxis();
        a_2 yAxis = getYAxis();
        if (!visible || dataSeries == null || xAxis == null || yAxis == null || dataSeries.getCount() == 0)
            return;
        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0, count = dataSeries.getCount(); i < count; i++)
        {
            float px = xAxis.toPixel(dataSeries.getXDouble(i), width);
            float distance = Math.abs(px - x);
            if (distance < nearestDistance)
            {
                nearestDistance = distance;
                nearest = i;
            }
        }
        float px = xAxis.toPixel(dataSeries.getXDouble(nearest), width);
        float py = yAxis.toPixel(dataSeries.getYDouble(nearest), height);
        info.pointIndex = nearest;
        info.hitPoint.set(px, py);
        info.xValue = (Comparable) dataSeries.getXValues().get(nearest);
        info.yValue = (Comparable) dataSeries.getYValues().get(nearest);
        info.isHit = isHit(x, y, px, py, width, height);
    }

    @Override
    public void hitTest(HitTestInfo info, float x, float y)
    {
        if (host instanceof SeriesArea)
            hitTest(info, x, y, ((SeriesArea) host).getSeriesAreaWidth(), ((SeriesArea) host).getSeriesAreaHeight());
        else
            info.reset();
    }

    /** Gives the size of the series area for hit tests in its coordinates. */
    public interface SeriesArea
    {
        int getSeriesAreaWidth();

        int getSeriesAreaHeight();
    }

    /** Whether a touch at (x, y) hits the data point drawn at (px, py). */
    protected abstract boolean isHit(float x, float y, float px, float py, int width, int height);

    /** Draws the series into a series area {@code width} by {@code height} pixels. */
    public abstract void render(RenderCanvas canvas, Renderer renderer, int width, int height);
}
