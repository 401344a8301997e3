/*
 * Clips each child to a rounded rectangle over the canvas clip bounds, with its own radius per
 * corner. When an ancestor id is configured, each radius shrinks by how far this view's edges plus
 * padding sit inside that ancestor, so the corners follow the ancestor's rounding. The ancestor is
 * searched for once and then cached, while the radii are recomputed on every child draw.
 */
package se.evrivik.lib.common.widget;

import app.media.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class MaskLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private final Rect clipBounds = new Rect();
    private final RectF boundsF = new RectF();
    /**
     * Eight values in Path.addRoundRect's x,y pair order (top-left, top-right, bottom-right,
     * bottom-left), each pair holding one radius twice.
     */
    private final float[] cornerRadii = new float[8];
    private final float[] adjustedRadii = new float[8];
    private final int cornerResId;
    private ViewGroup adjustmentAncestor;

    public MaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.MaskLayout, 0, 0);

        cornerResId = a.getResourceId(AttrIds.MaskLayout_adjustForParentId, -1);
        float radius = a.getDimension(AttrIds.MaskLayout_cornerRadius, 0f);
        cornerRadii[0] = a.getDimension(AttrIds.MaskLayout_topLeftRadius, radius);
        cornerRadii[1] = cornerRadii[0];
        cornerRadii[2] = a.getDimension(AttrIds.MaskLayout_topRightRadius, radius);
        cornerRadii[3] = cornerRadii[2];
        cornerRadii[4] = a.getDimension(AttrIds.MaskLayout_bottomRightRadius, radius);
        cornerRadii[5] = cornerRadii[4];
        cornerRadii[6] = a.getDimension(AttrIds.MaskLayout_bottomLeftRadius, radius);
        cornerRadii[7] = cornerRadii[6];
        a.recycle();
    }

    private void updateAdjustedRadii() {
        // Don't look for ancestor to adjust to if we already set one
        if (adjustmentAncestor == null && (adjustmentAncestor = findAdjustmentAncestor()) == null) {
            // Without an ancestor the configured radii are used unchanged.
            for (int i = 0; i < 4; i++) {
                adjustedRadii[i * 2] = cornerRadii[i * 2];
                adjustedRadii[i * 2 + 1] = cornerRadii[i * 2];
            }
            return;
        }
        final Rect anchorDrawingRect = new Rect();
        adjustmentAncestor.getDrawingRect(anchorDrawingRect);

        final Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        // Puts this view's rect in ancestor coordinates, so its left and top become distances from
        // the ancestor's edges.
        adjustmentAncestor.offsetDescendantRectToMyCoords(this, drawingRect);

        final int drawingLeft = drawingRect.left + getPaddingLeft();
        // Right and bottom insets are measured from the ancestor's far edges; padding adds to each
        // inset because children sit inside it.
        final int drawingRight = anchorDrawingRect.width() - drawingRect.right + getPaddingRight();
        final int drawingTop = drawingRect.top + getPaddingTop();
        final int drawingBottom = anchorDrawingRect.height() - drawingRect.bottom + getPaddingBottom();

        // Each corner shrinks by the larger of its two insets, never below zero: radius 16 with
        // left inset 4 and top inset 6 becomes 10.
        adjustedRadii[0] = Math.max(0, cornerRadii[0] - Math.max(drawingLeft, drawingTop));  // top-left
        adjustedRadii[1] = adjustedRadii[0];                                                // top-left
        adjustedRadii[2] = Math.max(0, cornerRadii[2] - Math.max(drawingRight, drawingTop)); // top-right
        adjustedRadii[3] = adjustedRadii[2];                                                // top-right
        adjustedRadii[4] = Math.max(0, cornerRadii[4] - Math.max(drawingRight, drawingBottom)); // bottom-right
        adjustedRadii[5] = adjustedRadii[4];                                                    // bottom-right
        adjustedRadii[6] = Math.max(0, cornerRadii[6] - Math.max(drawingLeft, drawingBottom));  // bottom-left
        adjustedRadii[7] = adjustedRadii[6];                                                    // bottom-left
    }

    private ViewGroup findAdjustmentAncestor() {
        ViewParent ancestor = getParent();
        while (ancestor instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) ancestor;
            if (group.getId() == cornerResId) return group;
            ancestor = ancestor.getParent();
        }
        return null;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        clipPath.reset();
        canvas.getClipBounds(clipBounds);
        boundsF.set(clipBounds);

        // Views without an id report -1, the same as the unset default, so the id check keeps the
        // search from matching any id-less parent.
        if (adjustmentAncestor != null || cornerResId != -1) {
            updateAdjustedRadii();
            clipPath.addRoundRect(boundsF, adjustedRadii, Path.Direction.CW);
        } else clipPath.addRoundRect(boundsF, cornerRadii, Path.Direction.CW);

        canvas.clipPath(clipPath);
        return super.drawChild(canvas, child, drawingTime);
    }

    public ViewGroup getAdjustmentAncestor() {
        return adjustmentAncestor;
    }

    public float[] getCornerRadii() {
        // A new array with one radius per corner in top-left, top-right, bottom-right, bottom-left
        // order; changing it leaves the layout unaffected.
        return new float[]{cornerRadii[0], cornerRadii[2], cornerRadii[4], cornerRadii[6]};
    }

    public void setAdjustmentAncestor(ViewGroup adjustmentAncestor) {
        // Replaces any found ancestor; invalidate triggers a redraw with recomputed radii.
        this.adjustmentAncestor = adjustmentAncestor;
        invalidate();
    }

    public void setCornerRadii(float[] radii) {
        // Each value sets both the x and y radius of one corner, in the order getCornerRadii uses.
        if (radii == null || radii.length != 4) throw new IllegalArgumentException("Must be 4 values");
        for (int i = 0; i < radii.length; i++) {
            cornerRadii[2 * i] = radii[i];
            cornerRadii[2 * i + 1] = radii[i];
        }
        invalidate();
    }
}
