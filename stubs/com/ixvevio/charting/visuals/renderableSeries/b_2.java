/*
 * Stand-in for the chart library's column series (the library is served by no registry), written
 * from the calls of the chart fragments: one column per point, from zero to the Y value, as wide
 * as the given fraction of the spacing between points; a fill palette may colour single columns.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.core.model.IntegerValues;

import app.render.AlphaPaint;
import app.render.CacheScope;
import app.render.RenderCanvas;
import app.render.Renderer;
import app.render.SolidColorStyle;
import app.render.SolidPaint;
import dataseries.XyDataSeries;
import palette.FillPaletteProvider;
import palette.PaletteProviderBase;

public class b_2 extends XyRenderableSeries
{
    private double dataPointWidth = 0.4;

    public b_2()
    {
    }

    /** Column width as a fraction (0 to 1) of the spacing between points. */
    public void g2(double width)
    {
        dataPointWidth = width;
        k();
    }

    /** Width of one column in pixels, from the smallest spacing between neighbouring points. */
    private float columnWidth(XyDataSeries data, a_2 xAxis, int width)
    {
        int count = data.getCount();
        float spacing = width;
        for (int i = 1; i < count; i++)
        {
            float d = Math.abs(xAxis.toPixel(data.getXDouble(i), width) - xAxis.toPixel(data.getXDouble(i - 1), width));
            if (d > 0 && d < spacing)
                spacing = d;
        }
        return (float) (spacing * dataPointWidth);
    }

    @Override
    protected boolean isHit(float x, float y, float px, float py, int width, int height)
    {
        XyDataSeries data = R2();
        a_2 xAxis = getXAxis();
        a_2 yAxis = getYAxis();
        float half = columnWidth(data, xAxis, width) / 2;
        float zero = yAxis.toPixel(0d, height);
        float top = Math.min(py, zero);
        float bottom = Math.max(py, zero);
        return x >= px - half && x <= px + half && y >= top && y <= bottom;
    }

    @Override
    public void render(RenderCanvas canvas, Renderer renderer, int width, int height)
    {
        XyDataSeries data = R2();
        a_2 xAxis = getXAxis();
        a_2 yAxis = getYAxis();
        if (!isVisible() || data == null || xAxis == null || yAxis == null || data.getCount() == 0)
            return;
        PaletteProviderBase palette = getPalette();
        IntegerValues colors = null;
        if (palette instanceof FillPaletteProvider)
        {
            palette.update();
            colors = ((FillPaletteProvider) palette).getFillColors();
        }
        float half = columnWidth(data, xAxis, width) / 2;
        float zero = yAxis.toPixel(0d, height);
        SolidPaint fill = renderer.getPaint(getFill(), CacheScope.PerScreen);
        AlphaPaint outline = renderer.getStroke(getStroke());
        for (int i = 0, count = data.getCount(); i < count; i++)
        {
            float x = xAxis.toPixel(data.getXDouble(i), width);
            float y = yAxis.toPixel(data.getYDouble(i), height);
            float top = Math.min(y, zero);
            float bottom = Math.max(y, zero);
            SolidPaint paint = colors != null && i < colors.size()
                ? renderer.getPaint(new SolidColorStyle(colors.get(i)), CacheScope.PerScreen)
                : fill;
            canvas.fillRect(x - half, top, x + half, bottom, paint);
            canvas.strokeRect(x - half, top, x + half, bottom, outline);
        }
    }
}
