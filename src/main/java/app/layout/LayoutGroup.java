/*
 * Contract for a group that collects elements, adds their needs into a shared LayoutMeasure, then
 * positions them inside a given rectangle.
 */
package app.layout;

import element.LayoutElement;

public interface LayoutGroup {
    public abstract void arrange(int left, int top, int right, int bottom);
    public abstract void add(LayoutElement layoutElement);
    public abstract void measure(int measuredWidth, int measuredHeight, LayoutMeasure layoutMeasure);
    public abstract void remove(LayoutElement layoutElement);
}
