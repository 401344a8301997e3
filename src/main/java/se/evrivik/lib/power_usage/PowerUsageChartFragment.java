/*
 * Plots one bar of total power usage for each of four look-back spans (1, 6, 12 and 24 hours),
 * plus an energy bar beside it when hasFeature is set. onCreate fills timeSpanMillis with
 * positions 1 to 4 mapped to span lengths, and showUsage sends one power-data request per span,
 * routing every response into a ResultCollector. Once all responses are in, the collector clears
 * the series and text labels, picks the kilo scale and adds each span through addTimeSpanPoints,
 * addPoint and addValueLabel. setupSeries has to create the series before data arrives, and
 * HoursAxisFormatter turns the positions back into hour labels.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.TextAnnotation;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;
import com.ixvevio.charting.visuals.axes.f_2;
import com.ixvevio.core.model.DoubleValues;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import collection.AnnotationCollection;
import chart.label.NumericAxisLabelProvider;
import logging.Logger2;
import range.DoubleRange;
import app.render.ColoredStroke;
import app.render.SolidColorStyle;
import app.render.TextStyle;
import se.evrivik.lib.mapfragment.MfrApplication;
import dataseries.XyDataSeries;

/**
 * Plot total power usage over several time spans.
 */
public
class PowerUsageChartFragment
    extends ChartHistoryFragment
{
    /**
     * The primary data series.
     */
    private XyDataSeries primarySeries;

    /**
     * Maps the x-axis position (Integer 1 to 4) to a span length in milliseconds (Long). It is
     * empty until onCreate fills it, and its size sets both the x range and how many responses the
     * collector waits for.
     */
    private final HashMap timeSpanMillis = new HashMap();

    /**
     * Energy series, created only when hasFeature is set, so it may stay null; each place that
     * draws or clears it checks for that first.
     */
    private XyDataSeries secondarySeries;

    /**
     * Add a point to the specified series.
     *
     * @param y      The value of the data point.
     * @param x      The axis coordinate along the x axis.
     * @param series The series the data point will be added to.
     */
    private
    void addPoint (
        final double       y,
        final double       x,
        final XyDataSeries series)
    {
        // The series appends value lists, so the single point is wrapped in one-element lists.
        final DoubleValues xArr = new DoubleValues ();
        final DoubleValues yArr = new DoubleValues ();
        // Bars and labels use the magnitude, so a reading of -1500 is drawn and labelled as 1500.
        final double       yAbs = Math.abs (y);

        xArr.add (x);
        yArr.add (yAbs);

        series.append (xArr, yArr);

        addValueLabel (yAbs, x);
    }

    /**
     * Add the data points of one time span to the series.
     *
     * @param data     The power data to insert.
     * @param timeSpan The time span position on the x axis.
     */
    private
    void addTimeSpanPoints (
        final PowerUsageMonitor.PowerData data,
        final int                         timeSpan)
    {
        // With the second series, the two bars sit apart on either side of the span's integer
        // position by a resource offset; without it the single bar sits on the position itself.
        // For example, an offset of 0.2 puts span 2's bars at 1.8 and 2.2.
        double offset = hasFeature
                        ? ResourcesCompat.getFloat (getResources (), PowerUsageDimens.bar_offset)
                        : 0;

        addPoint (data.power, timeSpan - offset, primarySeries);

        if (hasFeature && (secondarySeries != null))
        {
            addPoint (data.energy, timeSpan + offset, secondarySeries);
        }
    }

    /**
     * Add a value label next to a plot point.
     *
     * @param value Value of the data point the label is to be plotted next to.
     * @param x     X coordinate of the data point the label is to be plotted next to.
     */
    private
    void addValueLabel (
        final double value,
        final double x)
    {
        final TextAnnotation label = new TextAnnotation (requireContext ());

        label.setFontStyle (
            new TextStyle (
                getResources ().getDimension (PowerUsageDimens.label_text_size),
                getResources ().getColor (PowerUsageColors.label_text)));
        // In kilo scale the value is divided by 1000 before kilo_value_format is applied, so 1234
        // is passed in as 1.234; otherwise it is rounded to a whole number, so 1234.6 shows as
        // 1235.
        label.setText (kiloScale
                       ? getString (PowerUsageStrings.kilo_value_format, value / 1000)
                       : String.valueOf ((int) Math.round (value)));
        // The label is placed at the data point itself and anchored by its bottom centre.
        label.setY1 (value);
        label.setX1 (x);
        label.setHorizontalAnchorPoint (HorizontalAnchorPoint.Center);
        label.setVerticalAnchorPoint (VerticalAnchorPoint.Bottom);
        // Value labels are plain TextAnnotations, and ResultCollector removes every TextAnnotation
        // before redrawing, so any other text annotation on the surface goes with them.
        Collections.addAll (
            chartSurface.getAnnotations (),
            new TextAnnotation[] { label });
    }

    /**
     * Create the data series.
     */
    private
    void createSeries ()
    {
        // Empties any series left from an earlier setup before they are replaced.
        clearSeries ();
        primarySeries = new XyDataSeries (Double.class, Double.class);
        // This is needed because points arrive in HashMap iteration order, which need not run from
        // 1 to 4 along x.
        primarySeries.setAcceptsUnsortedData (true);
        primarySeries.setSeriesName (getString (PowerUsageStrings.primary_series_name));

        // Without the feature, secondarySeries keeps whatever it held before, which is null on the
        // first setup.
        if (hasFeature)
        {
            secondarySeries = new XyDataSeries (Double.class, Double.class);
            secondarySeries.setAcceptsUnsortedData (true);
            secondarySeries.setSeriesName (getString (PowerUsageStrings.secondary_series_name));
        }
    }

    /**
     * Add each of the data series to the chart surface.
     */
    private
    void attachSeries ()
    {
        addRenderableSeries (primarySeries, PowerUsageColors.primary_series);

        if (hasFeature && (secondarySeries != null))
        {
            addRenderableSeries (secondarySeries, PowerUsageColors.secondary_series);
        }
    }

    /**
     * Add a column series drawing the given data series in the given color.
     */
    private
    void addRenderableSeries (
        final XyDataSeries series,
        final int          colorId)
    {
        final com.ixvevio.charting.visuals.renderableSeries.b_2 renderable =
            new com.ixvevio.charting.visuals.renderableSeries.b_2 ();
        // Outline and fill share one color resource, so each series is drawn in a single color.
        final ColoredStroke stroke =
            new ColoredStroke (getResources ().getColor (colorId), true, getResources ().getDimension (PowerUsageDimens.stroke_thickness), null);
        final SolidColorStyle fill = new SolidColorStyle (getResources ().getColor (colorId));

        renderable.J1 (stroke);
        renderable.h2 (fill);
        // Column width comes from the dual resource when two series share each position, and from
        // the single resource otherwise.
        renderable.g2 (hasFeature
                       ? ResourcesCompat.getFloat (getResources (), PowerUsageDimens.dual_column_width)
                       : ResourcesCompat.getFloat (getResources (), PowerUsageDimens.single_column_width));
        chartSurface.getRenderableSeries ().add (renderable);
        renderable.D1 (series);
    }

    @Override
    protected
    com.ixvevio.charting.visuals.axes.a_2 createXAxis ()
    {
        return new f_2 (requireContext ());
    }

    @Override
    protected
    void setupSeries ()
    {
        createSeries ();
        attachSeries ();
    }

    @Override
    protected
    void configureXAxis (final com.ixvevio.charting.visuals.axes.a_2 xAxis)
    {
        xAxis.y1 (false);
        xAxis.o1 (false);

        xAxis.Q1 (1.0d);
        xAxis.K1 (1.0d);
        // With the four spans this range is 0.5 to 4.5, which leaves half a unit either side of
        // positions 1 and 4.
        xAxis.f2 (new DoubleRange (0.5, (double) timeSpanMillis.size () + 0.5));
        xAxis.F1 (new DoubleRange (1d, 1d));
        xAxis.J1 (new HoursAxisFormatter (getString (PowerUsageStrings.hours_axis_format)));
    }

    @Override
    public
    void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // Keys are x positions and values are span lengths: 3,600,000, 21,600,000, 43,200,000 and
        // 86,400,000 ms. The l suffix makes each value a Long, which showUsage casts to.
        timeSpanMillis.put (1, 1000 * 60 * 60l);
        timeSpanMillis.put (2, 1000 * 60 * 60 * 6l);
        timeSpanMillis.put (3, 1000 * 60 * 60 * 12l);
        timeSpanMillis.put (4, 1000 * 60 * 60 * 24l);
    }

    @Override
    public
    View onCreateView (
        final LayoutInflater layoutInflater,
        final ViewGroup      viewGroup,
        final Bundle         savedInstanceState)
    {
        return layoutInflater.inflate (PowerUsageLayouts.power_usage_chart, viewGroup, false);
    }

    @Override
    protected
    void showUsage (final PowerUsageMonitor monitor)
    {
        // All spans share one current time, so their start points are measured from the same
        // moment.
        final long currentMillis  = System.currentTimeMillis ();
        final int  expectedPoints = timeSpanMillis.size ();

        // Each call gets a new collector, so counts from an earlier showUsage never mix with this
        // one.
        final ResultCollector collector = new ResultCollector (expectedPoints);

        for (final Object timeSpanItem : timeSpanMillis.entrySet ())
        {
            final Map.Entry entry    = (Map.Entry) timeSpanItem;
            final int       timeSpan = (Integer) entry.getKey ();
            final long      endTime  = (Long) entry.getValue ();
            // This is the start of the span: span 2, for example, asks for data from now minus
            // 21,600,000 ms, which is six hours.
            final long      timeMsec = currentMillis - endTime;


            monitor.requestPowerData (
                PowerUsageMonitor.Phase.Total,
                timeMsec,
                1,
                new PowerUsageMonitor.PowerDataFragment (this)
                {
                    @Override
                    public
                    void onPowerData (
                        final PowerUsageMonitor.Phase      phase,
                        final PowerUsageMonitor.PowerData response)
                    {
                        // Responses may come back in any order. timeSpan is captured on each pass
                        // of the loop, so each response is filed under its own position.
                        collector.collectResult (response, timeSpan);
                    }
                });
        }
    }

    @Override
    protected
    void clearSeries ()
    {
        // Both series may be null before setupSeries has run; each one is cleared only if it
        // exists and holds values.
        if (primarySeries != null)
        {
            if (primarySeries.hasValues ())
            {
                primarySeries.clear ();
            }
        }

        if (secondarySeries != null)
        {
            if (secondarySeries.hasValues ())
            {
                secondarySeries.clear ();
            }
        }
    }

    @Override
    protected
    DoubleRange createDefaultRange ()
    {
        return new DoubleRange (0.0, 0.4);
    }

    @Override
    protected
    void initViews (final View view)
    {
        // The energy legend is shown only when the second series is drawn.
        view.findViewById (PowerUsageIds.secondary_series_legend).setVisibility (hasFeature ? View.VISIBLE : View.GONE);
    }

    /**
     * Collects the responses of all time spans and plots them once all have arrived.
     */
    private
    class ResultCollector
    {
        /**
         * Maps each span position to its PowerData; spans whose response was null have no entry.
         */
        private final HashMap results;

        /**
         * Counts every response, whether null or not, so missing data does not hold up drawing.
         */
        private int receivedPoints;

        private final int expectedPoints;

        public
        ResultCollector (final int expectedPoints)
        {
            results = new HashMap ();
            this.expectedPoints = expectedPoints;
        }

        /**
         * Return true if any of the collected values exceed the limits.
         *
         * @param values The collection of data to examine for significant values
         *
         * @return True if the data set has significant values.
         */
        private
        boolean hasSignificantValue (final Collection values)
        {
            for (final Object value: values)
            {
                PowerUsageMonitor.PowerData item = (PowerUsageMonitor.PowerData) value;

                // The limits are a power above 1000 or, with the feature, an energy below -1000.
                // For example, power 800 with energy -1500 counts, but energy +1500 does not.
                if ((item.power > 1000) || (hasFeature && (item.energy < -1000)))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Collect a power data response and display the results once all time spans have responded.
         */
        public
        void collectResult (final PowerUsageMonitor.PowerData response, final int timeSpan)
        {
            // The count goes up before the null check, so a null response still completes the set.
            // With 4 spans and one null, drawing happens on the fourth call with three bars.
            receivedPoints += 1;

            if (response != null)
            {
                results.put (timeSpan, response);
            }
            else
            {
                Logger2.warn ("Missing data for time span " + timeSpan);
            }

            // Drawing happens only on the call that makes the count equal; if a response never
            // comes, nothing is redrawn.
            if (receivedPoints == expectedPoints)
            {
                // All responses received.
                clearSeries ();
                // Clear any existing labels.
                final AnnotationCollection annotations = chartSurface.getAnnotations ();

                // The loop walks backwards so that removing an item does not shift the indices
                // still to be visited.
                for (int index = annotations.size () - 1; index >= 0; index -= 1)
                {
                    if (annotations.get (index) instanceof TextAnnotation)
                    {
                        annotations.remove (index);
                    }
                }

                // Every response was null, so there is nothing to plot and the user is told with a
                // short toast.
                if (results.isEmpty ())
                {
                    Toast.makeText (MfrApplication.getInstance (), PowerUsageStrings.no_data_message,
                                    Toast.LENGTH_SHORT).show ();
                }
                else
                {
                    // Kilo scale applies to all labels at once: a single span with power 1200
                    // switches every label to the kilo format.
                    boolean newKiloState = hasSignificantValue (results.values ());

                    setKiloScale (newKiloState);

                    for(final Object entryItem : results.entrySet())
                    {
                        Map.Entry item = (Map.Entry) entryItem;

                        addTimeSpanPoints ((PowerUsageMonitor.PowerData) item.getValue (), (Integer) item.getKey ());
                    }

                    results.clear ();
                }
            }
        }
    }

    static
    class HoursAxisFormatter
        extends NumericAxisLabelProvider
    {
        private final String format;

        public
        HoursAxisFormatter (final String format)
        {
            this.format = format;
        }

        /**
         * Map an axis position to the number of hours it represents.
         */
        private
        double getValue (double v)
        {
            // Positions 2, 3 and 4 become 6, 12 and 24 hours. Position 1 and any other value pass
            // through unchanged, so 2.0 is formatted as 6 and 1.0 as 1.
            if (v == 2.0)
            {
                v = 6.0;
            }
            else if (v == 3.0)
            {
                v = 12.0;
            }
            else if (v == 4.0)
            {
                v = 24.0;
            }

            return v;
        }

        @Override
        public
        CharSequence formatMajor (final double value)
        {
            return String.format (format, getValue (value));
        }

        @Override
        public
        CharSequence formatMinor (final double value)
        {
            // Minor ticks are labelled the same way as major ones.
            return formatMajor (value);
        }
    }
}
