/*
 * Stand-in for the chart library's palette provider base (the library is served by no registry),
 * written from UsageChartFragment.SelectedPointPalette: a palette colours the points of one series
 * type; the series sets {@link #series} when the palette is given to it and calls update() before
 * each draw.
 */
package palette;

import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeries;

import app.util.Preconditions;

public abstract class PaletteProviderBase
{
    private final Class<?> seriesType;

    /** The series this palette colours, or null. */
    protected XyRenderableSeries series;

    protected PaletteProviderBase(Class<?> seriesType)
    {
        this.seriesType = seriesType;
    }

    /** Called by a series when the palette is set on it (null when removed). */
    public void attachTo(XyRenderableSeries series)
    {
        this.series = series == null ? null : (XyRenderableSeries) Preconditions.cast(series, seriesType);
    }

    /** Recomputes the colours for the current data of {@link #series}. */
    public abstract void update();
}
