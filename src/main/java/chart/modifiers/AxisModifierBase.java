/*
 * Extends the series modifier with a second controller for chart axes: each gesture callback runs
 * the series behaviour first, then forwards the same point and start/end flag to the axis
 * controller. On attach, the axis controller is bound to this modifier and both axis collections
 * are pushed to it. On detach, the axes are cleared and that controller is detached before the
 * base detaches. One enabled flag gates both the x and y collections; when it is false the
 * controller is left with null axes. Subclasses supply the y collection, while the x collection
 * defaults to the surface's x axes.
 */
package chart.modifiers;

import android.graphics.PointF;

import app.services.ParentContext;
import chart.rendering.RenderableCollection;
import chart.tooltip.AxisModifierController;
import chart.tooltip.ChartModifierBase;
import chart.tooltip.SurfaceModifierBase;

public abstract class AxisModifierBase extends SeriesModifierBase
{
    private final AxisModifierController axisController;

    /**
     * Read by both updateXAxes and updateYAxes, and passed to attachTo as the initial enabled
     * state.
     */
    private boolean xAxesEnabled = true;

    protected AxisModifierBase(ChartModifierBase controller, AxisModifierController axisController)
    {
        super(controller);
        this.axisController = axisController;
    }

    @Override
    public void refreshYAxes()
    {
        super.refreshYAxes();
        // The base refresh runs first, then the y collection is pushed to the axis controller
        // again.
        updateYAxes();
    }

    private void refreshAxes()
    {
        updateXAxes();
        updateYAxes();
    }

    @Override
    public void onDetach()
    {
        // Axes are nulled and the controller detached before the base detach clears the surface
        // and the series controller.
        axisController.setXAxes(null);
        axisController.setYAxes(null);
        axisController.detach();
        super.onDetach();
    }

    public final void setXAxesEnabled(boolean enabled)
    {
        // An unchanged value returns early so the controller is not told again.
        if (xAxesEnabled == enabled)
        {
            return;
        }

        xAxesEnabled = enabled;

        // Before attach only the field changes; onAttach later hands the stored value to attachTo.
        if(isAttached())
        {
            axisController.setEnabled(xAxesEnabled);
        }
    }

    @Override
    protected void onTouchUnhandled()
    {
        // The series base resets the controller position first, then the axis selection is
        // cleared.
        super.onTouchUnhandled();
        axisController.clearSelection();
    }

    @Override
    public void refreshXAxes()
    {
        super.refreshXAxes();
        updateXAxes();
    }

    @Override
    protected void onDragStart(PointF point)
    {
        // Every gesture override here keeps this order: the series controller sees the event
        // before the axis controller.
        super.onDragStart(point);
        axisController.drag(point, true);
    }

    @Override
    protected void onDragEnd(PointF point)
    {
        super.onDragEnd(point);
        axisController.drag(point, false);
    }

    @Override
    protected void onPressStart(PointF point)
    {
        super.onPressStart(point);
        axisController.press(point, true);
    }

    @Override
    protected void onPressEnd(PointF point)
    {
        super.onPressEnd(point);
        axisController.press(point, false);
    }

    @Override
    protected void onFlingStart(PointF p)
    {
        super.onFlingStart(p);
        axisController.fling(p, true);
    }

    @Override
    protected void onFlingEnd(PointF p)
    {
        super.onFlingEnd(p);
        axisController.fling(p, false);
    }

    @Override
    public void onAttach(ParentContext context)
    {
        // The axis controller is bound after the base attach, so getSurface() is already set when
        // refreshAxes reads the axis collections.
        super.onAttach(context);SurfaceModifierBase.attachTo(axisController, this, xAxesEnabled);
        refreshAxes();
    }

    private void updateXAxes()
    {
        // Resetting to null first means a false flag leaves the controller with no axes rather
        // than a previous collection.
        axisController.setXAxes(null);

        if (xAxesEnabled)
        {
            axisController.setXAxes(getXAxisCollection());
        }
    }

    private void updateYAxes()
    {
        axisController.setYAxes(null);

        // Gated by the same flag as updateXAxes.
        if (xAxesEnabled)
        {
            axisController.setYAxes(getYAxisCollection());
        }
    }

    /**
     * Overridable; the default reads the surface's x axes, so it needs the modifier to be
     * attached, because getSurface() is null otherwise.
     */
    protected RenderableCollection getXAxisCollection()
    {
        return getSurface().getXAxes();
    }

    /**
     * Supplied by subclasses; whatever is returned, including null, is what the axis controller
     * receives as its y axes.
     */
    protected abstract RenderableCollection getYAxisCollection();
}
