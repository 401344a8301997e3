/*
 * A button that names one scene in the tab bar. Its title comes from the plugin resource
 * registered under its plugin id. Its background is chosen by a styled attribute: either none,
 * keeping the theme's background, or a pair of gradients that a StateListDrawable switches between
 * by selection state. Overriding setSelected keeps the text weight and colour in step with that
 * selection state, so the caller only has to toggle selection.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.launch.PluginInfo;
import se.evrivik.lib.common.widget.GradientFillDrawable;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.StyleableRes;

/**
 * Button for selecting a scene in a {@link WidgetTabBar}.
 */
public class WidgetSceneBarButton extends AppCompatButton
{
    public enum Style
    {
        None, Stadium
    }

    /**
     * Key used by updateText to find the title. It must be set through setPluginId before
     * updateText has any effect.
     */
    private String pluginId;

    public WidgetSceneBarButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private Drawable createBackground(Style style, TypedArray styleAttrs)
    {
        Drawable bg = null;

        switch (style) {
            case None: {
                break;
            }
            case Stadium: {
                // The attribute is taken as an index into the enum's constants. A value outside
                // that range throws ArrayIndexOutOfBoundsException.
                final GradientFillDrawable.Orientation orientation = GradientFillDrawable.Orientation.values()[styleAttrs
                        .getInt(
                                StyleableRes.WidgetSceneBarButton_gradientOrientation, 0)];

                final int angle = styleAttrs.getInteger(StyleableRes.WidgetSceneBarButton_gradientAngle, 0);

                final GradientFillDrawable gradientDef = new GradientFillDrawable();
                gradientDef.setOrientation(orientation);
                // The literal colour is only the value used when the style does not define
                // startColor or endColor.
                gradientDef.setStartColor(styleAttrs.getColor(StyleableRes.WidgetSceneBarButton_startColor,
                        0xDEAD00));
                gradientDef.setEndColor(styleAttrs.getColor(StyleableRes.WidgetSceneBarButton_endColor,
                        0xDEAD00));
                gradientDef.setAngle(angle);

                final GradientFillDrawable gradientSel = new GradientFillDrawable();
                gradientSel.setOrientation(orientation);
                gradientSel.setAngle(angle);
                // Selected colours fall back to the normal gradient's colours. If a style omits
                // them, both states look the same and only the text style marks the selection.
                gradientSel.setStartColor(styleAttrs.getColor(StyleableRes.WidgetSceneBarButton_selectedStartColor,
                        gradientDef.getStartColor()));
                gradientSel.setEndColor(styleAttrs.getColor(StyleableRes.WidgetSceneBarButton_selectedEndColor,
                        gradientDef.getEndColor()));

                final StateListDrawable st = new StateListDrawable();
                // StateListDrawable uses the first state set that matches. The catch-all empty set
                // must therefore be added after the selected entry, or it would hide the selected
                // gradient.
                st.addState(new int[]{android.R.attr.state_selected}, gradientSel);
                st.addState(new int[]{}, gradientDef);

                bg = st;
                break;
            }
        }

        return bg;
    }

    private void updateTextStyle()
    {
        final Resources r = getResources();

        // Called after the selection changes. Selected text is bold and uses the selected colour;
        // unselected text uses the normal colour.
        if (isSelected()) {
            this.setTypeface(this.getTypeface(), Typeface.BOLD);
            this.setTextColor(r.getColor(ColorRes.mfrSceneButton_textColorSelected));
        }
        else {
            // Typeface.create derives a plain variant of the current typeface, so the bold applied
            // on selection is removed again.
            this.setTypeface(Typeface.create(this.getTypeface(), Typeface.NORMAL));
            this.setTextColor(r.getColor(ColorRes.mfrSceneButton_textColor));
        }

    }

    void updateText()
    {
        // If no resource is registered under pluginId, including when it was never set, the text
        // stays as it is.
        final PluginInfo pi = MfrApplication.getInstance().getResourceByName(pluginId);
        if (pi != null) {
            setText(pi.getTitle());
        }
    }

    public WidgetSceneBarButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                StyleableRes.WidgetSceneBarButton,
                defStyle,
                0);

        // The default of 0 selects None, so a style without backgroundStyle keeps the inherited
        // background.
        final Style style = Style.values()[a.getInt(StyleableRes.WidgetSceneBarButton_backgroundStyle, 0)];

        final Drawable bg = createBackground(style, a);

        // Recycled only after createBackground has read every colour and gradient attribute from
        // the array.
        a.recycle();

        if (bg != null) {
            setBackground(bg);
        }
    }

    public void setPluginId(String pluginId)
    {
        this.pluginId = pluginId;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // super runs first so that isSelected() already returns the new value when updateTextStyle
        // reads it.
        super.setSelected(selected);
        updateTextStyle();
    }
}
