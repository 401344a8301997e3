package chart.modifiers;

import android.graphics.PointF;

import chart.services.ParentContext;
import chart.framework.BooleanProperty;
import chart.framework.BooleanPropertyImpl;
import chart.framework.EnumProperty;
import chart.framework.EnumPropertyImpl;
import chart.rendering.RenderableCollection;
import chart.tooltip.ChartModifierBase;
import chart.tooltip.ModifierUtils;

public abstract class SeriesModifierBase extends TouchModifierBase
{
    protected final BooleanProperty interactiveFlag = new BooleanPropertyImpl(new BooleanPropertyImpl.Listener()
    {
        @Override
        public void onChanged(boolean oldValue, boolean newValue)
        {
            controller.setInteractive(newValue);
        }
    }, false);

    protected final EnumProperty seriesSelection = new EnumPropertyImpl(new EnumPropertyImpl.Listener()
    {
        @Override
        public void onChanged(Object oldValue, Object newValue)
        {
            controller.setSelection((SeriesSelection) newValue);
        }
    }, SeriesSelection.AllSeries);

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
        controller.setRenderables(null);
        if (attachedFlag.get())
        {
            controller.setRenderables(resolveRenderableSeries());
        }
    }

    protected RenderableCollection resolveRenderableSeries()
    {
        return getSurface().getRenderableSeries();
    }

    @Override
    public void onAttach(ParentContext context)
    {
        super.onAttach(context);
        ModifierUtils.attach(controller, this, attachedFlag.get());
        refreshRenderables();
    }

    public final void setSeriesSelection(SeriesSelection selection)
    {
        seriesSelection.set(selection);
    }

    @Override
    public void onDetach()
    {
        controller.setRenderables(null);
        controller.detach();
        super.onDetach();
    }

    public final void setInteractive(boolean interactive)
    {
        interactiveFlag.set(interactive);
    }

    @Override
    protected void onTouchUnhandled()
    {
        controller.clearSelection();
    }

    @Override
    public void onDataChanged()
    {
        super.onDataChanged();
        refreshRenderables();
    }

    @Override
    protected void onDragStart(PointF point)
    {
        controller.drag(point, true);
    }

    @Override
    protected void onPressStart(PointF point)
    {
        controller.press(point, true);
    }

    @Override
    protected void onFlingStart(PointF p)
    {
        controller.fling(p, true);
    }

    @Override
    protected void onDragEnd(PointF point)
    {
        controller.drag(point, false);
    }

    @Override
    protected void onPressEnd(PointF point)
    {
        controller.press(point, false);
    }

    @Override
    protected void onFlingEnd(PointF p)
    {
        controller.fling(p, false);
    }
}
