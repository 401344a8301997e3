/*
 * Lays out children at pixel offsets from chosen edges and draws them group by group. Each child's
 * GroupLayoutParams holds an offset for each axis, an anchor bit saying which edge that offset
 * counts from, and alignment bits saying which part of the child sits on the offset. onLayout
 * places every visible child and files its index under its group; rebuildDrawingOrder then
 * flattens the groups into drawingOrder, which getChildDrawingOrder reads while drawing. The
 * drawing order therefore reflects the latest layout pass, and onMeasure sizes the layout from its
 * spec and minimums, never from its children.
 */
package app.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevio.core.model.IntegerValues;

/**
 * {@link ViewGroup} implementation with explicit control over children draw and layout order
 */
public abstract class OrderedGroupLayout extends ViewGroup {

    /**
     * Refs {@link #rebuildDrawingOrder()}, {@link #onLayout(boolean, int, int, int, int)}
     */
    private final IntegerValues drawingOrder = new IntegerValues();

    /**
     * Refs {@link #getGroupOrder(int)}
     */
    private final SparseArray<IntegerValues> groupedOrder = new SparseArray<>();

    /**
     * Returns list of child indexes for group, creating it if it doesn't exist yet
     *
     * <p>Reused frequently to minimize allocations</p>
     * @param group group number
     * @return list of indexes
     */
    private IntegerValues getGroupOrder(int group) {
        // A missing group gets a new empty list so the caller can add to it straight away.
        IntegerValues order = groupedOrder.get(group);
        if (order == null) {
            order = new IntegerValues();
            // append is cheapest when group numbers arrive in ascending order, but SparseArray
            // keeps its keys sorted whatever the order, and rebuildDrawingOrder relies on that.
            groupedOrder.append(group, order);
        }
        return order;
    }

    /**
     * Rebuilds {@link #drawingOrder} from {@link #groupedOrder} in ascending group order and clears the groups
     */
    private void rebuildDrawingOrder() {
        // Cleared first so that indexes from an earlier layout never mix with the current ones.
        drawingOrder.clear();
        int items = groupedOrder.size();
        // valueAt walks the keys in ascending order, so group -1 is drawn before group 0 and group
        // 0 before group 2. Inside a group, indexes keep the order onLayout added them, which is
        // child index order.
        for (int i = 0; i < items; i++) {
            IntegerValues groupOrder = groupedOrder.valueAt(i);
            drawingOrder.add(groupOrder.getItemsArray(), 0, groupOrder.size());
            // Group lists are emptied but kept in the array so the next layout reuses them; a
            // group with no children left contributes nothing.
            groupOrder.clear();
        }
    }

    /**
     * Constructor
     * @param context context
     */
    public OrderedGroupLayout(Context context) {
        super(context);
        // Without this flag the framework ignores getChildDrawingOrder and draws children in index
        // order.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     */
    public OrderedGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors must set the flag, or the grouped order never applies.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type fails this check, and ViewGroup then converts it through
        // generateLayoutParams(LayoutParams). That conversion is why onLayout can cast every
        // child's params to GroupLayoutParams.
        return p instanceof GroupLayoutParams;
    }

    /**
     * Hook through which onLayout places each child; a subclass can override it to adjust or
     * record the final bounds.
     */
    protected void layoutChild(View child, int left, int top, int right, int bottom) {
        child.layout(left, top, right, bottom);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The two-argument constructor anchors both offsets at 0, so a default child sits at the
        // top-left corner at its measured size.
        return new GroupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        // Params read from XML keep anchorFlags, gravity and both offsets at 0, so both offsets
        // count from the right and bottom edges until a setter runs.
        return new GroupLayoutParams(getContext(), attributeSet);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The group order is used only when it covers every child. GONE children are never filed,
        // so while any child is GONE, or before the first layout, drawing falls back to index
        // order. Example: with 3 children and one of them GONE, drawingOrder has size 2, which is
        // not 3, so i itself is returned.
        return drawingOrder.size() == childCount ? drawingOrder.get(i) : i;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // This layout's own width and height; they are used both for MATCH_PARENT children and for
        // offsets that count from the right or bottom edge.
        int measuredWidth = r - l;
        int measuredHeight = b - t;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children are neither placed nor filed into a group.
            if (child.getVisibility() != View.GONE) {
                GroupLayoutParams lp = (GroupLayoutParams)child.getLayoutParams();
                int anchorFlags = lp.anchorFlags;
                int gravity = lp.gravity;
                // MATCH_PARENT fills the whole width. Any other width, whether WRAP_CONTENT or
                // fixed, uses the width measured in onMeasure.
                int childWidth = lp.width != LayoutParams.MATCH_PARENT ? child.getMeasuredWidth() : measuredWidth;
                int childLeft;
                // Anchored means the offset counts from the left edge. Example with layout width
                // 100, offset 10 and child width 20: alignment 0 gives left 10, alignment 1 gives
                // 10 - 10 = 0, and alignment 2 gives 10 - 20 = -10.
                if (GroupLayoutParams.isHorizontalAnchored(anchorFlags)) {
                    switch (GroupLayoutParams.getHorizontalPosition(gravity)) {
                        case 1: // centered on the offset
                            childLeft = lp.horizontalOffset - childWidth / 2;
                            break;
                        case 2: // right edge at the offset
                            childLeft = lp.horizontalOffset - childWidth;
                            break;
                        // Alignment 0, and also 3, which getHorizontalPosition can return, puts
                        // the child's left edge on the offset.
                        default:
                            childLeft = lp.horizontalOffset;
                            break;
                    }
                }
                else {
                    // Not anchored: the offset counts inward from the right edge. With the same
                    // numbers, alignment 0 gives 100 - 10 = 90, alignment 1 gives 80 and alignment
                    // 2 gives 70, so under alignment 0 it is the child's left edge that sits on
                    // the offset.
                    switch (GroupLayoutParams.getHorizontalPosition(gravity)) {
                        case 1: // centered on the offset
                            childLeft = measuredWidth - lp.horizontalOffset - childWidth / 2;
                            break;
                        case 2: // right edge at the offset
                            childLeft = measuredWidth - lp.horizontalOffset - childWidth;
                            break;
                        default:
                            childLeft = measuredWidth - lp.horizontalOffset;
                            break;
                    }
                }
                // Same sizing rule as for the width.
                int childHeight = lp.height != LayoutParams.MATCH_PARENT ? child.getMeasuredHeight() : measuredHeight;
                int childTop;
                // The vertical axis mirrors the horizontal one with alignment values 4 and 8.
                // Example: height 200, offset 30 and child height 40, unanchored with alignment 8,
                // gives 200 - 30 - 40 = 130.
                if (GroupLayoutParams.isVerticalAnchored(anchorFlags)) {
                    switch (GroupLayoutParams.getVerticalPosition(gravity)) {
                        case 4: // centered on the offset
                            childTop = lp.verticalOffset - childHeight / 2;
                            break;
                        case 8: // bottom edge at the offset
                            childTop = lp.verticalOffset - childHeight;
                            break;
                        // Alignment 0, and also 12, puts the child's top edge on the offset.
                        default:
                            childTop = lp.verticalOffset;
                            break;
                    }
                }
                else {
                    switch (GroupLayoutParams.getVerticalPosition(gravity)) {
                        case 4: // centered on the offset
                            childTop = measuredHeight - lp.verticalOffset - childHeight / 2;
                            break;
                        case 8: // bottom edge at the offset
                            childTop = measuredHeight - lp.verticalOffset - childHeight;
                            break;
                        default:
                            childTop = measuredHeight - lp.verticalOffset;
                            break;
                    }
                }
                // The child is filed under its group in child index order, since the loop visits
                // children in that order.
                getGroupOrder(lp.group).add(i);
                // Right and bottom are left and top plus the child's size, so the child keeps its
                // full size even when it is placed partly outside this layout.
                layoutChild(child, childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
        // Runs after all children are placed, so the drawing order covers exactly the children
        // laid out in this pass.
        rebuildDrawingOrder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes of the specs are passed on to children; their modes are dropped.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured as UNSPECIFIED with the parent size as a hint, so they may report
        // sizes larger than this layout.
        measureChildren(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        // The layout's own size ignores its children. An EXACTLY spec gives the spec size, AT_MOST
        // gives the smaller of the suggested minimum and the spec, and UNSPECIFIED gives the
        // suggested minimum.
        setMeasuredDimension(
                resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, 0),
                resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec, 0));
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once rather than after the tap delay used for
        // scrolling containers.
        return false;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Copies only width and height; group, offsets, anchors and alignment start at 0.
        return new GroupLayoutParams(p);
    }

    /**
     * Layout params
     */
    public static class GroupLayoutParams extends LayoutParams {

        /**
         * Drawing group; children are drawn group by group in ascending group order
         */
        public int group = 0;

        /**
         * Left or right offset in pixels
         */
        public int horizontalOffset;

        /**
         * Top or bottom offset in pixels
         */
        public int verticalOffset;

        /**
         * Anchor flags, see {@link #isHorizontalAnchored(int)} and {@link #isVerticalAnchored(int)}
         */
        public int anchorFlags;

        /**
         * Alignment flags, see {@link #getHorizontalPosition(int)} and {@link #getVerticalPosition(int)}
         */
        public int gravity;

        /**
         * Constructor
         * @param width width
         * @param height height
         */
        public GroupLayoutParams(int width, int height) {
            // Passes offsets of 0 and 0 to the four-argument constructor, which anchors both axes
            // to the top-left.
            this(width, height, 0, 0);
        }

        /**
         * Returns horizontal alignment
         * @param gravity gravity param
         * @return 0 for left edge, 1 for center or 2 for right edge at the offset
         */
        public static int getHorizontalPosition(int gravity) {
            // Keeps the low two bits. A value of 3 is possible, and onLayout treats it like 0.
            return gravity & 3;
        }

        /**
         * Returns vertical alignment
         * @param gravity gravity param
         * @return 0 for top edge, 4 for center or 8 for bottom edge at the offset
         */
        public static int getVerticalPosition(int gravity) {
            // Keeps bits 2 and 3. A value of 12 is possible, and onLayout treats it like 0.
            return gravity & 0xc;
        }

        /**
         * Returns true if the horizontal offset is measured from the left edge, false - from the right edge
         * @param anchorFlags layout params anchor flags, see {@link #anchorFlags}
         * @return true if horizontal is anchored
         */
        public static boolean isHorizontalAnchored(int anchorFlags) {
            // Reads bit 0 of anchorFlags.
            return (anchorFlags & 1) != 0;
        }

        /**
         * Returns true if the vertical offset is measured from the top edge, false - from the bottom edge
         * @param anchorFlags layout params anchor flags, see {@link #anchorFlags}
         * @return true if vertical is anchored
         */
        public static boolean isVerticalAnchored(int anchorFlags) {
            // Reads bit 1 of anchorFlags.
            return (anchorFlags & 2) != 0;
        }

        /**
         * Sets vertical offset from the bottom edge with the child's bottom edge at the offset,
         * keeping horizontal alignment
         * @param verticalOffset vertical offset from the bottom edge
         */
        public void setVerticalOffset(int verticalOffset) {
            this.verticalOffset = verticalOffset;
            // Keeping only bit 0 leaves the horizontal anchor untouched and clears the vertical
            // one.
            anchorFlags &= 1;
            // Clears the vertical alignment bits before 8 is set. Example: gravity 5 becomes 1,
            // then 9.
            gravity &= 3;
            gravity |= 8;
        }

        /**
         * Fixed height
         * @param height height
         */
        public void setHeight(int height) {
            // Writes the inherited height field; nothing here requests a new layout.
            this.height = height;
        }

        /**
         * Sets anchored horizontal offset from the left edge with the child's left edge at the offset,
         * keeping vertical alignment
         * @param horizontalOffset anchored horizontal offset
         */
        public void setHorizontalOffset(int horizontalOffset) {
            this.horizontalOffset = horizontalOffset;
            // Clears bit 0 while keeping bit 1, and the next line sets bit 0 again.
            anchorFlags &= 2;
            anchorFlags |= 1;
            // Keeping only the vertical bits sets the horizontal alignment to 0, so the left edge
            // sits on the offset.
            gravity &= 0xc;
        }

        /**
         * Sets anchored horizontal offset from the left edge and horizontal alignment,
         * keeping vertical alignment
         * @param horizontalOffset anchored horizontal offset
         * @param horizontalGravity horizontal alignment, see {@link #getHorizontalPosition(int)}
         */
        public void setHorizontalOffsetWithGravity(int horizontalOffset, int horizontalGravity) {
            this.horizontalOffset = horizontalOffset;
            anchorFlags &= 2;
            anchorFlags |= 1;
            // horizontalGravity is ORed in without a mask, so a value with bit 2 or 3 set also
            // changes the vertical alignment; pass 0, 1 or 2.
            gravity = gravity & 0xc | horizontalGravity;
        }

        /**
         * Sets horizontal offset from the right edge with the child's right edge at the offset,
         * keeping vertical alignment
         * @param horizontalOffset horizontal offset from the right edge
         */
        public void setHorizontalEndOffset(int horizontalOffset) {
            this.horizontalOffset = horizontalOffset;
            // Clears the horizontal anchor so the offset counts from the right edge; alignment 2
            // then puts the child's right edge on it.
            anchorFlags &= 2;
            gravity &= 0xc;
            gravity |= 2;
        }

        /**
         * Sets anchored vertical offset from the top edge with the child's top edge at the offset,
         * keeping horizontal alignment
         * @param verticalOffset anchored vertical offset
         */
        public void setVerticalEndOffset(int verticalOffset) {
            this.verticalOffset = verticalOffset;
            anchorFlags &= 1;
            // Sets bit 1 while keeping bit 0.
            anchorFlags |= 2;
            // Vertical alignment becomes 0, so the top edge sits on the offset.
            gravity &= 3;
        }

        /**
         * Sets anchored vertical offset from the top edge and vertical alignment,
         * keeping horizontal alignment
         * @param verticalOffset anchored vertical offset
         * @param verticalGravity vertical alignment, see {@link #getVerticalPosition(int)}
         */
        public void setVerticalOffsetWithGravity(int verticalOffset, int verticalGravity) {
            this.verticalOffset = verticalOffset;
            anchorFlags &= 1;
            anchorFlags |= 2;
            // verticalGravity is also ORed in without a mask; pass 0, 4 or 8.
            gravity = gravity & 3 | verticalGravity;
        }

        /**
         * Fixed width
         * @param width width
         */
        public void setWidth(int width) {
            // Writes the inherited width field; nothing here requests a new layout.
            this.width = width;
        }

        /**
         * Constructor
         * @param width width
         * @param height height
         * @param leftOffset left offset
         * @param topOffset top offset
         */
        public GroupLayoutParams(int width, int height, int leftOffset, int topOffset) {
            super(width, height);
            // Each setter touches only its own axis. Together they give anchorFlags 3 and gravity
            // 0, which places the child's top-left corner at (leftOffset, topOffset).
            setHorizontalOffset(leftOffset);
            setVerticalEndOffset(topOffset);
        }

        /**
         * Constructor
         * @param context context
         * @param attributeSet XML attribute set
         */
        public GroupLayoutParams(Context context, AttributeSet attributeSet) {
            // Only the base class reads the attributes, so the custom fields start at 0.
            super(context, attributeSet);
        }

        /**
         * Constructor, creates new layout parameters from the given source layout params
         * @param source layout params to copy from
         */
        public GroupLayoutParams(LayoutParams source) {
            // Only width and height come from the source; the custom fields start at 0.
            super(source);
        }
    }
}
