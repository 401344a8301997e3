/*
 * Positions one tooltip per axis at the touch point. Each touch event from the base class reaches
 * updateTooltipPosition, which maps the point into the axis's coordinates and reads the data value
 * under it. It then shows the tooltip and moves its view, or hides the tooltip when the point
 * falls outside the axis layout. A single reused LayoutUpdater carries the axis and offset into
 * the tooltip's view callback, so it is filled just before withView and cleared right after.
 * Primary and secondary tooltips follow exactly the same path.
 */
package chart.tooltip;

import android.graphics.PointF;
import android.view.View;

import axis.AnchorSide;
import element.LayoutElement;
import axes.Response;
import util.callbacks.ValueCallback2;
import app.energy.sensor.Meter;
import tokens.BaseToken;
import app.ui.layout.OrderedGroupLayout;
import chart.modifiers.XAxisHost;
import app.util.Preconditions;

public class AxisTooltipModifier extends TooltipModifierBase2
{
    /**
     * Scratch point reused for every translation so touch handling allocates nothing; its contents
     * are overwritten on each call.
     */
    private final PointF tempPoint;
    private final LayoutUpdater layoutUpdater;

    public AxisTooltipModifier(Class seriesType)
    {
        super(seriesType);
        tempPoint = new PointF();
        layoutUpdater = new LayoutUpdater();
    }

    @Override
    protected void updateTooltipPrimary(Response tooltip, PointF touchPoint)
    {
        updateTooltipPosition(tooltip, touchPoint);
    }

    @Override
    protected void updateTooltipSecondary(Response tooltip, PointF touchPoint)
    {
        updateTooltipPosition(tooltip, touchPoint);
    }

    /**
     * The translated coordinate decides whether the point is inside the axis and where the view is
     * placed, while the raw touch coordinate in the same direction is what getDataValue receives;
     * for a horizontal meter with touch x 120 translating to 40, the view is offset by 40 and the
     * value is read at 120.
     */
    private void updateTooltipPosition(Response tooltip, PointF touchPoint)
    {
        LayoutElement axis = tooltip.getAxis();
        tempPoint.set(touchPoint);
        ((XAxisHost) surface).getModifierSurface().translatePoint(tempPoint, axis);
        Meter s = axis.getMeter();

        final float xOffset, yOffset;
        if (s.isHorizontal())
        {
            xOffset = tempPoint.x;
            yOffset = touchPoint.x;
        }
        else
        {
            xOffset = tempPoint.y;
            yOffset = touchPoint.y;
        }

        if (isWithinLayout(axis, xOffset))
        {
            tooltip.setValue(s.getDataValue(yOffset));

            activateTooltip(tooltip);

            // The finally block makes the updater drop its axis even if withView throws, so no
            // axis reference lingers between events.
            try
            {
                layoutUpdater.setAxisAndOffset(axis, xOffset);
                tooltip.withView(layoutUpdater);
            }
            finally
            {
                layoutUpdater.dispose();
            }
        }
        else
        {
            tooltip.hide(axis.getTooltipHost());
        }
    }

    /**
     * Inclusive range check from 0 to the layout width for a horizontal axis, or to the layout
     * height otherwise; with a width of 300, offsets 0 and 300 pass while -1 and 301 fail.
     */
    private static boolean isWithinLayout(LayoutElement axis, float xOffset)
    {
        if (axis.isHorizontal())
            return xOffset <= axis.getLayoutWidth() && xOffset >= 0;
        else
            return xOffset <= axis.getLayoutHeight() && xOffset >= 0;
    }

    /**
     * A horizontal axis lets the view follow the offset along x with gravity 1; a vertical axis
     * pins it at zero, to the end edge unless the alignment is Auto or Right, in which case it
     * goes to the start edge.
     */
    private static void applyHorizontalParams(LayoutElement axis, OrderedGroupLayout.GroupLayoutParams lp, float xOffset)
    {
        if (axis.isHorizontal())
        {
            lp.setHorizontalOffsetWithGravity((int) xOffset, 1);
        }
        else
        {
            AnchorSide alignment = axis.getAnchorSide();
            if (alignment != AnchorSide.Auto && alignment != AnchorSide.Right)
                lp.setHorizontalEndOffset(0);
            else
                lp.setHorizontalOffset(0);
        }
    }

    /**
     * Mirror of the horizontal rule: a horizontal axis pins the view at zero, to the top unless
     * the alignment is Auto or Bottom (then to the bottom edge), while a vertical axis lets it
     * follow the offset along y with gravity 4.
     */
    private static void applyVerticalParams(LayoutElement axis, OrderedGroupLayout.GroupLayoutParams lp, float xOffset)
    {
        if (axis.isHorizontal())
        {
            AnchorSide alignment = axis.getAnchorSide();
            if (alignment != AnchorSide.Auto && alignment != AnchorSide.Bottom)
                lp.setVerticalOffset(0);
            else
                lp.setVerticalEndOffset(0);
        }
        else
        {
            lp.setVerticalOffsetWithGravity((int) xOffset, 4);
        }
    }

    //region Nested Types

    private static final class LayoutUpdater extends BaseToken implements ValueCallback2
    {
        /**
         * Set by setAxisAndOffset just before the tooltip's view callback runs, and nulled by
         * dispose once it returns.
         */
        private LayoutElement axis;
        private float offset;

        /**
         * The value is cast to View, so the tooltip must hand this callback its view object.
         */
        @Override
        public void accept(Object value)
        {
            applyLayoutParams((View) value);
        }

        public void applyLayoutParams(View view)
        {
            // When tryCast gives null, fresh wrap-content params are built and assigned, and
            // setLayoutParams requests layout itself; existing params are edited in place, which
            // is why requestLayout and invalidate must be called explicitly.
            OrderedGroupLayout.GroupLayoutParams lp = (OrderedGroupLayout.GroupLayoutParams) Preconditions.tryCast(view.getLayoutParams(), OrderedGroupLayout.GroupLayoutParams.class);
            if (lp == null)
            {
                lp = new OrderedGroupLayout.GroupLayoutParams(OrderedGroupLayout.GroupLayoutParams.WRAP_CONTENT, OrderedGroupLayout.GroupLayoutParams.WRAP_CONTENT);
                applyAxisParams(lp);
                view.setLayoutParams(lp);
            }
            else
            {
                applyAxisParams(lp);
                view.requestLayout();
                view.invalidate();
            }
        }

        private void applyAxisParams(OrderedGroupLayout.GroupLayoutParams lp)
        {
            applyHorizontalParams(axis, lp, offset);
            applyVerticalParams(axis, lp, offset);
        }

        public void setAxisAndOffset(LayoutElement axis, float xOffset)
        {
            this.axis = axis;
            this.offset = xOffset;
        }

        /**
         * Only the axis is reset; offset keeps its last value until the next setAxisAndOffset
         * overwrites it.
         */
        @Override
        public void dispose()
        {
            axis = null;
        }
    }

    //endregion
}
