/*
 * Inflates a fixed layout into this RelativeLayout, then fills its title, subtitle, icon
 * description and content slot from XML attributes. The two-argument constructor passes 0 as the
 * style attribute to the three-argument one, which runs init once after super. init has to inflate
 * first, because every view it looks up comes from that inflated layout.
 */
package se.evrivik.lib.mfr.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mapfragment.StyleableRes;

/**
 * Container view with a title, an optional subtitle, an icon and an optional content layout.
 */
public class TitledContainer extends RelativeLayout {
    public TitledContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitledContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Initializes this view.
     *
     * @param context Context used for inflating and reading attributes
     * @param attrs   Collection of attributes to parse
     */
    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this container, so the
        // findViewById calls below can resolve them.
        inflate(context, ResourceIdsTertiary.titled_container, this);

        TextView titleTextView = findViewById(ResourceIdsPrimary.title);
        TextView subtitleTextView = findViewById(ResourceIdsPrimary.subtitle);
        ImageView iconView = findViewById(ResourceIdsPrimary.icon);
        FrameLayout containerLayout = findViewById(ResourceIdsPrimary.content);

        // Values come only from the XML attributes and the theme, with no default style attribute
        // or resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.TitledContainer, 0, 0);
        try {
            String title = a.getString(StyleableRes.TitledContainer_title);
            String subtitle = a.getString(StyleableRes.TitledContainer_subtitle);
            String contentDesc = a.getString(StyleableRes.TitledContainer_iconDescription);
            // -1 is the marker for "no contentLayout attribute", which the check further down
            // tests for.
            int contentLayoutRes = a.getResourceId(StyleableRes.TitledContainer_contentLayout, -1);

            // Without a title attribute, the title view keeps whatever text the layout gives it.
            if (title != null) {
                titleTextView.setText(title);
            }
            if (subtitle != null) {
                subtitleTextView.setText(subtitle);
            } else {
                // A missing subtitle hides the view with GONE, so it takes no space in the layout.
                subtitleTextView.setVisibility(GONE);
            }
            if (contentDesc != null) {
                iconView.setContentDescription(contentDesc);
            }
            if (contentLayoutRes != -1) {
                // attachToRoot false still uses containerLayout to build the child's layout
                // params, but returns the child itself so the next line can add it.
                View childLayout = LayoutInflater.from(context).inflate(contentLayoutRes, containerLayout, false);
                containerLayout.addView(childLayout);
            }
        } finally {
            // Recycling in finally hands the TypedArray back even if a lookup or inflation throws.
            a.recycle();
        }
    }
}
