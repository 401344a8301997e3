/*
 * Outer left row: places elements left to right from the left edge and reports their summed widths
 * as leftMargin, while raising topSpace and bottomSpace to the largest top and bottom margins
 * among them.
 */
package app.layout;

import element.ElementMargins;
import element.LayoutElement;

public class LeftMarginRow extends HorizontalStackBase {
    @Override // app.layout.LayoutGroup
    public void arrange(int left, int top, int right, int bottom) {
        arrangeForward(left, top, bottom, this.children);
    }

    @Override // app.layout.LayoutGroup
    public void measure(int measuredWidth, int measuredHeight, LayoutMeasure layoutMeasure) {
        int size = this.children.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            LayoutElement layoutElement = (LayoutElement) this.children.get(i);
            layoutElement.prepareMeasure();
            ElementMargins margins = layoutElement.getMargins();
            total += sumMargins(margins);
            layoutMeasure.topSpace = Math.max(layoutMeasure.topSpace, margins.topMargin);
            layoutMeasure.bottomSpace = Math.max(layoutMeasure.bottomSpace, margins.bottomMargin);
        }
        // Max keeps any larger leftMargin already set, so the widest request wins rather than the
        // sum.
        layoutMeasure.leftMargin = Math.max(layoutMeasure.leftMargin, total);
    }
}
