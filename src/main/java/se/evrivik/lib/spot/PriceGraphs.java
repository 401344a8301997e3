/*
 * Turns a flat list of hourly price entries into chart series for up to three days, plus optional
 * flat alarm lines. The static buildResults drives the work. It adds an alarm series for each
 * positive threshold, routes each entry by its date string into a yesterday, today or tomorrow
 * AxisScale through addPriceSeries, and wraps each non-empty scale in a GraphEntry with its color
 * and label. The result is a GraphResults holding the series in the order they were added, plus
 * three flags saying which days had data. The formatter subclasses supply the text for the hour
 * and price values on those scales.
 */
package se.evrivik.lib.spot;

import spot.app.PriceEntry;

import app.media.AxisScale;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Graph builder
 */
public final class PriceGraphs
{
    /**
     * Single shared builder; buildResults is static and reaches the private instance helpers
     * through it.
     */
    public static final PriceGraphs INSTANCE = new PriceGraphs();

    /**
     * The private constructor keeps INSTANCE the only object of this class.
     */
    private PriceGraphs() {
    }

    /**
     * Says what a series shows; buildResults attaches one to every GraphEntry it creates.
     */
    public enum GraphLabel
    {
        YESTERDAY,
        TODAY,
        TOMORROW,
        ALARM_AVG,
        ALARM_MAX
    };

    /**
     * Immutable bundle of one series: its scale pairs, the int color to draw it with, and its
     * label. Despite its name, colorResId holds whatever int the caller passes; SpotFragment
     * passes resolved colors from getColor rather than resource ids.
     */
    public static final class GraphEntry
    {
        private final AxisScale data;
        private final int       colorResId;
        private final GraphLabel label;

        public GraphEntry(
            final AxisScale data,
            final int       colorResId,
            final GraphLabel label
        )
        {
            this.data       = data;
            this.colorResId = colorResId;
            this.label      = label;
        }

        public int getColorResId() {
            return colorResId;
        }

        public AxisScale getData() {
            return data;
        }

        /**
         * Equality covers all three fields; data is compared through Objects.equals, so it relies
         * on AxisScale's own equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GraphEntry)) return false;
            GraphEntry that = (GraphEntry) o;
            if (!Objects.equals(data, that.data)) return false;
            if (colorResId != that.colorResId) return false;
            return label == that.label;
        }

        /**
         * Dereferences data and label, so both must be non-null when hashing; the 31-multiplier
         * combine covers the same fields that equals checks.
         */
        @Override
        public int hashCode() {
            int result = data.hashCode();
            result = 31 * result + colorResId;
            result = 31 * result + label.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "GraphEntry(data=" + data + ", colorResId=" + colorResId + ", label=" + label + ")";
        }
    }

    /**
     * Output of buildResults: the series list plus one flag per day telling whether that day had
     * any price pairs. The constructor stores the given list reference and getGraphs returns that
     * same reference.
     */
    public static final class GraphResults
    {
        private final List    graphs;
        private final boolean showYesterday;
        private final boolean showToday;
        private final boolean showTomorrow;

        public GraphResults(final List graphs, boolean showYesterday, boolean showToday, boolean showTomorrow)
        {
            this.graphs        = graphs;
            this.showYesterday = showYesterday;
            this.showToday     = showToday;
            this.showTomorrow  = showTomorrow;
        }

        public List getGraphs() {
            return graphs;
        }

        public boolean getShowToday() {
            return showToday;
        }

        public boolean getShowTomorrow() {
            return showTomorrow;
        }

        public boolean getShowYesterday() {
            return showYesterday;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GraphResults)) return false;
            GraphResults results = (GraphResults) o;
            if (!Objects.equals(graphs, results.graphs)) return false;
            if (showYesterday != results.showYesterday) return false;
            if (showToday != results.showToday) return false;
            return showTomorrow == results.showTomorrow;
        }

        /**
         * graphs must be non-null here; each boolean is folded in as 1 or 0.
         */
        @Override
        public int hashCode() {
            int result = graphs.hashCode();
            result = 31 * result + (showYesterday ? 1 : 0);
            result = 31 * result + (showToday ? 1 : 0);
            result = 31 * result + (showTomorrow ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Results(graphs=" + graphs + ", showYesterday=" + showYesterday + ", showToday=" + showToday + ", showTomorrow=" + showTomorrow + ")";
        }
    };

    /**
     * Price scale whose labels come from SpotFragment.formatPrice; the float passed to the
     * constructor is the price carried by the scale pair.
     */
    private static final class PriceAxisFormatter extends AxisScale.StepScale
    {
        private final Context context;

        public PriceAxisFormatter(final Context context, float a)
        {
            super(a);
            this.context = context;
        }

        @Override
        public String format(float value)
        {
            return SpotFragment.formatPrice(context, value);
        }
    }

    /**
     * Hour scale whose labels come from SpotFragment.formatHour; for example, 13.5 is formatted
     * with 13 hours and 30 minutes.
     */
    private static final class HourAxisFormatter extends AxisScale.StepScale
    {
        private final Context context;

        public HourAxisFormatter(final Context context, final float a)
        {
            super(a);
            this.context = context;
        }

        @Override
        public String format(final float value)
        {
            return SpotFragment.formatHour(context, value);
        }

        /**
         * Candidate steps for this hour scale, replacing the inherited ones; each value divides 24
         * evenly.
         */
        @Override
        protected int[] getSteps()
        {
            return new int[] {
                1, 2, 3, 4, 6, 8, 12
            };
        }

        /**
         * Clamps the inherited rounding so the result is never below 1.0; a super result of 0.25
         * becomes 1.0, while 6.0 stays 6.0.
         */
        @Override
        public float roundUp(float v)
        {
            return (float)Math.max(1.0, super.roundUp(v));
        }

        @Override
        public int getRadix()
        {
            return 1000;
        }
    }

    /**
     * Appends two scale pairs for one entry to axis, one at its start hour and one at its end
     * hour, both carrying the entry's price, so the series keeps that price across the entry's
     * interval.
     */
    private void addPriceSeries(
        final Context   context,
        final PriceEntry priceEntry,
        final AxisScale  axis
    )
    {
        AxisScale.ScalePair scale = new AxisScale.ScalePair();
        scale.major               = new HourAxisFormatter(
            context, priceEntry.getStartHour()
        );
        scale.minor               = new PriceAxisFormatter(
            context, (float)priceEntry.getPrice()
        );
        axis.addScale(scale);

        // An end hour of 0 marks an entry that runs to midnight, and mapping it to 24 keeps the
        // second pair after the first. For example, an entry from 23 to 0 priced 50 yields pairs
        // at hour 23 and hour 24, both at 50.
        final float endTime = priceEntry.getEndHour() == 0.0f
            ? 24.0f
            : priceEntry.getEndHour();

        scale                  = new AxisScale.ScalePair();
        scale.major            = new HourAxisFormatter(
            context, endTime
        );
        scale.minor            = new PriceAxisFormatter(
            context, (float)priceEntry.getPrice()
        );
        axis.addScale(scale);
    }
    
    /**
     * Builds a flat threshold series from hour 0 to hour 24 at maxPrice. With maxPrice of zero or
     * below, the returned entry wraps an empty AxisScale; buildResults calls this only for
     * positive thresholds, so that branch is not reached from there.
     */
    private GraphEntry buildAlarmGraph(
        final int        maxPrice,
        final Context    context,
        final int        colorId,
        final GraphLabel barLabel
    )
    {
        final AxisScale result = new AxisScale();
        if (maxPrice > 0)
        {
            AxisScale.ScalePair scale = new AxisScale.ScalePair();
            scale.major               = new HourAxisFormatter(
                context, 0
            );
            scale.minor               = new PriceAxisFormatter(
                context, (float)maxPrice
            );
            result.addScale(scale);

            scale                     = new AxisScale.ScalePair();
            scale.major               = new HourAxisFormatter(
                context, 24
            );
            scale.minor               = new PriceAxisFormatter(
                context, (float)maxPrice
            );
            result.addScale(scale);
        }

        return new GraphEntry(
            result,
            colorId,
            barLabel
        );
    }

    /**
     * dayPrices must contain only PriceEntry objects, because the unchecked cast in the loop
     * throws on anything else. Series are added in a fixed order: average alarm, max alarm,
     * yesterday, today, tomorrow.
     */
    public static final GraphResults buildResults(
        final List       dayPrices,
        final String     yesterday,
        final String     today,
        final String     tomorrow,
        final int        priceAboveAverage,
        final int        priceAboveMax,
        final int        averageColorId,
        final int        maxColorId,
        final int        yesterdayColorId,
        final int        todayColorId,
        final int        tomorrowColorId,
        final Context    context
    )
    {
        final PriceGraphs              builder = INSTANCE;
        final ArrayList<GraphEntry> graphs  = new ArrayList<GraphEntry>();

        // A threshold of 0 or below means the alarm is off, so it gets no series.
        if (priceAboveAverage > 0)
        {
            graphs.add(builder.buildAlarmGraph(
                priceAboveAverage,
                context,
                averageColorId,
                GraphLabel.ALARM_AVG
            ));
        }

        if (priceAboveMax > 0)
        {
            graphs.add(builder.buildAlarmGraph(
                priceAboveMax,
                context,
                maxColorId,
                GraphLabel.ALARM_MAX
            ));
        }

        final AxisScale yesterdayScale = new AxisScale();
        final AxisScale todayScale     = new AxisScale();
        final AxisScale tomorrowScale  = new AxisScale();

        // Each entry goes to at most one day. In the else-if chain the first matching date wins,
        // and entries for any other date are dropped. Objects.equals keeps a null date or a null
        // day string from throwing.
        for (PriceEntry entry : (List<PriceEntry>)dayPrices)
        {
            final String day = entry.getDate();

            if (Objects.equals(day, yesterday)) {
                builder.addPriceSeries(context, entry, yesterdayScale);
            }
            else if (Objects.equals(day, today)) {
                builder.addPriceSeries(context, entry, todayScale);
            }
            else if (Objects.equals(day, tomorrow)) {
                builder.addPriceSeries(context, entry, tomorrowScale);
            }
        }

        // A day is added only if at least one entry matched it, so days without data leave no
        // empty series behind.
        if (!yesterdayScale.hasNoScales()) {
            graphs.add(new GraphEntry(
                yesterdayScale,
                yesterdayColorId,
                GraphLabel.YESTERDAY
            ));
        }
        if (!todayScale.hasNoScales()) {
            graphs.add(new GraphEntry(
                todayScale,
                todayColorId,
                GraphLabel.TODAY
            ));
        }
        if (!tomorrowScale.hasNoScales()) {
            graphs.add(new GraphEntry(
                tomorrowScale,
                tomorrowColorId,
                GraphLabel.TOMORROW
            ));
        }

        // The flags repeat the same emptiness checks, so each one is true exactly when that day's
        // GraphEntry was added to graphs.
        final GraphResults builderResult = new GraphResults(
            graphs,
            !yesterdayScale.hasNoScales(),
            !todayScale.hasNoScales(),
            !tomorrowScale.hasNoScales()
        );
        return builderResult;
    }

}
