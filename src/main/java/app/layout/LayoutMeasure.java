/*
 * Mutable totals filled during one measure pass; groups only raise these fields through max, so
 * they must start at zero and clear must run before the measure is reused.
 */
package app.layout;

import lifecycle.Clearable;

public final class LayoutMeasure implements Clearable {
    public int bottomMargin;
    public int bottomSpace;
    public int leftMargin;
    public int leftSpace;
    public int rightMargin;
    public int rightSpace;
    public int topMargin;
    public int topSpace;

    @Override // core.Clearable
    public void clear() {
        this.leftMargin = 0;
        this.topMargin = 0;
        this.bottomMargin = 0;
        this.rightMargin = 0;
        this.leftSpace = 0;
        this.topSpace = 0;
        this.bottomSpace = 0;
        this.rightSpace = 0;
    }
}
