/*
 * Stand-in for the chart library's axis data read by label providers (the library is served by no
 * registry). Written from the callers in chart/label/*, app/render2 and chart/layer; the axes in com.ixvevio.charting.visuals.axes
 * implement it.
 */
package axis;

import com.ixvevio.core.model.DoubleValues;
import app.energy.sensor.Meter;
import range.Range;

public interface LabelData
{
    String getTextFormat();

    String getMinorTextFormat();

    boolean getDrawLabels();

    TickSource getTickSource();

    /** Called when a render pass that drew this axis has finished. */
    void onRenderFinished();

    /** The bounds the axis range may not leave, or null. */
    Range getRangeLimit();

    /** The range the axis shows while nothing gives it one. */
    Range getDefaultRange();

    /** The fractions by which a computed range is widened at each end, or null. */
    Range getRangeOffset();

    /** Converts between the axis's values and its pixel coordinates. */
    Meter getSelectedMeter();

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
