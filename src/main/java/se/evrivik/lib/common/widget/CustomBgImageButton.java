package se.evrivik.lib.common.widget;

import app.media.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Extended version of the Android image button widget which allows more control of the background
 * colors.
 */
public class CustomBgImageButton extends AppCompatImageButton {

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     */
    public CustomBgImageButton(final Context context,
                          final AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    /**
     * Create an instance that support the building of custom background colors for of its states.
     *
     * @param context      The context in which to create the object.
     * @param attrs        The list of custom attributes to associate with the object.
     * @param defStyleAttr The default style of the UI element.
     */
    public CustomBgImageButton(final Context context,
                          final AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, AttrIds.customBgImageButton, defStyleAttr, 0);
        final BackgroundStyle style =
                BackgroundStyle.values()[array.getInt(AttrIds.customBgImageButtonStyle, 0)];
        final Drawable background = buildDrawable(style, array);
        array.recycle();
        if (background != null) {
            setBackground(background);
        }
    }

    /**
     * Build the background for the current instance of the Button object from the provided array of
     * custom attribute values.
     * @param style Identifier of the specific style of background component to build.
     * @param array The array of custom attributes values to use when changing the properties of the
     *              background style component to build.
     * @return An instance of the Drawable that will use as the background for the button.
     */
    private Drawable buildDrawable(final BackgroundStyle style,
                                   final TypedArray array) {
        final Drawable background;

        switch (style) {
            case Stadium:
                final GradientFillDrawable.Orientation orientation =
                        GradientFillDrawable.Orientation.values()[
                                array.getInt(AttrIds.customBgImageButtonOrientation, 0)];
                final int angle = array.getInteger(AttrIds.customBgImageButtonAngle, 0);

                /* Enabled - release state background color. */
                final GradientFillDrawable enable = new GradientFillDrawable();
                enable.setOrientation(orientation);
                enable.setStartColor(
                        array.getColor(AttrIds.customBgImageButtonEnabledStartColor, 0xdead00));
                enable.setEndColor(
                        array.getColor(AttrIds.customBgImageButtonEnabledEndColor, 0xdead00));
                enable.setAngle(angle);

                /* Default state back color. */
                final GradientFillDrawable deflt = new GradientFillDrawable();
                deflt.setOrientation(orientation);
                deflt.setStartColor(
                        array.getColor(AttrIds.customBgImageButtonDefaultStartColor,
                                enable.getStartColor()));
                deflt.setEndColor(
                        array.getColor(AttrIds.customBgImageButtonDefaultEndColor, enable.getEndColor()));
                deflt.setAngle(angle);

                /* Focused state back color. */
                final GradientFillDrawable focus = new GradientFillDrawable();
                focus.setOrientation(orientation);
                focus.setStartColor(
                        array.getColor(AttrIds.customBgImageButtonFocusedStartColor,
                                CustomBgButton.deriveStateColor(enable.getStartColor())));
                focus.setEndColor(
                        array.getColor(AttrIds.customBgImageButtonFocusedEndColor,
                                CustomBgButton.deriveStateColor(enable.getEndColor()))
                );
                focus.setAngle(angle);

                /* Pressed state defaults to the enabled state color scheme */
                final GradientFillDrawable press = new GradientFillDrawable();
                press.setOrientation(orientation);
                press.setStartColor(
                        array.getColor(AttrIds.customBgImageButtonPressedStartColor,
                                enable.getStartColor()));
                press.setEndColor(
                        array.getColor(AttrIds.customBgImageButtonPressedEndColor, enable.getEndColor()));
                press.setAngle(angle);

                background = new StateListDrawable();
                ((StateListDrawable) background).addState(new int[] {android.R.attr.state_enabled,
                        android.R.attr.state_pressed}, press);
                ((StateListDrawable) background).addState(new int[] {android.R.attr.state_enabled,
                        android.R.attr.state_focused}, focus);
                ((StateListDrawable) background).addState(new int[] {android.R.attr.state_enabled},
                        enable);
                ((StateListDrawable) background).addState(new int[] {}, deflt);
                break;
            default:
                background = null;
                break;
        }

        return background;
    }

    /**
     * Enumeration of valid background styles for the component.
     */
    public enum BackgroundStyle {
        None,
        Stadium,
    }
}
