/*
 * Draws custom graphics over the chart through a full-size child view added to the modifier
 * surface on attach and removed on detach. Touch down and move switch the overlay on and request a
 * redraw, while touch up and reset switch it off. The view's onDraw calls the abstract drawOverlay
 * only while the modifier is visible and the overlay is on. Redraws are posted, so they can be
 * requested off the UI thread.
 */
package chart.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.ui.layout.OrderedGroupLayout;
import app.services.ParentContext;

public abstract class OverlayModifierBase extends SurfaceModifierBase
{
    private OverlayView overlayView;
    /**
     * Gate read by OverlayView.onDraw; it stays false until the first down or move event.
     */
    private boolean overlayEnabled;

    //region Construction and Disposal

    protected OverlayModifierBase(Class seriesType)
    {
        super(seriesType);
    }

    @Override
    public void onAttach(ParentContext parentContext)
    {
        super.onAttach(parentContext);

        // Needs the themeProvider that super.onAttach resolves, so the super call must come first.
        overlayView = new OverlayView(themeProvider.getView().getContext());
        themeProvider.getModifierSurface().attach(overlayView);
    }

    @Override
    public void onDetach()
    {
        // The view is removed before super.onDetach, which sets surface to null.
        surface.getModifierSurface().detach(overlayView);
        super.onDetach();
    }

    protected abstract void drawOverlay(Canvas canvas);

    //endregion

    private void invalidateOverlay()
    {
        // overlayView is still null before the first attach, so events arriving earlier are
        // ignored here.
        if (isAttached())
            overlayView.postInvalidate();
    }

    @Override
    public void resetPosition()
    {
        super.resetPosition();
        overlayEnabled = false;
        invalidateOverlay();
    }

    @Override
    public void onDown(PointF point, boolean modifierOnly)
    {
        super.onDown(point, modifierOnly);
        overlayEnabled = true;
        invalidateOverlay();
    }

    @Override
    public void onUp(PointF point, boolean modifierOnly)
    {
        super.onUp(point, modifierOnly);
        overlayEnabled = false;
        invalidateOverlay();
    }

    @Override
    public void onMove(PointF point, boolean modifierOnly)
    {
        super.onMove(point, modifierOnly);
        overlayEnabled = true;
        invalidateOverlay();
    }

    //region Overlay View

    private class OverlayView extends View
    {
        private final OrderedGroupLayout.GroupLayoutParams layoutParams;

        public OverlayView(Context context)
        {
            super(context);

            // Match-parent params make the overlay canvas cover the whole modifier surface.
            layoutParams = new OrderedGroupLayout.GroupLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParams);
            // A plain View skips onDraw by default; clearing this flag makes onDraw run.
            setWillNotDraw(false);
        }

        /**
         * Background setters do nothing, so the overlay shows only what drawOverlay paints.
         */
        @Override
        public void setBackground(Drawable background) { }

        @Override
        public void setBackgroundColor(int color) { }

        @Override
        public void setBackgroundResource(int backgroundResource) { }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (!isVisible() || !overlayEnabled)
                return;

            drawOverlay(canvas);
        }
    }

    //endregion
}
