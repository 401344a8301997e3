/*
 * Custom LinearLayout that, when built from XML, inflates a progress indicator and an optional
 * message into itself. The message comes from a styled attribute, and the message view is hidden
 * when no message is given. The indeterminate drawable of the progress bar is then tinted with a
 * color resource.
 */
package se.evrivik.lib.ev_charger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class EvChargerProgressLayout extends LinearLayout {
    public EvChargerProgressLayout(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so both constructors run the same init.
        this(context, attrs, 0);
    }

    public EvChargerProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, LayoutIds.evChargerProgress, this);

        TextView msgTv = findViewById(ViewIds.progressMessage);
        // Try-with-resources closes the TypedArray, which releases it once the message has been
        // read.
        try (TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIdTables.evChargerProgressLayout, 0, 0)) {
            String msg = a.getString(ResourceIdTables.evChargerProgressLayoutMessage);
            if (msg != null) {
                msgTv.setText(msg);
            } else {
                msgTv.setVisibility(View.GONE);
            }
        }

        tintIndeterminateDrawable();
    }

    private void tintIndeterminateDrawable() {
        ProgressBar pb = findViewById(ViewIds.progressBar);
        Drawable d = pb.getIndeterminateDrawable();
        // SRC_IN keeps the drawable's shape and alpha but replaces its colors with the tint.
        d.setColorFilter(
                ContextCompat.getColor(pb.getContext(), ChargerDrawableIds.CHARGER_ICON_ID), PorterDuff.Mode.SRC_IN);
    }
}
