/*
 * Connects a touch modifier to a controller that acts on the surface's renderable series. Three
 * observable properties forward their changes straight to that controller: interactivity sets its
 * visibility, series selection sets its filter, and the attached flag sets its enabled state, but
 * only while attached. Attach binds the controller and hands it the series group, each data change
 * re-resolves the group, and detach clears the group before detaching the controller. Gesture
 * starts map to onDown or onMove and gesture ends to onUp, all with a true flag.
 */
package chart.modifiers;

import android.graphics.PointF;

import app.services.ParentContext;
import chart.framework.BooleanProperty;
import chart.framework.BooleanPropertyImpl;
import chart.framework.EnumProperty;
import chart.framework.EnumPropertyImpl;
import chart.rendering.RenderableCollection;
import chart.tooltip.ChartModifierBase;
import chart.tooltip.SurfaceModifierBase;

public abstract class SeriesModifierBase extends TouchModifierBase
{
    /**
     * Starts false; the listener reads the controller field, which is assigned in the constructor
     * after these initializers run.
     */
    protected final BooleanProperty interactiveFlag = new BooleanPropertyImpl(new BooleanPropertyImpl.Listener()
    {
        @Override
        public void onChanged(boolean oldValue, boolean newValue)
        {
            controller.setVisible(newValue);
        }
    }, false);

    protected final EnumProperty seriesSelection = new EnumPropertyImpl(new EnumPropertyImpl.Listener()
    {
        @Override
        public void onChanged(Object oldValue, Object newValue)
        {
            controller.setSeriesFilter((SeriesSelection) newValue);
        }
    }, SeriesSelection.AllSeries);

    /**
     * Starts true; a change made before attach is stored but not sent, and onAttach passes the
     * current value to attachTo instead.
     */
    protected final BooleanProperty attachedFlag = new BooleanPropertyImpl(new BooleanPropertyImpl.Listener()
    {
        @Override
        public void onChanged(boolean oldValue, boolean newValue)
        {
            if(isAttached())
            {
                controller.setEnabled(newValue);
            }
        }
    }, true);

    protected final ChartModifierBase controller;

    protected SeriesModifierBase(ChartModifierBase controller)
    {
        this.controller = controller;
    }

    private void refreshRenderables()
    {
        // Cleared first, so a false attached flag leaves the controller with no series group.
        controller.setSeriesGroup(null);
        if (attachedFlag.get())
        {
            controller.setSeriesGroup(resolveRenderableSeries());
        }
    }

    /**
     * Overridable source of the series; the default needs an attached surface.
     */
    protected RenderableCollection resolveRenderableSeries()
    {
        return getSurface().getRenderableSeries();
    }

    @Override
    public void onAttach(ParentContext context)
    {
        super.onAttach(context);
        // Bound after the base attach, so getSurface() is set by the time refreshRenderables
        // resolves the series.
        SurfaceModifierBase.attachTo(controller, this, attachedFlag.get());
        refreshRenderables();
    }

    public final void setSeriesSelection(SeriesSelection selection)
    {
        seriesSelection.set(selection);
    }

    @Override
    public void onDetach()
    {
        // Order: the series are cleared and the controller is detached, then the base drops the
        // surface and the registry.
        controller.setSeriesGroup(null);
        controller.onDetach();
        super.onDetach();
    }

    public final void setInteractive(boolean interactive)
    {
        interactiveFlag.set(interactive);
    }

    @Override
    protected void onTouchUnhandled()
    {
        // Any touch that TouchModifierBase rejects resets the controller position.
        controller.resetPosition();
    }

    @Override
    public void onDataChanged()
    {
        super.onDataChanged();
        // The series group is re-resolved on every data change, not only on attach.
        refreshRenderables();
    }

    @Override
    protected void onDragStart(PointF point)
    {
        controller.onDown(point, true);
    }

    @Override
    protected void onPressStart(PointF point)
    {
        // A press start is reported to the controller as a move, while drag and fling starts are
        // reported as a down.
        controller.onMove(point, true);
    }

    @Override
    protected void onFlingStart(PointF p)
    {
        controller.onDown(p, true);
    }

    @Override
    protected void onDragEnd(PointF point)
    {
        controller.onUp(point, true);
    }

    @Override
    protected void onPressEnd(PointF point)
    {
        controller.onUp(point, true);
    }

    @Override
    protected void onFlingEnd(PointF p)
    {
        controller.onUp(p, true);
    }
}
