/*
 * Draws its children rotated by one shared angle and keeps touch input consistent with what is
 * drawn. onMeasure measures children normally, sets each child's pivot to its center, applies the
 * angle with setRotation, and grows its own size to the bounding box of the rotated area. onLayout
 * centers the children when rotated so they turn in place. Touch input needs no mapping here: the
 * normal dispatch already maps each event through a rotated child's inverse matrix. A new angle
 * reaches the children only on the next measure pass.
 */
package app.ui.layout;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.util.ThreadUtils;

/**
 * {@link View} wrapper which rotates content to any angle using view rotation
 */
public abstract class RotatableLayout extends ViewGroup {

    /**
     * Rotation angle in degrees applied to children
     */
    private float rotationAngle = 0f;

    /**
     * Posted when the rotation angle changes
     */
    private final Runnable redrawTask = new ThreadUtils.ViewRefreshTask(this);

    /**
     * Reused rect for computing rotated bounds
     */
    private final RectF bounds = new RectF();

    /**
     * Matrix which is used for events translation
     */
    private final Matrix rotationMatrix = new Matrix();

    /**
     * Maps event location through the inverse rotation around the view center
     * @param event event to translate
     */
    private void rotateEvent(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        // The negative angle around the view center undoes the children's rotation, so children
        // receive coordinates in their unrotated frame.
        rotationMatrix.setRotate(-rotationAngle, width / 2f, height / 2f);
        float pts[] = new float[2];
        pts[0] = event.getX();
        pts[1] = event.getY();
        rotationMatrix.mapPoints(pts);
        // The event is changed in place, so the caller also sees the mapped location after
        // dispatch.
        event.setLocation(pts[0], pts[1]);
    }

    /**
     * Returns true if view rotated and layout & measures must be modified for this
     * @return true if rotated
     */
    private boolean isRotated() {
        return rotationAngle != 0f;
    }

    /**
     * Constructor
     * @param context context
     */
    public RotatableLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns rotation angle
     * @return rotation angle
     */
    public final float getRotationAngle() {
        return rotationAngle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftPad = getPaddingLeft();
        int rightPad = getPaddingRight();
        int topPad = getPaddingTop();
        int bottomPad = getPaddingBottom();
        // Content size inside the padding. Example: l = 0, r = 300 and padding 10 on each side
        // give a width of 300 - 10 - 10 = 280.
        int width = r - rightPad - (l + leftPad);
        int height = b - bottomPad - (t + topPad);
        if (isRotated()) {
            // Center of the padded area. Each child is laid out around it at its measured size,
            // and because onMeasure put the pivot at the child's center, the rotation turns the
            // child in place.
            int centerX = leftPad + width / 2;
            int centerY = topPad + height / 2;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    int halfWidth = child.getMeasuredWidth() / 2;
                    int halfHeight = child.getMeasuredHeight() / 2;
                    child.layout(centerX - halfWidth, centerY - halfHeight, halfWidth + centerX, halfHeight + centerY);
                }
            }
        }
        else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    // Unrotated children all fill the padded area, whatever their measured size.
                    child.layout(leftPad, topPad, leftPad + width, topPad + height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // measureChild takes this layout's padding off the specs before measuring.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childWidth);
                maxHeight = Math.max(maxHeight, childHeight);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
                // The pivot sits at the center of the measured size, so setRotation turns the
                // child around its middle; an angle of 0 leaves it unrotated.
                child.setPivotX(childWidth / 2);
                child.setPivotY(childHeight / 2);
                child.setRotation(rotationAngle);
            }
        }
        maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        int width = resolveSizeAndState(maxWidth, widthMeasureSpec, childState);
        // The height state is shifted by 16 bits, the MEASURED_HEIGHT_STATE_SHIFT the framework
        // expects.
        int height = resolveSizeAndState(maxHeight, heightMeasureSpec, childState << 16);
        if (isRotated()) {
            // The measured size becomes the axis-aligned bounds of the rotated rectangle. Example:
            // 200x100 at 90 degrees gives 100x200, and at 45 degrees both sides become round(300 *
            // 0.7071) = 212.
            rotationMatrix.setRotate(rotationAngle, width / 2f, height / 2f);
            bounds.set(0, 0, width, height);
            rotationMatrix.mapRect(bounds);
            width = Math.round(bounds.width());
            height = Math.round(bounds.height());
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Sets rotation angle
     * @param rotationAngle rotation angle
     */
    public final void setRotationAngle(float rotationAngle) {
        // An unchanged angle posts nothing.
        if (this.rotationAngle == rotationAngle) {
            return;
        }
        this.rotationAngle = rotationAngle;
        // The refresh task is handed to ThreadUtils.runOnUiThread instead of being run here.
        ThreadUtils.runOnUiThread(redrawTask);
    }
}
