/*
 * Plain view whose background is built from styled attributes. The shape attribute picks an enum
 * constant by ordinal. The stadium shape yields a state-list drawable of two gradient fills, one
 * for the selected state and one for all others. With shape None no background is set, so any
 * background from the layout or style stays in place.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import se.evrivik.lib.common.widget.GradientFillDrawable;
import se.evrivik.lib.mapfragment.StyleableRes;

/**  * The navigator button implements a default style for gradient filled shapes on the
 * carousel navigator button container
 */

public class CarouselNavigatorButton extends View {

    public enum Shape {
        None,
        Stadium
    }

    /**
     * Reads from the TypedArray, so the constructor must call it before recycling the array.
     */
    private Drawable createDrawable(Shape shape, TypedArray styledAttributes) {
        Drawable result = null;
        switch (shape) {
            case None:
                break;

            case Stadium: {
                // Create the base drawable that is wrapped with state specific drawables
                GradientFillDrawable.Orientation orientation = GradientFillDrawable.Orientation.values()[styledAttributes
                        .getInt(StyleableRes.CarouselNavigatorButton_orientation, 0)];
                int angle = styledAttributes.getInteger(StyleableRes.CarouselNavigatorButton_angle, 0);
                GradientFillDrawable base = new GradientFillDrawable();
                base.setOrientation(orientation);
                base.setStartColor(styledAttributes.getColor(StyleableRes.CarouselNavigatorButton_startColor, 0xdead00));
                base.setEndColor(styledAttributes.getColor(StyleableRes.CarouselNavigatorButton_endColor, 0xdead00));
                base.setAngle(angle);
                GradientFillDrawable selected = new GradientFillDrawable();
                selected.setOrientation(orientation);
                selected.setAngle(angle);
                // Selected colors fall back to the base colors, so leaving them out gives a button
                // that looks the same when selected.
                selected.setStartColor(styledAttributes.getColor(StyleableRes.CarouselNavigatorButton_selectedStartColor, base.getStartColor()));
                selected.setEndColor(styledAttributes.getColor(StyleableRes.CarouselNavigatorButton_selectedEndColor, base.getEndColor()));
                StateListDrawable stadium = new StateListDrawable();
                // The selected state is added first because a state list uses the first matching
                // entry, and the empty state set below matches every state.
                stadium.addState(new int[]{android.R.attr.state_selected}, selected);
                stadium.addState(new int[]{}, base);
                result = stadium;
                break;
            }
        }
        return result;
    }

    public CarouselNavigatorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselNavigatorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,
                StyleableRes.CarouselNavigatorButton, defStyleAttr, 0);
        Shape shape = Shape.values()[styledAttributes.getInt(StyleableRes.CarouselNavigatorButton_shape, 0)];
        Drawable drawable = createDrawable(shape, styledAttributes);
        styledAttributes.recycle();
        if (drawable != null) {
            setBackground(drawable);
        }
    }
}
