/*
 * Column helpers that stack elements along y, each taking its size plus its top and bottom
 * margins, while every element spans the full left-to-right width it is given.
 */
package app.layout;

import java.util.List;
import element.ElementMargins;
import element.LayoutElement;

public abstract class VerticalStackBase extends ChildGroup {
    /**
     * Stacks downward from top; no bottom edge is taken. Example: top 50, size 20, top margin 4,
     * bottom margin 2 give bounds 54..74, and the next element starts at 76.
     */
    protected static void arrangeForward(int left, int top, int right, List children) {
        int count = children.size();
        int currentTop = top;
        for (int i = 0; i < count; i++) {
            LayoutElement layoutElement = (LayoutElement) children.get(i);
            ElementMargins margins = layoutElement.getMargins();
            int elementSize = margins.size;
            int topMargin = margins.topMargin;
            int bottomMargin = margins.bottomMargin;
            int nextTop = elementSize + currentTop + bottomMargin + topMargin;
            layoutElement.setBounds(left, currentTop + topMargin, right, nextTop - bottomMargin);
            currentTop = nextTop;
        }
    }

    /**
     * Stacks upward from bottom: bottom 300 with the same element gives nextBottom 274 and bounds
     * 278..298, and the next element ends at 274.
     */
    protected static void arrangeReverse(int left, int bottom, int right, List children) {
        int count = children.size();
        int currentBottom = bottom;
        for (int i = 0; i < count; i++) {
            LayoutElement layoutElement = (LayoutElement) children.get(i);
            ElementMargins margins = layoutElement.getMargins();
            int elementSize = margins.size;
            int topMargin = margins.topMargin;
            int bottomMargin = margins.bottomMargin;
            int nextBottom = currentBottom - elementSize - bottomMargin - topMargin;
            layoutElement.setBounds(left, topMargin + nextBottom, right, currentBottom - bottomMargin);
            currentBottom = nextBottom;
        }
    }

    /**
     * Vertical extent of one element, the same step each arrange method advances by.
     */
    protected static int sumMargins(ElementMargins elementMargins) {
        return elementMargins.size + elementMargins.topMargin + elementMargins.bottomMargin;
    }

    @Override // app.layout.ChildGroup, app.layout.LayoutGroup
    public void add(LayoutElement layoutElement) {
        super.add(layoutElement);
        layoutElement.setOrientation(0);
    }
}
