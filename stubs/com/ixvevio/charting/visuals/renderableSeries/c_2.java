/*
 * Stand-in for the chart library's line series (the library is served by no registry), written from
 * the calls of the chart fragments: a polyline through the points of its data series.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.visuals.axes.a_2;

import app.render.AlphaPaint;
import app.render.RenderCanvas;
import app.render.Renderer;
import dataseries.XyDataSeries;

public class c_2 extends XyRenderableSeries
{
    /** How near, in pixels, a touch must come to a point to hit it. */
    private static final float HIT_RADIUS = 30f;

    public c_2()
    {
    }

    @Override
    protected boolean isHit(float x, float y, float px, float py, int width, int height)
    {
        return Math.hypot(x - px, y - py) <= HIT_RADIUS;
    }

    @Override
    public void render(RenderCanvas canvas, Renderer renderer, int width, int height)
    {
        XyDataSeries data = R2();
        a_2 xAxis = getXAxis();
        a_2 yAxis = getYAxis();
        if (!isVisible() || data == null || xAxis == null || yAxis == null || data.getCount() < 2)
            return;
        int count = data.getCount();
        float[] lines = new float[(count - 1) * 4];
        float lastX = xAxis.toPixel(data.getXDouble(0), width);
        float lastY = yAxis.toPixel(data.getYDouble(0), height);
        for (int i = 1; i < count; i++)
        {
            float x = xAxis.toPixel(data.getXDouble(i), width);
            float y = yAxis.toPixel(data.getYDouble(i), height);
            int o = (i - 1) * 4;
            lines[o] = lastX;
            lines[o + 1] = lastY;
            lines[o + 2] = x;
            lines[o + 3] = y;
            lastX = x;
            lastY = y;
        }
        AlphaPaint pen = renderer.getStroke(getStroke());
        canvas.drawLines(lines, 0, lines.length, pen);
    }
}
