/*
 * Axis modifier with a paint-based controller, its own Paint object and a paint-enabled flag; it
 * supplies no y axis collection. The no-argument constructor builds both controllers keyed by this
 * class, while the protected one lets subclasses pass their own.
 */
package chart.modifiers;

import android.graphics.Paint;

import chart.tooltip.AxisModifierController;
import chart.tooltip.ChartAxisModifier;
import chart.tooltip.ChartPaintModifier;
import chart.rendering.RenderableCollection;

public abstract class PaintedModifier extends AxisModifierBase
{
    private boolean paintEnabled = true;

    /**
     * getPaint returns this same mutable instance, so callers change it in place.
     */
    private final Paint paint = new Paint();

    public PaintedModifier()
    {
        this(new ChartPaintModifier(PaintedModifier.class), new ChartAxisModifier(PaintedModifier.class));
    }

    protected PaintedModifier(ChartPaintModifier controller, AxisModifierController axisController)
    {
        super(controller, axisController);
    }

    @Override
    protected RenderableCollection getYAxisCollection()
    {
        // Returning null means the axis controller gets null y axes from this class.
        return null;
    }

    public final boolean isPaintEnabled()
    {
        return paintEnabled;
    }

    public final void setPaintEnabled(boolean paintEnabled)
    {
        // Only stores the flag; no controller is notified.
        this.paintEnabled = paintEnabled;
    }

    public final Paint getPaint()
    {
        return paint;
    }
}
