/*
 * Vertical linear container for tooltip content that applies 4dp padding on every side when
 * constructed; subclasses supply the background color that TooltipModifier requires.
 */
package chart.tooltip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import app.ui.layout.ManagedLinearLayout;

public abstract class TooltipContainerView extends ManagedLinearLayout implements TooltipModifier
{
    //region Construction and Disposal

    public TooltipContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyDefaults(context);
    }

    //endregion

    //region Default Behavior

    private void applyDefaults(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);

        // 4dp is converted to pixels for the display density and rounded; at density 2.0 that
        // gives 8 px on each side.
        int defaultPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics()));
        setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
    }

    //endregion

    //region Tooltip Appearance

    @Override
    public abstract int getTooltipContainerBackgroundColor();

    //endregion
}
