/*
 * Tab bar button that shows a plugin's icon and title and restyles both when its selected state
 * changes. After inflation it finds its icon and label children. Once a plugin ID is set,
 * loadPlugin looks the plugin up, binds its icon request to this view and sets the label. Loaded
 * bitmaps and placeholders arrive through setImage. setImage builds separately tinted drawables
 * for the selected and unselected looks, so setSelected only has to swap them.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**  * This is a tab bar button for the accessibility tab bar
 */
public class WidgetAccessibilityTabBarButton extends LinearLayout {
    private String pluginId;

    /**
     * Both icons wrap the same bitmap and differ only in color filter.
     */
    private Drawable selectedIcon;

    private Drawable unselectedIcon;

    private ImageView iconView;

    private TextView labelView;

    public WidgetAccessibilityTabBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetAccessibilityTabBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateIcon() {
        if (iconView != null) {
            iconView.setImageDrawable(isSelected() ? selectedIcon : unselectedIcon);
        }
    }

    private void updateLabelStyle() {
        Resources res = getResources();
        if (labelView != null) {
            if (isSelected()) {
                // Bold is applied on top of the current typeface; the unselected branch goes
                // through Typeface.create to drop the bold style again.
                labelView.setTypeface(labelView.getTypeface(),
                        Typeface.BOLD);
            } else {
                labelView.setTypeface(Typeface.create(labelView.getTypeface(), Typeface.NORMAL));
            }
            // Text color switches between the two tab bar colors on every state change.
            int inactive = res.getColor(ColorRes.tab_bar_text);
            int active = res.getColor(ColorRes.tab_bar_text_selected);
            labelView.setTextColor(isSelected() ? active : inactive);
        }
    }

    /**
     * Needs setPluginId first, since the ID is the lookup key; an unknown ID leaves icon and label
     * as they are.
     */
    void loadPlugin() {
        MfrApplication app = MfrApplication.getInstance();
        PluginInfo plugin = app.getResourceByName(pluginId);
        if (plugin != null) {
            ImageRequest request = plugin.getIconRequest();
            if (request != null) {
                // The error and loading drawable IDs are handed to the target, whose
                // setPlaceholder below decodes a nonzero ID into the icon.
                ImageRequest.ImageTarget target = new PluginImageTarget(
                        0,
                        DrawableIds.tab_bar_icon_error,
                        DrawableIds.tab_bar_icon_loading,
                        new BitmapLoadListener(this));
                request.addInterceptor(target);
                target.bind(request, this);
            }
            // Set title
            if (labelView != null) {
                labelView.setText(plugin.getTitle());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(ResourceIdsPrimary.tab_icon);
        labelView = findViewById(ResourceIdsPrimary.tab_label);
    }

    void setImage(Bitmap icon) {
        if (icon == null) {
            selectedIcon = null;
            unselectedIcon = null;
        } else {
            Resources res = getResources();
            selectedIcon = new BitmapDrawable(res, icon);
            int selectedTint = res.getColor(ColorRes.tab_bar_icon_selected);
            // A fully transparent tint color means no tint, and the bitmap keeps its own colors;
            // otherwise SRC_IN paints the tint through the bitmap's alpha, recoloring its shape.
            if (Color.alpha(selectedTint) > 0) {
                selectedIcon.setColorFilter(selectedTint, PorterDuff.Mode.SRC_IN);
            }
            unselectedIcon = new BitmapDrawable(res, icon);
            int unSelectedTint = res.getColor(ColorRes.tab_bar_icon);
            if (Color.alpha(unSelectedTint) > 0) {
                unselectedIcon.setColorFilter(unSelectedTint, PorterDuff.Mode.SRC_IN);
            }
        }
        // Applied at once, so an icon that arrives while the button is selected shows in its
        // selected version.
        updateIcon();
    }

    public void setPluginId(String id) {
        pluginId = id;
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so isSelected() already returns the new value in both helpers.
        super.setSelected(selected);
        updateIcon();
        updateLabelStyle();
    }

    /**
     * Forwards a finished load to the button's setImage.
     */
    private static class BitmapLoadListener implements ImageRequest.ImageListener {
        private final WidgetAccessibilityTabBarButton button;

        @Override
        public void onLoaded(ImageRequest request, ImageRequest.ImageData data) {
            button.setImage(data.getBitmap());
        }

        private BitmapLoadListener(WidgetAccessibilityTabBarButton button) {
            this.button = button;
        }
    }

    private static class PluginImageTarget extends ImageRequest.ImageTarget {

        /**
         * Create an icon image target
         */
        public PluginImageTarget(int options, int errorResourceId, int waitingResourceId,
                                 ImageRequest.ImageListener listener) {
            super(options, errorResourceId, waitingResourceId, listener);
        }

        @Override
        public void setBitmap(Bitmap bitmap, View v) {
            if (v instanceof WidgetAccessibilityTabBarButton) {
                ((WidgetAccessibilityTabBarButton) v).setImage(bitmap);
            }
        }

        @Override
        public void setPlaceholder(int resourceId, View v) {
            if (v instanceof WidgetAccessibilityTabBarButton) {
                // ID 0 clears both icons; any other ID is decoded as a bitmap and tinted like a
                // loaded icon.
                if (resourceId == 0) {
                    setBitmap(null, v);
                } else {
                    Bitmap ph = BitmapFactory.decodeResource(v.getResources(), resourceId);
                    ((WidgetAccessibilityTabBarButton) v).setImage(ph);
                }
            }
        }

    }
}
