package se.evrivik.lib.common.widget;

import app.media.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Extended version of the Android radio button widget which allows more control of the background
 * colors.
 */
public class CustomBgRadioButton extends AppCompatRadioButton {

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the widget.
     * @param attrs The list of custom attributes to associate with the object.
     */
    public CustomBgRadioButton(final Context context,
                               final AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     * @param defStyleAttr The default style of the UI element.
     */
    public CustomBgRadioButton(final Context context,
                               final AttributeSet attrs,
                               final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, AttrIds.customBgRadioButton, defStyleAttr, 0);
        final BackgroundStyle style =
                BackgroundStyle.values()[array.getInt(AttrIds.customBgRadioButtonStyle, 0)];
        final Drawable background = buildDrawable(style, array);
        array.recycle();

        if (background != null) {
            setBackground(background);
        }
    }

    /**
     * Build the background for the current instance of the Button object from the provided array of
     * custom attribute values.
     *
     * @param style Identifier of the specific style of background component to build.
     * @param array The array of custom attributes values to use when changing the properties of the
     *              background style component to build.
     * @return An instance of the Drawable that will use as the background for the button.
     */
    public static Drawable buildDrawable(final BackgroundStyle style,
                                   final TypedArray array) {
        final Drawable background;

        switch (style) {
            case Stadium:
                final GradientFillDrawable.Orientation orientation =
                        GradientFillDrawable.Orientation.values()[
                                array.getInt(AttrIds.customBgRadioButtonOrientation, 0)];
                final int angle = array.getInteger(AttrIds.customBgRadioButtonAngle, 0);

                /* Enabled - release state background color. */
                final GradientFillDrawable enable = new GradientFillDrawable();
                enable.setOrientation(orientation);
                enable.setAngle(angle);
                enable.setStartColor(
                        array.getColor(AttrIds.customBgRadioButtonEnabledStartColor, 0xdead00));
                enable.setEndColor(
                        array.getColor(AttrIds.customBgRadioButtonEnabledEndColor, 0xdead00));

                /* Default state back color. */
                final GradientFillDrawable deflt = new GradientFillDrawable();
                deflt.setOrientation(orientation);
                deflt.setAngle(angle);
                deflt.setStartColor(
                        array.getColor(AttrIds.customBgRadioButtonDefaultStartColor,
                                enable.getStartColor()));
                deflt.setEndColor(
                        array.getColor(AttrIds.customBgRadioButtonDefaultEndColor, enable.getEndColor()));

                /* Focused state back color. */
                final GradientFillDrawable focus = new GradientFillDrawable();
                focus.setOrientation(orientation);
                focus.setAngle(angle);
                focus.setStartColor(
                        array.getColor(AttrIds.customBgRadioButtonFocusedStartColor,
                                CustomBgButton.deriveStateColor(enable.getStartColor())));
                focus.setEndColor(
                        array.getColor(AttrIds.customBgRadioButtonFocusedEndColor,
                                CustomBgButton.deriveStateColor(enable.getEndColor())));

                /* Checked state back color. */
                final GradientFillDrawable selected = new GradientFillDrawable();
                selected.setOrientation(orientation);
                selected.setAngle(angle);
                selected.setStartColor(
                        array.getColor(AttrIds.customBgRadioButtonCheckedStartColor,
                                enable.getStartColor()));
                selected.setEndColor(
                        array.getColor(AttrIds.customBgRadioButtonCheckedEndColor, enable.getEndColor()));

                /* Checked and focused state back color. */
                final GradientFillDrawable focused = new GradientFillDrawable();
                focused.setOrientation(orientation);
                focused.setAngle(angle);
                focused.setStartColor(
                        array.getColor(AttrIds.customBgRadioButtonCheckedFocusedStartColor, CustomBgButton
                                .deriveStateColor(selected.getStartColor())));
                focused.setEndColor(
                        array.getColor(AttrIds.customBgRadioButtonCheckedFocusedEndColor, CustomBgButton
                                .deriveStateColor(selected.getEndColor())));

                background = new StateListDrawable();
                ((StateListDrawable) background).addState(new int[] {android.R.attr.state_enabled,
                        android.R.attr.state_checked, android.R.attr.state_focused}, focused);
                ((StateListDrawable) background).addState(new int[] {android.R.attr.state_enabled,
                        android.R.attr.state_checked}, selected);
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
