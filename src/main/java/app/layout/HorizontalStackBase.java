/*
 * Row helpers that place elements side by side along x, each taking its size plus its left and
 * right margins, while every element spans the full top-to-bottom height it is given.
 */
package app.layout;

import java.util.List;
import element.ElementMargins;
import element.LayoutElement;

public abstract class HorizontalStackBase extends ChildGroup {
    /**
     * The right edge is not taken, so the row grows from left by each element's extent: left 100,
     * size 30, margins 5 and 3 give bounds 105..135, and the next element starts at 138.
     */
    protected static void arrangeForward(int left, int top, int bottom, List children) {
        int currentLeft = left;
        for (int i = 0; i < children.size(); i++) {
            LayoutElement layoutElement = (LayoutElement) children.get(i);
            ElementMargins margins = layoutElement.getMargins();
            int elementSize = margins.size;
            int leftMargin = margins.leftMargin;
            int rightMargin = margins.rightMargin;
            int nextLeft = elementSize + currentLeft + leftMargin + rightMargin;
            layoutElement.setBounds(currentLeft + leftMargin, top, nextLeft - rightMargin, bottom);
            currentLeft = nextLeft;
        }
    }

    /**
     * Mirror of arrangeForward from the right edge: right 200 with the same element gives bounds
     * 167..197, and the next element ends at 162.
     */
    protected static void arrangeReverse(int right, int top, int bottom, List children) {
        int currentRight = right;
        for (int i = 0; i < children.size(); i++) {
            LayoutElement layoutElement = (LayoutElement) children.get(i);
            ElementMargins margins = layoutElement.getMargins();
            int elementSize = margins.size;
            int leftMargin = margins.leftMargin;
            int rightMargin = margins.rightMargin;
            int nextRight = currentRight - elementSize - leftMargin - rightMargin;
            layoutElement.setBounds(leftMargin + nextRight, top, currentRight - rightMargin, bottom);
            currentRight = nextRight;
        }
    }

    /**
     * Horizontal extent of one element, the same step each arrange method advances by.
     */
    protected static int sumMargins(ElementMargins elementMargins) {
        return elementMargins.size + elementMargins.leftMargin + elementMargins.rightMargin;
    }

    @Override // app.layout.ChildGroup, app.layout.LayoutGroup
    public void add(LayoutElement layoutElement) {
        super.add(layoutElement);
        layoutElement.setOrientation(1);
    }
}
