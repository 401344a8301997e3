package se.evrivik.lib.common.widget;

import app.media.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Extended version of the Android check box widget which allows more control of the background
 * colors.
 */
public class CustomBgCheckBox extends AppCompatCheckBox {

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     */
    public CustomBgCheckBox(final Context context,
                          final AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    /**
     * Create an instance that support the building of custom background colors for of its states.
     * @param context The context in which to create the object.
     * @param attrs The list of custom attributes to associate with the object.
     * @param defStyleAttr The default style of the UI element.
     */
    public CustomBgCheckBox(final Context context,
                            final AttributeSet attrs,
                            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, AttrIds.customBgRadioButton, defStyleAttr, 0);
        final CustomBgRadioButton.BackgroundStyle style =
                CustomBgRadioButton.BackgroundStyle.values()[
                        array.getInt(AttrIds.customBgRadioButtonStyle, 0)];
        final Drawable background =
                CustomBgRadioButton.buildDrawable(style, array);
        array.recycle();
        if (background != null) {
            setBackground(background);
        }
    }
}
