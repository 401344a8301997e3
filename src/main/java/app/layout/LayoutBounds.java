/*
 * Contract for an object that receives a pixel rectangle and reports its laid-out width, height
 * and rect.
 */
package app.layout;

import android.graphics.Rect;

public interface LayoutBounds {
    public abstract void setBounds(int left, int top, int right, int bottom);
    public abstract int getLayoutHeight();
    public abstract Rect getLayoutRect();
    public abstract int getLayoutWidth();
}
