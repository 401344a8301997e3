/*
 * Stand-in for the chart library's axis data read by label providers (the library is served by no
 * registry). Written from the callers in chart/label/* and app/render2; the axes in com.ixvevio.charting.visuals.axes
 * implement it.
 */
package axis;

import com.ixvevio.core.model.DoubleValues;

public interface LabelData
{
    String getTextFormat();

    String getMinorTextFormat();

    boolean getDrawLabels();

    TickSource getTickSource();

    /** Called when a render pass that drew this axis has finished. */
    void onRenderFinished();

    /** Gives the ticks of an axis. */
    interface TickSource
    {
        Ticks getTicks();
    }

    /** The major tick values of an axis. */
    interface Ticks
    {
        DoubleValues getValues();
    }
}
