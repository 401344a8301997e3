/*
 * Sorts layout elements into eight groups, an inner and an outer one per side, chosen from each
 * element's anchor side and outer flag. Each measure pass runs all eight groups into one shared
 * LayoutMeasure, which they only raise through max. It then derives the content rectangle from the
 * accumulated space and margin values, gives that rectangle to the chart surfaces and arranges
 * each group in its strip. Attaching, detaching and side changes all go through pickGroup, which
 * yields a group only while this layout holds a chart surface.
 */
package app.layout;

import app.util.Logger2;
import axis.AnchorSide;
import element.LayoutElement;
import util.callbacks.Size;

public class AnnotationLayout extends SurfaceLayoutBase {
    public final LayoutGroup innerBottom;
    public final LayoutGroup innerLeft;
    public final LayoutGroup innerRight;
    public final LayoutGroup innerTop;
    /**
     * Scratch accumulator shared by all eight groups within one measureLayout call; it is zeroed
     * in that call's finally block, so it carries no values between passes.
     */
    private final LayoutMeasure measurements;
    public final LayoutGroup outerBottom;
    public final LayoutGroup outerLeft;
    public final LayoutGroup outerRight;
    public final LayoutGroup outerTop;

    /**
     * Groups are stored as given; every measure pass calls all eight, so none of them may be null.
     */
    public AnnotationLayout(LayoutGroup innerLeft, LayoutGroup innerRight, LayoutGroup innerTop, LayoutGroup innerBottom, LayoutGroup outerLeft, LayoutGroup outerRight, LayoutGroup outerTop, LayoutGroup outerBottom) {
        measurements = new LayoutMeasure();
        this.innerLeft = innerLeft;
        this.innerRight = innerRight;
        this.innerTop = innerTop;
        this.innerBottom = innerBottom;
        this.outerLeft = outerLeft;
        this.outerRight = outerRight;
        this.outerTop = outerTop;
        this.outerBottom = outerBottom;
    }

    /**
     * Maps a side and the outer flag to one of the eight groups; Auto goes to the bottom group
     * when isVertical is true and to the right group otherwise. Returns null while no chart
     * surface is held (before attach or after detach) and for any side the switch does not list,
     * so callers must handle null.
     */
    private LayoutGroup pickGroup(AnchorSide layoutSide, boolean isOuterAnnotation, boolean isVertical) {
        LayoutGroup layoutGroup = null;
        if (this.chartSurface == null) {
            return null;
        }
        if (isOuterAnnotation) {
            switch (layoutSide) {
                case Left:
                    layoutGroup = this.outerLeft;
                    break;
                case Right:
                    layoutGroup = this.outerRight;
                    break;
                case Top:
                    layoutGroup = this.outerTop;
                    break;
                case Bottom:
                    layoutGroup = this.outerBottom;
                    break;
                case Auto:
                    if (isVertical) {
                        layoutGroup = this.outerBottom;
                        break;
                    } else {
                        layoutGroup = this.outerRight;
                        break;
                    }
            }
        } else {
            switch (layoutSide) {
                case Left:
                    layoutGroup = this.innerLeft;
                    break;
                case Right:
                    layoutGroup = this.innerRight;
                    break;
                case Top:
                    layoutGroup = this.innerTop;
                    break;
                case Bottom:
                    layoutGroup = this.innerBottom;
                    break;
                case Auto:
                    if (isVertical) {
                        layoutGroup = this.innerBottom;
                        break;
                    } else {
                        layoutGroup = this.innerRight;
                        break;
                    }
            }
        }
        return layoutGroup;
    }

    /**
     * Does nothing when pickGroup yields null, so an element attached before this layout is
     * attached joins no group and is never measured or arranged.
     */
    private void attachTo(LayoutElement layoutElement, AnchorSide layoutSide, boolean isOuterAnnotation, boolean isVertical) {
        LayoutGroup pickGroup = pickGroup(layoutSide, isOuterAnnotation, isVertical);
        if (pickGroup != null) {
            pickGroup.add(layoutElement);
        }
    }

    /**
     * Needs the same side, outer flag and vertical flag that were used when attaching; with Auto
     * the vertical flag decides the group, so a changed flag targets the wrong list and the
     * element stays in its old group.
     */
    private void detachFrom(LayoutElement layoutElement, AnchorSide layoutSide, boolean isOuterAnnotation, boolean isVertical) {
        LayoutGroup pickGroup = pickGroup(layoutSide, isOuterAnnotation, isVertical);
        if (pickGroup != null) {
            pickGroup.remove(layoutElement);
        }
    }

    @Override // app.layout.LayoutParticipant
    public Size measureLayout(int parentWidth, int parentHeight) {
        // Before attach there is no chart surface to read padding from, so an empty size is
        // returned and no group is measured or arranged.
        if (!isAttached()) {
            return Size.ZERO;
        }
        int paddingRight = this.chartSurface.getPaddingRight();
        int paddingLeft = this.chartSurface.getPaddingLeft();
        int paddingTop = this.chartSurface.getPaddingTop();
        int paddingBottom = this.chartSurface.getPaddingBottom();
        // Example: a parent 500 wide with 10 padding on each side gives availableWidth 480.
        int availableWidth = parentWidth - paddingLeft - paddingRight;
        int availableHeight = parentHeight - paddingTop - paddingBottom;
        // All eight groups must be measured before any bounds are derived, because any group can
        // raise a field that another side reads, for example a top column widening leftSpace.
        try {
            this.innerTop.measure(availableWidth, availableHeight, this.measurements);
            this.innerBottom.measure(availableWidth, availableHeight, this.measurements);
            this.innerLeft.measure(availableWidth, availableHeight, this.measurements);
            this.innerRight.measure(availableWidth, availableHeight, this.measurements);
            this.outerLeft.measure(availableWidth, availableHeight, this.measurements);
            this.outerRight.measure(availableWidth, availableHeight, this.measurements);
            this.outerTop.measure(availableWidth, availableHeight, this.measurements);
            this.outerBottom.measure(availableWidth, availableHeight, this.measurements);
            // the content area never gets smaller than the outer groups need, and never below 10
            int minWidth = Math.max(this.measurements.leftMargin + this.measurements.rightMargin, 10);
            int minHeight = Math.max(this.measurements.topMargin + this.measurements.bottomMargin, 10);
            int leftSpace = this.measurements.leftSpace;
            int rightSpace = this.measurements.rightSpace;
            // Continuing the example with leftSpace 40 and rightSpace 20: contentWidth 420,
            // contentLeft 50, contentRight 470, spaceRight 490; a negative contentWidth is lifted
            // to minWidth rather than kept.
            int contentWidth = availableWidth - leftSpace - rightSpace;
            int topSpace = this.measurements.topSpace;
            int bottomSpace = this.measurements.bottomSpace;
            int contentHeight = availableHeight - topSpace - bottomSpace;
            int contentLeft = leftSpace + paddingLeft;
            int contentRight = Math.max(contentWidth, minWidth) + contentLeft;
            int spaceRight = rightSpace + contentRight;
            int contentTop = topSpace + paddingTop;
            int contentBottom = Math.max(contentHeight, minHeight) + contentTop;
            int spaceBottom = bottomSpace + contentBottom;
            // The series area and all overlay surfaces get exactly the content rectangle, so they
            // line up with the outer groups arranged inside it.
            layoutSurfaces(contentLeft, contentTop, contentRight, contentBottom);
            // inner groups are placed around the content area
            this.innerLeft.arrange(paddingLeft, contentTop, contentLeft, contentBottom);
            // innerRight fills the band from contentRight to spaceRight, which is rightSpace wide
            // and ends at the right padding.
            this.innerRight.arrange(contentRight, contentTop, spaceRight, contentBottom);
            this.innerTop.arrange(contentLeft, paddingTop, contentRight, contentTop);
            this.innerBottom.arrange(contentLeft, contentBottom, contentRight, spaceBottom);
            // outer groups are placed along the inside edges of the content area
            int marginLeftEdge = contentLeft + this.measurements.leftMargin;
            int marginRightEdge = contentRight - this.measurements.rightMargin;
            int marginTopEdge = contentTop + this.measurements.topMargin;
            int marginBottomEdge = contentBottom - this.measurements.bottomMargin;
            this.outerLeft.arrange(contentLeft, contentTop, marginLeftEdge, contentBottom);
            this.outerRight.arrange(marginRightEdge, contentTop, contentRight, contentBottom);
            this.outerTop.arrange(contentLeft, contentTop, contentRight, marginTopEdge);
            this.outerBottom.arrange(contentLeft, marginBottomEdge, contentRight, contentBottom);
            // The returned size covers only the content rectangle, without spaces or padding.
            return new Size(contentRight - contentLeft, contentBottom - contentTop);
        } finally {
            // This runs even when a group throws, so a failed pass does not leave maxima behind
            // for the next one.
            this.measurements.clear();
        }
    }

    @Override // app.layout.LayoutParticipant
    public void detachElement(LayoutElement layoutElement) {
        // Group removal reads the element's current side, outer flag and vertical flag, so these
        // must still match what was used at attach time; the element is detached only after it
        // leaves its group.
        detachFrom(layoutElement, layoutElement.getAnchorSide(), layoutElement.isOuter(), layoutElement.isVertical());
        layoutElement.detach();
    }

    @Override // app.layout.LayoutParticipant
    public void updateSides(LayoutElement layoutElement, AnchorSide oldSide, boolean isOldOuter, AnchorSide newSide, boolean isNewOuter) {
        // The element's update scope spans the move and the annotation refresh; any exception,
        // including one raised when the scope closes, is logged and swallowed, so callers get no
        // failure signal.
        try (AutoCloseable beginUpdate = layoutElement.beginUpdate()) {
            boolean isVertical = layoutElement.isVertical();
            // The old group is found with the element's current vertical flag, so that flag must
            // not change between attach and this call.
            detachFrom(layoutElement, oldSide, isOldOuter, isVertical);
            attachTo(layoutElement, newSide, isNewOuter, isVertical);
            updateAnnotations(layoutElement, oldSide, newSide);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    @Override // app.layout.LayoutParticipant
    public void attachElement(LayoutElement layoutElement, boolean isVertical) {
        // The group is chosen from the isVertical argument, but the element stores that flag only
        // afterwards; later detach and side updates read the stored flag, so the two must agree.
        attachTo(layoutElement, layoutElement.getAnchorSide(), layoutElement.isOuter(), isVertical);
        layoutElement.attach(this.host);
        layoutElement.setVertical(isVertical);
    }

    /**
     * Supplies the default groups: Space rows and columns fill the inner slots and Margin rows and
     * columns the outer ones. build passes these same instances, so calling it twice yields
     * layouts that share groups.
     */
    public static final class Builder {
        private LayoutGroup innerBottom;
        private LayoutGroup innerLeft;
        private LayoutGroup innerRight;
        private LayoutGroup innerTop;
        private LayoutGroup outerBottom;
        private LayoutGroup outerLeft;
        private LayoutGroup outerRight;
        private LayoutGroup outerTop;

        public Builder() {
            innerRight = new RightSpaceRow();
            innerTop = new TopSpaceColumn();
            innerBottom = new BottomSpaceColumn();
            outerLeft = new LeftMarginRow();
            outerRight = new RightMarginRow();
            outerTop = new TopMarginColumn();
            outerBottom = new BottomMarginColumn();
            this.innerLeft = new LeftSpaceRow();
        }

        public AnnotationLayout build() {
            return new AnnotationLayout(this.innerLeft, this.innerRight, this.innerTop, this.innerBottom, this.outerLeft, this.outerRight, this.outerTop, this.outerBottom);
        }
    }
}
