package se.evrivik.lib.common.widget;

import app.media.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Extended version of the Android button widget which allows more control of the background colors.
 */
public class CustomBgButton extends AppCompatButton {

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     */
    public CustomBgButton(final Context context,
                          final AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     * @param defStyleAttr The default style of the UI element.
     */
    public CustomBgButton(final Context context,
                          final AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, AttrIds.customBgButton, defStyleAttr, 0);
        final BackgroundStyle style =
                BackgroundStyle.values()[array.getInt(AttrIds.customBgButtonStyle, 0)];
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
                                array.getInt(AttrIds.customBgButtonOrientation, 0)];
                final int angle = array.getInteger(AttrIds.customBgButtonAngle, 0);

                /* Enabled - release state background color. */
                final GradientFillDrawable enable = new GradientFillDrawable();
                enable.setOrientation(orientation);
                enable.setStartColor(array.getColor(AttrIds.customBgButtonEnabledStartColor, 0xdead00));
                enable.setEndColor(array.getColor(AttrIds.customBgButtonEnabledEndColor, 0xdead00));
                enable.setAngle(angle);

                /* Default state back color. */
                final GradientFillDrawable deflt = new GradientFillDrawable();
                deflt.setOrientation(orientation);
                deflt.setStartColor(
                        array.getColor(AttrIds.customBgButtonDefaultStartColor, enable.getStartColor()));
                deflt.setEndColor(
                        array.getColor(AttrIds.customBgButtonDefaultEndColor, enable.getEndColor()));
                deflt.setAngle(angle);

                /* Focused state back color. */
                final GradientFillDrawable focus = new GradientFillDrawable();
                focus.setOrientation(orientation);
                focus.setStartColor(
                        array.getColor(AttrIds.customBgButtonFocusedStartColor,
                                deriveStateColor(enable.getStartColor())));
                focus.setEndColor(
                        array.getColor(AttrIds.customBgButtonFocusedEndColor,
                                deriveStateColor(enable.getEndColor())));
                focus.setAngle(angle);

                /* Pressed state defaults to the enabled state color scheme */
                final GradientFillDrawable press = new GradientFillDrawable();
                press.setOrientation(orientation);
                press.setStartColor(
                        array.getColor(AttrIds.customBgButtonPressedStartColor, enable.getStartColor()));
                press.setEndColor(
                        array.getColor(AttrIds.customBgButtonPressedEndColor, enable.getEndColor()));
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
     * Derive a color from a base color that can be used in a specific state.
     * @param baseColor The color to use as the basis for the derived color.
     * @return The derived color or the base color if it is the placeholder for an unset color.
     */
    public static int deriveStateColor(final int baseColor) {
        final int newColor;

        /*
         * Check if the color is the placeholder used when no color attribute was set.
         * If so we return it unchanged.
         */
        if (baseColor == 0xdead00) {
            newColor = baseColor;
        } else if (Color.alpha(baseColor) == 0) {
            /*
             * If the alpha is set to zero we assume it is a color that should not be shown in the
             * base color so we set a very transparent color as the derived color.
             */
            newColor = Color.argb(16, Color.red(baseColor), Color.green(baseColor),
                    Color.blue(baseColor));
        } else {
            /*
             * Darken by reducing color values by a constant. If the values differ too little from
             * the base color value then brighten the color instead which we assume differs a lot
             * more from the base color.
             */
            newColor = shiftColor(baseColor, -0x10);

            /* Create rough factor for the intensity difference between the two colors. */
            final int baseIntensity = Color.red(baseColor) + Color.green(baseColor)
                    + Color.blue(baseColor);
            final int newIntensity = Color.red(newColor) + Color.green(newColor)
                    + Color.blue(newColor);

            if (Math.abs(baseIntensity - newIntensity) < 0x10) {
                /*
                 * If the color values are relatively close to the previous values we brighten the
                 * color instead.
                 */
                return shiftColor(baseColor, 0x10);
            }
        }

        return newColor;
    }

    /**
     * Apply a shift factor to the red, green and blue values of an integer color value.
     * @param baseColor The integer color value to adjust.
     * @param shiftFactor The factor to shift the color values by.
     * @return The adjusted integer color value.
     */
    private static int shiftColor(final int baseColor,
                                  final int shiftFactor) {
        final int newRed = clampColor(Color.red(baseColor) + shiftFactor);
        final int newGreen = clampColor(Color.green(baseColor) + shiftFactor);
        final int newBlue = clampColor(Color.blue(baseColor) + shiftFactor);
        return Color.argb(Color.alpha(baseColor), newRed, newGreen, newBlue);
    }

    /**
     * Normalise an integer color value into a the valid range for color values.
     * @param value The element color value to normalise into a valid color value.
     * @return An integer value within the valid range for color value.
     */
    private static int clampColor(final int value) {
        return Math.min(255, Math.max(0, value));
    }

    /**
     * Enumeration of valid background styles for the component.
     */
    public enum BackgroundStyle {
        None,
        Stadium,
    }
}
