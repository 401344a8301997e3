/*
 * Gives a container's background a top inset of half its first child's height by wrapping the
 * drawable in a one-layer LayerDrawable. updateInset can be called repeatedly, and it only does
 * work until a non-zero inset has been found.
 */
package se.evrivik.lib.mapfragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

public class InsetDecorator {

    private final ViewGroup container;
    private int             topInset;

    protected InsetDecorator(ViewGroup container) {
        this.container = container;
    }

    /**
     * A background that is already a LayerDrawable is left alone, so repeated calls never nest
     * wrappers. A null background is also skipped.
     */
    private void applyInset() {
        Drawable drawable = container.getBackground();
        if ((drawable != null) && !(drawable instanceof LayerDrawable)) {
            LayerDrawable layers = new LayerDrawable(new Drawable[]{drawable});
            layers.setLayerInset(
                    0,
                    0,
                    topInset,
                    0,
                    0);
            container.setBackground(layers);
        }
    }

    protected void updateInset() {
        // A topInset of 0 means the inset is not yet known. An unmeasured child reports height 0,
        // so the method keeps retrying on later calls. For example, a 48 px child gives an inset
        // of 24 and applies it once.
        if ((topInset == 0) && (container.getChildCount() > 0)) {
            View child0 = container.getChildAt(0);
            if (child0 != null) {
                topInset = child0.getHeight() / 2;
                if (topInset != 0) {
                    applyInset();
                }
            }
        }
    }
}
