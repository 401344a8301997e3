/*
 * Stand-in for the chart library's layout element (the library is served by no registry): an axis
 * or other part placed beside the series area by app/layout/AnnotationLayout. Written from the
 * calls of app/layout.
 */
package element;

import app.energy.sensor.Meter;
import app.framework.AttachmentVisitor;
import app.layout.LayoutBounds;
import app.services.ParentContext;
import axes.AxisTooltipFactory;
import axis.AnchorSide;

public interface LayoutElement extends layout.LayoutElement, LayoutBounds
{
    String getAxisId();

    AnchorSide getAnchorSide();

    /** True when the element sits outside the inner elements of its side. */
    boolean isOuter();

    boolean isVertical();

    void setVertical(boolean vertical);

    /** 0 for a vertical stack, 1 for a horizontal one. */
    void setOrientation(int orientation);

    /** Measures the element so that {@link #getMargins()} is up to date. */
    void prepareMeasure();

    ElementMargins getMargins();

    void setBounds(int left, int top, int right, int bottom);

    /** Suspends updates of the element until the returned handle is closed. */
    AutoCloseable beginUpdate();

    void attach(ParentContext context);

    void detach();

    /** Converts between the axis's pixels and its values. */
    Meter getMeter();

    /** Holds the views of the axis's tooltips while they are shown. */
    AttachmentVisitor getTooltipHost();

    AxisTooltipFactory getTooltipFactory();
}
