/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the surface as its modifiers and layout see it
 * (chart/modifiers/SurfaceModifierBase, app/layout); com.ixvevio.charting.visuals.IxveVioSurface
 * implements it.
 */
package chart.surface;

import android.content.Context;

import app.chart3.ThemedChartSurface;
import app.layout.LayoutBounds;
import chart.axes.AxisList;
import chart.rendering.RenderableCollection;
import collection.AnnotationCollection;

public interface ChartSurfaceHost extends ThemedChartSurface, chart.ChartSurface
{
    Context getContext();

    AxisList getXAxes();

    RenderableCollection getRenderableSeries();

    AnnotationCollection getAnnotations();

    /** The series area, which the layout places inside the axes. */
    LayoutBounds getRenderableSeriesArea();

    /** The layers of annotations drawn below and above the series. */
    LayoutBounds getAnnotationUnderlaySurface();

    LayoutBounds getAnnotationOverlaySurface();

    int getPaddingLeft();

    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();
}
