/*
 * Plots the power history of phases L1, L2 and L3 as three lines on the time chart set up by
 * ChartHistoryFragment. setupSeries builds one renderable series per phase, binds a Date/Double
 * data series to each and adds a highlight modifier. showUsage registers a live listener for all
 * three phases and requests each phase's history from timeSpan before now. A PhaseDataCollector
 * waits for all three responses, then clears the lines, picks W or kW labels and loads each
 * phase's samples. Live snapshots that are not stale are appended to the matching series, and each
 * load or append recomputes the y range from that one series.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvevio.core.model.DoubleValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dataseries.XyDataSeries;
import app.render.ColoredStroke;
import logging.Logger2;
import chart.modifiers.SeriesModifierBase;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsageMonitor.Phase;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerData;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerDataFragment;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerUsageListener;
import se.evrivik.lib.power_usage.PowerUsageMonitor.UsageSnapshot;
import se.evrivik.lib.power_usage.PowerUsageMonitor.UsageSnapshot.DataSource;
import values.DateValues;

public class PhaseHistoryFragment extends ChartHistoryFragment {

    /**
     * This array sets both the phases the listener is registered for and the count the collector
     * waits for, which is three.
     */
    private static final Phase[] PHASES = { Phase.L1, Phase.L2, Phase.L3 };

    private com.ixvevio.charting.visuals.renderableSeries.c_2 l1Series;

    private com.ixvevio.charting.visuals.renderableSeries.c_2 l2Series;

    private com.ixvevio.charting.visuals.renderableSeries.c_2 l3Series;

    private XyDataSeries l1Data;

    private XyDataSeries l2Data;

    private XyDataSeries l3Data;

    private PowerUsageListener listener;


    /**
     * Appends the provided sample to the data series of the phase.
     *
     * @param phase             The phase represented by this data.
     * @param usageSnapshot     The new data.
     */
    private void appendSample(final Phase phase, final UsageSnapshot usageSnapshot) {

        final XyDataSeries data = getDataFor(phase);
        // Any phase other than L1, L2 or L3 yields null, and the sample is dropped.
        if( data == null ) return;

        // The capacity call runs only while the series holds no points, for example before the
        // first append after clearSeries.
        if( data.isEmpty() ) {
            data.setFifoCapacity(0);
            }
        data.append(new Date(usageSnapshot.timestamp), usageSnapshot.powerValue);
        // The y range comes from this phase's series alone. For values 200, 800 and 1500 W,
        // findMax gives 1500 and findMin, which starts from that maximum, gives 200, so the axis
        // shows 200 to 1500. Because the maximum starts at 0, an all-negative series gets 0 as its
        // upper bound.
        updateSeriesRange(data);
        }


    /**
     * Adds the usage stats in the provided model to a data series.
     */
    private void loadHistory(final Phase phase, final PowerData powerData ) {

        final XyDataSeries data = getDataFor(phase);
        if( data == null ) return;

        final ArrayList<UsageSnapshot> samples = powerData.samples;
        // Builds parallel lists holding one Date and one Double per snapshot, in sample order, so
        // the series contents can be replaced in a single updateData call rather than appended
        // point by point.
        final DateValues xValues = new DateValues();
        final DoubleValues yValues = new DoubleValues();
        for( final UsageSnapshot s : samples ) {
            final long timestamp = s.timestamp;
            xValues.add( new Date(timestamp));
            yValues.add(s.powerValue);
            }
        data.updateData( xValues, yValues);
        updateSeriesRange(data);
        }


    /** Handles new phase data. */
    private PowerUsageListener getListener() {

        // Created once and cached, so addStreamListener in showUsage and removeStreamListener in
        // onStart and onStop all receive the same instance.
        if( listener == null ) {
            listener = new PowerUsageListener() {
                @Override
                public void onUsage(final Phase phase, final UsageSnapshot usageSnapshot) {
                    // Stale snapshots are ignored; snapshots from any other source are plotted
                    // live.
                    if( usageSnapshot.source == DataSource.STALE ) return;
                    appendSample( phase, usageSnapshot );
                    }
                };
            }
        return listener;
        }


    /** Find the right series based on the phase. */
    private XyDataSeries getDataFor(final Phase phase) {

        switch (phase) {
            case L1:
                return l1Data;
             case L2:
                return l2Data;
             case L3:
                return l3Data;
             default:
                // Locale.US keeps the log text the same whatever the device locale.
                Logger2.warn( String.format(Locale.US, "Unused parameter (%s) for phase data series", phase ) );
                return null;
            }
        }


    private long defaultStartTime() {
        // With the 6-hour button, timeSpan is 21,600,000 ms, so the request starts six hours
        // before the current time.
        return System.currentTimeMillis() - timeSpan;
        }


    /** Creates the series for all phases. */
    private void createSeries() {
        l1Series = createRenderableSeries(PowerUsageColors.PHASE_L1_COLOR);
        l2Series = createRenderableSeries(PowerUsageColors.PHASE_L2_COLOR);
        l3Series = createRenderableSeries(PowerUsageColors.PHASE_L3_COLOR);
        }


    /** Creates the data for series for all phases. */
    private void createDataSeries() {
        l1Data = createPhaseData(PowerUsageStrings.PHASE_L1_NAME, l1Series);
        l2Data = createPhaseData(PowerUsageStrings.PHASE_L2_NAME, l2Series);
        l3Data = createPhaseData(PowerUsageStrings.PHASE_L3_NAME, l3Series);
        }


    /** Creates the current measure series */
    private XyDataSeries createPhaseData(final int nameId, final com.ixvevio.charting.visuals.renderableSeries.c_2 renderableSeries) {

        // Date x values and Double y values match the casts in TimeValueTooltip, which formats x
        // as a time and rounds y to an int.
        final XyDataSeries data = new XyDataSeries<>(Date.class, Double.class);
        ((XyDataSeries<?,?>)data).setSorted(true);
        data.setSeriesName(getString(nameId));
        // Binding the data and adding the renderable series here puts each phase line on the chart
        // from setup onward, empty until history loads.
        renderableSeries.D1(data);
        chartSurface.getRenderableSeries().add(renderableSeries);
        return data;
        }


    /**  Creates series and paintbrushes for the series */
    private com.ixvevio.charting.visuals.renderableSeries.c_2 createRenderableSeries(final int renderColor) {

        com.ixvevio.charting.visuals.renderableSeries.c_2 rs = new com.ixvevio.charting.visuals.renderableSeries.c_2();
        final ColoredStroke stroke = new ColoredStroke(
            getResources().getColor(renderColor),
            true,
            getResources().getDimension(PowerUsageDimens.SERIES_STROKE_WIDTH),
            null);
        // Each phase series gets its own TooltipProvider instance.
        rs.F1(new TooltipProvider());
        rs.J1(stroke);
        return rs;
        }


   /**  Creates the modifier that highlights timepoints. */
    private void addModifier() {
        final SeriesModifierBase m = new HighlightModifier(getResources());
        m.setInteractive(false);
        chartSurface.getChartModifiers().add(m);
        }


    /** Creates the time axis. */
    @Override
    protected com.ixvevio.charting.visuals.axes.a_2 createXAxis() {

       return new com.ixvevio.charting.visuals.axes.e_2(getContext());
        }


    @Override
    protected void setupSeries() {
        // Order matters: createDataSeries binds data to l1Series through l3Series, so those must
        // already exist.
        createSeries();
        createDataSeries();
        addModifier();
        }


    @Override
    protected void configureXAxis(final com.ixvevio.charting.visuals.axes.a_2 xAxis) {
        // The cast relies on createXAxis returning this date axis type.
        final com.ixvevio.charting.visuals.axes.e_2 xAxisDate = (com.ixvevio.charting.visuals.axes.e_2)xAxis;
        xAxisDate.J3( getString(PowerUsageStrings.TIME_AXIS_FORMAT));
        xAxisDate.r1(getString(PowerUsageStrings.TIME_AXIS_TITLE));
        }


    @Override
    protected void initViews(final View view) {
        initTimeSpanButtons(view);
        }


    @Override
    public void onCreate( final Bundle savedState ) {

        super.onCreate(savedState);
        if( savedState != null ) {
            // Reads the span stored by onSaveInstanceState under the same key; without saved state
            // the base class's one-hour default remains.
            timeSpan = savedState.getLong( "se.evrivik.lib.power_usage.HistoryPhaseSpecificFragment.TimeSpan" );
            }
        }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(PowerUsageLayouts.HISTORY_PHASE_LAYOUT, container, false);
        return view;
        }


    /**
     * Removes the registered stream listener.
     */
    @Override
    public void onStart() {

        super.onStart();
        final PowerUsageMonitor usageModel = getUsageModel();
        if( usageModel != null ) {
            usageModel.removeStreamListener( getListener(), PHASES );
            }
        }


    /**
     * Removes the registered stream listener while the fragment is not visible.
     */
    @Override
    public void onStop() {

        final PowerUsageMonitor usageModel = getUsageModel();
        if( usageModel != null ) {
            // Detached before super.onStop, so live samples stop reaching the chart while the
            // fragment is stopped.
            usageModel.removeStreamListener( getListener(), PHASES );
            }
        super.onStop();
        }


    /** Shows the usage history of all phases */
    @Override
    protected void showUsage(final PowerUsageMonitor usageModel) {

        // Adds a listener that appends new samples to the chart.
        usageModel.addStreamListener(getListener(), PHASES);

        // Each call gets a new collector, so each round of three requests keeps its own count.
        final PhaseDataCollector collector = new PhaseDataCollector( PHASES.length );
        final long start = defaultStartTime();
        for( final Phase phase : PHASES ) {
            // One request per phase, all with the same start time; the responses reach onPowerData
            // in whatever order they arrive.
            usageModel.requestPowerData(
                phase,
                start,
                0,
                new PowerDataFragment(PhaseHistoryFragment.this) {
                    @Override
                    public void onPowerData( final Phase phase, final PowerData powerData )
                        {
                        collector.collect( powerData, phase );
                        }
                    } );
            }
        }


    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("se.evrivik.lib.power_usage.HistoryPhaseSpecificFragment.TimeSpan", timeSpan);
        }


    @Override
    protected void clearSeries() {

        // The null checks let this run before createDataSeries has created the series.
        if( l1Data != null ) l1Data.clear();
        if( l2Data != null ) l2Data.clear();
        if( l3Data != null ) l3Data.clear();
        }


    /**
     * Handles responses from retrieval of power usage data from multiple phases.
     * All results need to be collected before the chart is updated.
     */
    private class PhaseDataCollector {

        /**
         * Number of responses to wait for; received counts every response, including those with
         * null data.
         */
        private final int expected;

        private final HashMap<Phase, PowerData> collected = new HashMap<>();

        private int received = 0;

        public PhaseDataCollector( final int expected) {
            this.expected = expected;
            }

        public void collect( final PowerData powerData, final Phase phase ) {

            // The count goes up before the null check, so a phase with no data still counts toward
            // finishing the round.
            received++;
            if( powerData != null ) {
                collected.put( phase , powerData );
                }
            // Example: L1 and L3 return data and L2 returns null. After the third call the map
            // holds two entries, all three lines are cleared, and only L1 and L3 are reloaded.
            if( received == expected ) {
                clearSeries();
                if( collected.isEmpty() ) {
                    Toast.makeText(
                        MfrApplication.getInstance(),
                        PowerUsageStrings.NO_DATA_MESSAGE,
                        Toast.LENGTH_SHORT ).show();
                    }
                else {
                    // Switches the axis labels to kW if any snapshot in any phase exceeds 1000 W
                    // in absolute value. For example, 1500 W on L2 makes a 1500 label show as 1.5.
                    updateKiloScale(collected.values());
                    for( final Map.Entry<Phase, PowerData> entry : collected.entrySet() ) {
                        loadHistory(entry.getKey(), entry.getValue());
                        }
                    collected.clear();
                    }
                }
            }
        }
    }
