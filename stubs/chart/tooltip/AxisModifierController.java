/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: the axis side of a modifier (chart/modifiers/AxisModifierBase): it follows the touches and the axes it is given.
 */
package chart.tooltip;

import android.graphics.PointF;

import chart.rendering.RenderableCollection;

public abstract class AxisModifierController extends SurfaceModifierBase
{
    private RenderableCollection xAxes;

    private RenderableCollection yAxes;

    private boolean enabled;

    protected AxisModifierController(Class seriesType)
    {
        super(seriesType);
    }

    public final void setXAxes(RenderableCollection axes)
    {
        xAxes = axes;
    }

    public final void setYAxes(RenderableCollection axes)
    {
        yAxes = axes;
    }

    public final void setEnabled(boolean value)
    {
        enabled = value;
    }

    public void clearSelection()
    {
        resetPosition();
    }

    public void detach()
    {
        onDetach();
    }

    /** A drag starts (true) or ends (false) at {@code point}. */
    public void drag(PointF point, boolean start)
    {
        if (start)
            onDown(point, true);
        else
            onUp(point, true);
    }

    /** A press moves over (true) or leaves (false) {@code point}. */
    public void press(PointF point, boolean start)
    {
        if (start)
            onMove(point, true);
        else
            onUp(point, true);
    }

    /** A fling starts (true) or ends (false) at {@code point}. */
    public void fling(PointF point, boolean start)
    {
        drag(point, start);
    }
}
