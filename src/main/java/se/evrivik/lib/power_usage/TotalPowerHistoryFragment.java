/*
 * Plots total power as one line on the time chart set up by ChartHistoryFragment. showUsage
 * registers a live listener for Phase.Total and requests history from timeSpan before now. When
 * the history arrives, the chart is torn down and rebuilt, a new data series is built from the
 * samples and bound to the new total series, and the W or kW choice is made from that sample.
 * totalData stays null until the first history response; after it, non-stale live snapshots are
 * appended and the y range is recomputed.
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

import dataseries.XyDataSeries;
import app.render.ColoredStroke;
import chart.modifiers.SeriesModifierBase;
import chart.modifiers.SeriesSelection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsageMonitor.Phase;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerData;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerDataFragment;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerUsageListener;
import se.evrivik.lib.power_usage.PowerUsageMonitor.UsageSnapshot;
import se.evrivik.lib.power_usage.PowerUsageMonitor.UsageSnapshot.DataSource;
import values.DateValues;

public class TotalPowerHistoryFragment extends ChartHistoryFragment {

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public TotalPowerHistoryFragment() {
        }

    /** Data shown in the graph indexed by timestamp */
    private XyDataSeries totalData;

    /**
     * Holds the last history response; updateTotalSeries reads it, so it must be set before that
     * runs.
     */
    private PowerData totalSample;

    private com.ixvevio.charting.visuals.renderableSeries.c_2 totalSeries;

    private  PowerUsageListener listener;


    /**
     * Appends the provided sample to the total data series.
     */
    private void appendSample( final UsageSnapshot usageSnapshot ) {
        // totalData is null until the first history response, so live samples that arrive earlier
        // are dropped.
        if( totalData != null ) {
            // Unlike the phase chart, the capacity call runs before every append, not only when
            // the series is empty.
            totalData.setFifoCapacity(0);
            totalData.append(new Date(usageSnapshot.timestamp),usageSnapshot.powerValue);
            updateSeriesRange(totalData);
            }
        }


    /**
     * Adds the usage stats in the provided model to a data series.
     */
    private void loadTotal(final PowerData powerData ) {

        // Order matters, because updateTotalSeries reads totalSample.
        setSample(powerData);
        updateTotalSeries();
        }


    /** Refreshes the total series. */
    private void updateTotalSeries() {

        // Clears the previous data series before a new one replaces it.
        clearSeries();
        final ArrayList<UsageSnapshot> samples = totalSample.samples;
        totalData = new XyDataSeries<>(
            Date.class,
            Double.class);
        final DateValues xValues = new DateValues();
        final DoubleValues yValues = new DoubleValues();
        for( final UsageSnapshot s : samples ) {
            final long timestamp = s.timestamp;
            xValues.add( new Date(timestamp));
            yValues.add(s.powerValue);
            }
        // The new data is bound to totalSeries, which is added to the surface here rather than in
        // setupSeries; showUsage empties the surface with clearChart before this runs.
        totalData.setSorted(true);
        totalData.updateData( xValues, yValues);
        totalSeries.D1(totalData);
        chartSurface.getRenderableSeries().add(totalSeries);
        // The y range spans the lowest to the highest y value of this series.
        updateSeriesRange(totalData);
        }


    /** Handles new total power data. */
    private PowerUsageListener getListener() {

        // Cached so the add and remove calls receive the same instance.
        if( listener == null ) {
            listener = new PowerUsageListener() {
                @Override
                public void onUsage(final Phase phase, final UsageSnapshot usageSnapshot) {
                    // Stale snapshots are skipped.
                    if( usageSnapshot.source == DataSource.STALE ) return;
                    appendSample(usageSnapshot);
                    }
                };
            }
        return listener;
        }


    private long defaultStartTime() {
        // With the 24-hour button this is 86,400,000 ms before now.
        return System.currentTimeMillis() - timeSpan;
        }


    /** Stores the retrieved history data */
    private void setSample(final PowerData powerData) {
        totalSample = powerData;
        }


    /**  Creates the modifier that highlights timepoints. */
    private void createModifier() {

        final SeriesModifierBase modifier = new HighlightModifier(getResources());
        modifier.setSeriesSelection(SeriesSelection.UnselectedSeries);
        modifier.setInteractive(false);
        chartSurface.getChartModifiers().add(modifier);
        }


    /** Creates the series for the total power. */
    private void createSeries() {
        // setupChart creates a new renderable series each time it runs; updateTotalSeries later
        // binds data to it and adds it to the surface.
        totalSeries = new com.ixvevio.charting.visuals.renderableSeries.c_2();
        totalSeries.F1(new TooltipProvider());
        final ColoredStroke stroke = new ColoredStroke(
            getResources().getColor(PowerUsageColors.TOTAL_COLOR),
            true,
            getResources().getDimension(PowerUsageDimens.SERIES_STROKE_WIDTH),
            null);
        totalSeries.J1(stroke);
        }


    @Override
    protected com.ixvevio.charting.visuals.axes.a_2 createXAxis() {
        return new com.ixvevio.charting.visuals.axes.e_2(getContext());
        }


    @Override
    protected void setupSeries() {
        createModifier();
        createSeries();
        }


    @Override
    protected void configureXAxis(final com.ixvevio.charting.visuals.axes.a_2 xAxis) {
            // The date-format call casts to the date axis type that createXAxis returns.
            xAxis.r1(getString(PowerUsageStrings.TIME_AXIS_TITLE));
            ((com.ixvevio.charting.visuals.axes.e_2)xAxis).J3( getString(PowerUsageStrings.TIME_AXIS_FORMAT));
        }


    @Override
    protected void initViews(final View view) {
        initTimeSpanButtons(view);
        }


    @Override
    public void onCreate( final Bundle savedState ) {

        super.onCreate(savedState);
        if( savedState != null ) {
            // The key must match the one in onSaveInstanceState; otherwise the base class's
            // one-hour default remains.
            timeSpan = savedState.getLong( "se.evrivik.lib.power_usage.HistoryTotalPowerFragment.TimeSpan" );
            }
        }


    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(PowerUsageLayouts.HISTORY_TOTAL_LAYOUT, container, false);
        }


    /**
     * Removes the registered stream listener.
     */
    @Override
    public void onStart() {

        super.onStart();
        final PowerUsageMonitor powerUsage = getUsageModel();
        if( powerUsage != null ) {
            powerUsage.removeStreamListener( getListener(), Phase.Total );
            }
        }


    /**
     * Removes the registered stream listener.
     */
    @Override
    public void onDestroy() {

        final PowerUsageMonitor powerUsage = getUsageModel();
        if( powerUsage != null ) {
            powerUsage.removeStreamListener( getListener(), Phase.Total );
            }
        super.onDestroy();
        }


    /**
     * Shows the usage data.
     * @param powerUsage    The model providing the data.
     */
    @Override
    protected void showUsage(final PowerUsageMonitor  powerUsage ) {

        // Adds a listener that appends new samples to the chart.
        powerUsage.addStreamListener(getListener(), Phase.Total);

        final long start = defaultStartTime();
        // A single request, for the Total phase only.
        powerUsage.requestPowerData(
            Phase.Total,
            start,
            0,
            new PowerDataFragment(TotalPowerHistoryFragment.this ) {
                @Override
                public void onPowerData(final Phase phase, final PowerData powerData) {
                    // With no history, the current line is emptied and a short message is shown,
                    // while the axes and annotations stay as they were.
                    if( powerData == null ) {
                        clearSeries();
                        Toast.makeText(
                            MfrApplication.getInstance(),
                            PowerUsageStrings.NO_DATA_MESSAGE,
                            Toast.LENGTH_SHORT).show();
                        }
                    else {
                        // Rebuilds the whole chart before the new data is loaded.
                        clearChart();
                        // Recreates the annotations, the axes (including a new yAxis), the
                        // modifier and totalSeries after clearChart removed them.
                        setupChart();
                        loadTotal(powerData);
                        // This must follow setupChart, because setKiloScale configures the label
                        // formatter of the current yAxis and the new axis starts in W. Any
                        // snapshot above 1000 W in absolute value switches the labels to kW.
                        updateKiloScaleFor(powerData);
                        }
                    }
                } );
            }



    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("se.evrivik.lib.power_usage.HistoryTotalPowerFragment.TimeSpan", timeSpan);
        }


    @Override
    protected void clearSeries() {
        // totalData is null until the first history load.
        if( totalData != null ) {
            totalData.clear();
            }
        }
    }
