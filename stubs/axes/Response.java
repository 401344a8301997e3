/*
 * Stand-in for the chart library's axis tooltip (the library is served by no registry), written
 * from chart/tooltip's axis-tooltip modifiers: it shows the axis value under the touch point in a
 * view that its axis's tooltip host holds while it is shown.
 */
package axes;

import app.framework.AttachmentVisitor;
import chart.style.ChartStyleConsumer;
import element.LayoutElement;
import util.callbacks.ValueCallback2;

public interface Response extends ChartStyleConsumer
{
    /** The axis the tooltip belongs to. */
    LayoutElement getAxis();

    /** Sets the axis value the tooltip shows. */
    void setValue(Comparable value);

    /** Puts the tooltip's view into {@code host}. */
    void show(AttachmentVisitor host);

    /** Takes the tooltip's view out of {@code host}. */
    void hide(AttachmentVisitor host);

    /** Hands the tooltip's view to {@code callback}. */
    void withView(ValueCallback2 callback);
}
