/*
 * Draws one cursor line across the overlay at the last touch point, using the surface's paint. The
 * line is vertical through x when the x axis is horizontal and horizontal through y otherwise.
 * Nothing is drawn when there is no point or painting is disabled.
 */
package chart.tooltip;

import android.graphics.Canvas;
import android.graphics.Path;

import layout.LayoutElement;
import chart.modifiers.PaintedModifier;

public class CursorLineOverlay extends OverlayModifierBase
{
    private final Path linePath;

    public CursorLineOverlay(Class seriesType)
    {
        super(seriesType);

        linePath = new Path();
    }

    @Override
    protected void drawOverlay(Canvas canvas)
    {
        if (!hasPoint())
            return;

        LayoutElement xAxis = ((PaintedModifier) surface).getXAxis();
        // A missing x axis counts as not horizontal, so a horizontal line is drawn in that case.
        boolean horizontal = (xAxis != null && xAxis.isHorizontal());

        if (((PaintedModifier) surface).isPaintEnabled())
        {
            if (horizontal)
            {
                linePath.moveTo(lastPoint.x, 0);
                linePath.lineTo(lastPoint.x, canvas.getHeight());
            }
            else
            {
                linePath.moveTo(0, lastPoint.y);
                linePath.lineTo(canvas.getWidth(), lastPoint.y);
            }

            canvas.drawPath(linePath, ((PaintedModifier) surface).getPaint());

            // rewind empties the reused path after each draw so lines do not pile up across
            // frames.
            linePath.rewind();
        }
    }
}
