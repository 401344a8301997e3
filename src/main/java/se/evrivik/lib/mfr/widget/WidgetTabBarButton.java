/*
 * A tab-bar button that shows an icon and, only while selected, a label. Styled attributes choose
 * its background, optionally a gradient pair switched by the selected state. Selection swaps the
 * icon between two tinted copies of one bitmap, toggles the label and changes the layout params.
 * The selected button wraps its content and is sized in onMeasure to fit the label into the space
 * its siblings leave, while the others share the rest equally. bindToPlugin needs setPluginId
 * first; it loads the plugin's image through an ImageRequest that feeds setImage and sets the
 * label to the plugin's title.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;

import app.launch.ImageRequest;
import app.launch.PluginInfo;

import se.evrivik.lib.common.widget.GradientFillDrawable;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.StyleableRes;

/**
 * Tab bar view class.
 */
public class WidgetTabBarButton
    extends LinearLayout
{
    /**
     * The name bindToPlugin uses to look up the plugin; null until setPluginId.
     */
    private String pluginId;
    private TextView labelView;
    private ImageView iconView;

    /**
     * Two tinted copies of the same icon bitmap; both are null when there is no image.
     */
    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    public WidgetTabBarButton(
        @NonNull
        Context context,
        @Nullable
        AttributeSet attrs)
    {
        this(
            context,
            attrs,
            0);
    }

    public WidgetTabBarButton(
        @NonNull
        Context context,
        @Nullable
        AttributeSet attrs,
        int styleAttr)
    {
        super(
            context,
            attrs,
            styleAttr);

        // The attribute's integer indexes BackgroundStyle, so it must be 0 or 1. The default 0 is
        // None, which builds nothing and keeps the inherited background.
        TypedArray styleArray = getContext().obtainStyledAttributes(
            attrs,
            StyleableRes.tabBarButton,
            styleAttr,
            0);
        Drawable background = createBackground(
            BackgroundStyle.values()[styleArray.getInt(
                StyleableRes.tabBarButtonBackgroundStyle,
                0)],
            styleArray);
        // Recycled right after createBackground, which reads everything it needs from the array
        // before returning.
        styleArray.recycle();
        if (background != null)
        {
            setBackground(background);
        }
    }

    /**
     * Only Stadium produces a drawable; every other style returns null.
     */
    @Nullable
    private Drawable createBackground(
        @NonNull
        final BackgroundStyle backgroundStyle,
        @NonNull
        final TypedArray     styleArray)
    {
        Drawable result = null;

        switch (backgroundStyle)
        {
            case Stadium:
                // Orientation and angle are read once and shared by both states, so only the
                // colors differ.
                GradientFillDrawable.Orientation orientation = GradientFillDrawable.Orientation.values()[styleArray.getInt(
                    StyleableRes.tabBarButtonOrientation,
                    0)];
                int angle = styleArray.getInteger(
                    StyleableRes.tabBarButtonAngle,
                    0);
                GradientFillDrawable normalDrawable = new GradientFillDrawable();
                normalDrawable.setOrientation(orientation);
                normalDrawable.setStartColor(styleArray.getColor(
                    StyleableRes.tabBarButtonStartColor,
                    0xDEAD00));
                normalDrawable.setEndColor(styleArray.getColor(
                    StyleableRes.tabBarButtonEndColor,
                    0xDEAD00));
                normalDrawable.setAngle(angle);
                GradientFillDrawable selectedDrawable = new GradientFillDrawable();
                selectedDrawable.setOrientation(orientation);
                selectedDrawable.setAngle(angle);
                // Selected colors fall back to the normal ones, so leaving them out gives the same
                // look in both states.
                selectedDrawable.setStartColor(styleArray.getColor(
                    StyleableRes.tabBarButtonSelectedStartColor,
                    normalDrawable.getStartColor()));
                selectedDrawable.setEndColor(styleArray.getColor(
                    StyleableRes.tabBarButtonSelectedEndColor,
                    normalDrawable.getEndColor()));
                // StateListDrawable uses the first entry whose states match, so the selected entry
                // must come before the empty catch-all; reversed, the normal gradient would always
                // win.
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(
                    new int[] {android.R.attr.state_selected},
                    selectedDrawable);
                stateDrawable.addState(
                    new int[0],
                    normalDrawable);
                result = stateDrawable;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Either lookup is null when the layout lacks that id.
        iconView = (ImageView) findViewById(ResourceIdsPrimary.tabIcon);
        labelView = (TextView) findViewById(ResourceIdsPrimary.tabLabel);
    }

    @Override
    protected void onMeasure(
        int widthMeasureSpec,
        int heightMeasureSpec)
    {
        // Unselected buttons get the standard LinearLayout measurement; only the selected one
        // computes an exact width here.
        if (isSelected())
        {
            int parentWidth       = MeasureSpec.getSize(widthMeasureSpec);
            int childrenSize      = 0;
            int iconWidthMargins  = 0;
            int labelWidthMargins = 0;
            // Unless the spec is AT_MOST, its size is not taken as the available width, so the
            // parent's measured width inside its padding is used instead.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.AT_MOST)
            {
                ViewGroup parent = (ViewGroup) getParent();
                parentWidth = parent.getMeasuredWidth() - (parent.getPaddingLeft() + parent.getPaddingRight());
            }

            // Leading and trailing padding.
            childrenSize += getPaddingLeft() + getPaddingRight();
            if ((iconView != null)
                && (iconView.getVisibility() != GONE))
            {
                ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
                int                    iconMeasureMode  = MeasureSpec.UNSPECIFIED;
                int                    iconWidth        = iconLayoutParams.width;
                // The icon needs a concrete width; wrap or match is logged and measured as width 0
                // with no limit.
                if (iconWidth > 0)
                {
                    iconMeasureMode = MeasureSpec.EXACTLY;
                }
                else
                {
                    Logger2.warn("Unhandled layout width of " + getClass().getName() +
                                 ": " +
                                 ((iconWidth == LayoutParams.WRAP_CONTENT)
                                  ? "WRAP_CONTENT"
                                  : "MATCH_PARENT") + " - expected concrete value.");
                    iconWidth = 0;
                }
                if (iconLayoutParams instanceof MarginLayoutParams)
                {
                    MarginLayoutParams marginParams = (MarginLayoutParams) iconLayoutParams;
                    iconWidthMargins = marginParams.leftMargin + marginParams.rightMargin;
                }
                iconView.measure(
                    MeasureSpec.makeMeasureSpec(
                        iconWidth,
                        iconMeasureMode),
                    MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED));
                childrenSize += iconWidthMargins + iconView.getMeasuredWidth();
            }
            // Padding plus icon size is subtracted once for every child of the parent, reserving
            // room for each sibling. With parent width 1000, padding 16+16 and a 48 px icon with 8
            // of margin, each button takes 88; four buttons leave 648, and label margins of 10
            // leave 638 as the label's bound.
            int spaceLeft = parentWidth - childrenSize * (((ViewGroup) getParent()).getChildCount());
            if ((labelView != null)
                && (labelView.getVisibility() != GONE))
            {
                ViewGroup.LayoutParams labelLayoutParams = labelView.getLayoutParams();
                if (labelLayoutParams instanceof MarginLayoutParams)
                {
                    MarginLayoutParams marginParams = (MarginLayoutParams) labelLayoutParams;
                    labelWidthMargins = marginParams.leftMargin + marginParams.rightMargin;
                    spaceLeft -= labelWidthMargins;
                }
                // AT_MOST lets a short label stay short; a negative remainder is raised to 0.
                labelView.measure(
                    MeasureSpec.makeMeasureSpec(
                        Math.max(
                            0,
                            spaceLeft),
                        MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED));
            }
            // The final width is the sum of padding, margins and both measured widths, passed on
            // as EXACTLY so LinearLayout uses it unchanged.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                getPaddingLeft() + getPaddingRight() + iconWidthMargins + labelWidthMargins + iconView.getMeasuredWidth() + labelView.getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        }
        super.onMeasure(
            widthMeasureSpec,
            heightMeasureSpec);
    }

    /**
     * A null image clears both drawables, leaving the icon empty.
     */
    void setImage(Bitmap image)
    {
        if (image == null)
        {
            normalDrawable = null;
            selectedDrawable = null;
        }
        else
        {
            Resources resources = getResources();

            selectedDrawable = new BitmapDrawable(
                resources,
                image);

            // A color with zero alpha means no tint; otherwise SRC_IN keeps the icon's shape from
            // its alpha and fills it with that color.
            int color = resources.getColor(ColorRes.tabIconSelected);

            if (Color.alpha(color) > 0)
            {
                selectedDrawable.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN);
            }

            // A second drawable from the same bitmap, so each copy carries its own color filter.
            normalDrawable = new BitmapDrawable(
                resources,
                image);

            color = resources.getColor(ColorRes.tabIconNormal);

            if (Color.alpha(color) > 0)
            {
                normalDrawable.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN);
            }
        }
        updateIconDrawable();
    }

    public void setPluginId(String value)
    {
        pluginId = value;
    }

    @Override
    public void setSelected(boolean value)
    {
        // The label shows only while selected, and width and weight are reset afterwards so the
        // next layout pass picks up the new size.
        super.setSelected(value);

        updateIconDrawable();

        if (labelView != null)
        {
            labelView.setVisibility(
                value
                ? VISIBLE
                : GONE);
        }
        updateLayoutParams();
    }

    private void updateIconDrawable()
    {
        if (iconView != null)
        {
            iconView.setImageDrawable(
                isSelected()
                ? selectedDrawable
                : normalDrawable);
        }
    }

    private void updateLayoutParams()
    {
        // The selected button wraps its content, the others share the remaining space.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only LinearLayout params are changed, so the sizing rule applies only when the button
        // sits in a LinearLayout.
        if (layoutParams instanceof LayoutParams)
        {
            LayoutParams linearLayoutParams = (LayoutParams) layoutParams;
            if (isSelected())
            {
                linearLayoutParams.width = LayoutParams.WRAP_CONTENT;
                linearLayoutParams.weight = 0;
            }
            else
            {
                linearLayoutParams.width = 0;
                linearLayoutParams.weight = 1f;
            }
            // Reassigning the params requests a new layout.
            setLayoutParams(linearLayoutParams);
        }
    }

    void bindToPlugin()
    {
        // Returns without touching icon or label when no plugin matches pluginId.
        PluginInfo    plugin = MfrApplication.getInstance().getResourceByName(pluginId);
        ImageRequest imageRequest;
        if (plugin == null)
        {
            return;
        }

        imageRequest = plugin.getImageRequest();

        if (imageRequest != null)
        {
            PluginImageCallback callback = new PluginImageCallback(this);
            // With placeholder id 0, a placeholder request clears the icon; error and empty states
            // map to the tab's own drawables.
            PluginImageTarget   target   = new PluginImageTarget(
                0,
                DrawableIds.tabIconError,
                DrawableIds.tabIconEmpty,
                callback);

            // The target is added to the request and then bound to this button, which becomes the
            // view its setBitmap and setPlaceholder receive.
            imageRequest.addInterceptor(target);
            target.bind(
                imageRequest,
                this);
        }
        if (labelView != null)
        {
            labelView.setText(plugin.getTitle());
        }
    }

    public enum BackgroundStyle
    {
        None,
        Stadium,
    }

    /**
     * Passes a finished load's bitmap to the button.
     */
    private static class PluginImageCallback
        implements ImageRequest.ImageListener
    {
        final private WidgetTabBarButton button;

        private PluginImageCallback(WidgetTabBarButton button)
        {
            this.button = button;
        }

        @Override
        public void onLoaded(
            @NonNull
            ImageRequest request,
            @NonNull
            final ImageRequest.ImageData data)
        {
            button.setImage(data.getBitmap());
        }
    }

    private static class PluginImageTarget
        extends ImageRequest.ImageTarget
    {
        public PluginImageTarget(
            int placeholderId,
            int errorId,
            int emptyId,
            ImageRequest.ImageListener imageListener)
        {
            super(
                placeholderId,
                errorId,
                emptyId,
                imageListener);
        }

        @Override
        public void setBitmap(
            @Nullable
            Bitmap bitmap,
            @NonNull
            View view)
        {
            // Views of any other type are ignored.
            if (view instanceof WidgetTabBarButton)
            {
                ((WidgetTabBarButton) view).setImage(bitmap);
            }
        }

        @Override
        public void setPlaceholder(
            int resId,
            @NonNull
            View view)
        {
            if (view instanceof WidgetTabBarButton)
            {
                // A zero resource id clears the icon; any other id is decoded from resources and
                // shown as if it were the loaded image.
                if (resId == 0)
                {
                    setBitmap(
                        null,
                        view);
                }
                else
                {
                    Bitmap bitmap = BitmapFactory.decodeResource(
                        view.getResources(),
                        resId);
                    ((WidgetTabBarButton) view).setImage(bitmap);
                }
            }
        }
    }
}
