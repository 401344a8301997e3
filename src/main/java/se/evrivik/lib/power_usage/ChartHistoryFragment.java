package se.evrivik.lib.power_usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.f_2;

import java.text.DateFormat;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import axis.AnchorSide;
import axis.AutoRangeMode;
import chartbuilder.ChartBuilder;
import dataseries.XyDataSeries;
import app.render.TextStyle;
import chart.label.NumericAxisLabelProvider;
import logging.Logger2;
import chart.modifiers.PaintedModifier;
import range.DoubleRange;
import se.evrivik.lib.power_usage.PowerUsageMonitor.PowerData;
import se.evrivik.lib.power_usage.PowerUsageMonitor.UsageSnapshot;
import seriesinfo.SeriesInfo;
import seriesinfo.TooltipFactory;
import seriesinfo.XySeriesInfo;
import chart.style.ChartStyle;
import chart.components.TouchEvent;
import widgets.RadioGroupHelper;

public abstract class ChartHistoryFragment extends PowerUsageDataFragment
    {

    /** Tooltip formatter for time values */
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

    /** The chart that shows the time series */
    protected IxveVioSurface chartSurface;

    /** Builds styles for the chart and series */
    protected ChartBuilder chartStyle;

    /** Indicates the chart is scaled to kilo watts */
    protected boolean kiloScale;

    /** Shows whether the values are given in W or kW */
    protected TextView statusText;

    /** Period of time the history should span, in milliseconds */
    protected long timeSpan = 3600 * 1000;

    protected f_2 yAxis;

    /** True when the optional functionality is available in the facility*/
    protected boolean hasFeature;


    /**
     * Adjusts the chart surface size to be relative to the available screen.
     */
    private void sizeChartSurface() {

        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
        final int displayHeight = getResources().getDisplayMetrics().heightPixels;
        final float ratio = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.CHART_SIZE_RATIO);

        final int size = Math.round(Math.min(displayWidth, displayHeight) * ratio);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
        chartSurface.setLayoutParams(params);
    }


    /**
     * Sets the runtime license key of IxveVio from the string resources.
     */
     private void setLicenseKey() {
        try
            {
            IxveVioSurface.setRuntimeLicenseKey(getString(PowerUsageStrings.LICENSE_KEY));
            }
        catch (Exception e)
            {
            Logger2.error("IxveVio Error when setting the license", e);
            }
        }


    /**
     * The label is used for an optional function which may or may not be present
     * @param view  The node with the label.
     */
    private void hideOptionalLabel(final View view ) {

        final TextView label = (TextView)view.findViewById(PowerUsageIds.OPTIONAL_LABEL);
        if( label != null && ! hasFeature ) {
            label.setVisibility(View.GONE);
            }
        }


    /** Default growth of the y-axis range. */
    protected DoubleRange createDefaultRange() {

        return new DoubleRange(0.1d, 0.1d);
        }


    /**
     * Finds the highest Y-value in the series to set a chart range.
     * @param data The data series.
     * @return The maximum Y-value.
     */
    double findMax(final XyDataSeries data) {

        final List<Double> values = data.getYValueList();
        double maxValue = 0;
        for( int i = 0; i < values.size(); i++) {
            final double value = values.get(i);
            if (value > maxValue) {
                maxValue = value;
                }
            }
        return maxValue;
        }


    /**
     * Finds the lowest Y-value in the series to set a chart range.
     * @param data The data series.
     * @return The lowest Y-value.
     */
    double findMin(final XyDataSeries data, final double maxValue ) {

        final List<Double> values = data.getYValueList();
        double minValue = maxValue;
        for( int i = 0; i < values.size(); i++) {
            final double value = values.get(i);
            if (value < minValue) {
                minValue = value;
                }
            }
        return minValue;
        }


    /**
     * Sets the scaling for the chart and scales the label values.
     * @param kiloScaling   True if the chart should be adjusted down to kiloWatts.
     */
    protected void setKiloScale( final boolean kiloScaling ) {

        kiloScale = kiloScaling;
        if( statusText != null ) statusText.setText( kiloScale ?
            PowerUsageStrings.KILOWATTS_LABEL : PowerUsageStrings.WATTS_LABEL );
        if( yAxis != null ) {
            final ScaledLabelFormatter labelProvider = (ScaledLabelFormatter)yAxis.f0();
            labelProvider.setKilo(kiloScale);
            }
        }


    /**
     * Check if any value in this collection exceeds the threshold for Watts.
     *
     * @param collection    The collection of update data.
     */
    protected void updateKiloScale(final Collection<PowerData> collection) {
        setKiloScale( anyExceedsThreshold(collection) );
        }


    /**
     * Check if the values in this sample exceeds the threshold for Watts.
     *
     * @param sample    The new data.
     */
    protected void updateKiloScaleFor(final PowerData sample) {
        setKiloScale( exceedsThreshold(sample) );
        }

    /**
     * Does all initial set up of the chart common for Watts and Kw.
     */
    protected void setupChart() {
        setupAnnotations();
        setupAxes();
        setupSeries();
        }


    /** Creates the axes needed for the time series      */
     protected void setupAxes() {

        final TextStyle axisTimeStyle =  new TextStyle(
            Typeface.DEFAULT,
            getResources().getDimension(PowerUsageDimens.AXIS_LABEL_SIZE),
            getResources().getColor(PowerUsageColors.AXIS_LABEL_COLOR),
            true);

        final TextStyle axisValueStyle = new TextStyle(
            Typeface.DEFAULT,
            getResources().getDimension(PowerUsageDimens.AXIS_TITLE_SIZE),
            getResources().getColor(PowerUsageColors.AXIS_TITLE_COLOR),
            true);

        final com.ixvevio.charting.visuals.axes.a_2 xAxis = createXAxis();
        chartSurface.getXAxes().add(xAxis);
        xAxis.C3(axisTimeStyle);
        xAxis.B3(axisValueStyle);
        xAxis.s3(getResources().getDimensionPixelOffset(PowerUsageDimens.AXIS_PADDING));
        xAxis.r3(Gravity.END);
        xAxis.v1(true);
        xAxis.D1(false);
        xAxis.x1(false);
        xAxis.y1(true);
        xAxis.E1(false);
        xAxis.n1(AutoRangeMode.Always);
        configureXAxis(xAxis);

        yAxis = new f_2(getContext());
        chartSurface.getYAxes().add(yAxis);
        yAxis.f3(AnchorSide.Left);
        yAxis.v1(true);
        yAxis.J1( new ScaledLabelFormatter());
        yAxis.B3(axisValueStyle);
        yAxis.D1(false);
        yAxis.x1(false);
        yAxis.y1(true);
        yAxis.E1(false);
        yAxis.n1(AutoRangeMode.Always);
        yAxis.F1( createDefaultRange() );
        }


    /** Sets up the frame and limit lines. */
     protected void setupAnnotations() {

        chartSurface.setRenderableSeriesAreaBorderStyle(
            chartStyle.getSeries().get(0).getBorderStyle());

        final float annotationWidth = getResources().getDimension(PowerUsageDimens.ANNOTATION_SIZE);
        final int annotationColor  =  getResources().getColor(PowerUsageColors.ANNOTATION_COLOR);

        com.ixvevio.charting.visuals.annotations.s_2 annotation = chartStyle.getAnnotations().at(0.0d, 0.0d, 0.0d, 1.0d)
            .withMode(com.ixvevio.charting.visuals.annotations.c_2.Relative)
            .withStyle(annotationWidth, annotationColor)
            .build();

        com.ixvevio.charting.visuals.annotations.s_2 annotation2 = chartStyle.getAnnotations().at(0.0d, 1d, 1.0d, 1.0d)
            .withMode(com.ixvevio.charting.visuals.annotations.c_2.Relative)
            .withStyle(annotationWidth, annotationColor)
            .build();

        Collections.addAll(chartSurface.getAnnotations(), annotation2, annotation);
        }


     @Override
     public void onCreate(final Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setLicenseKey();
         }


    /** Call when displaying history using a chart. */
    protected void initChart(final View view) {

        chartSurface = view.findViewById(PowerUsageIds.CHART_SURFACE);
        chartSurface.setTheme(PowerUsageStyles.CHART_THEME);
        sizeChartSurface();

        ChartBuilder.init(getActivity());
        chartStyle = ChartBuilder.create();
        setupChart();

        }


    /**
     * Initializes the buttons used to switch between displaying 1, 6, 12 or 24 hours
     * in the graphs
     */
    protected void initTimeSpanButtons(final View view) {

        final RadioGroup radioGroup = view.findViewById(PowerUsageIds.TIME_SPAN_GROUP);
        radioGroup.post( new Runnable() {
            public void run() {
                RadioGroupHelper.initialize(radioGroup,
                    PowerUsageIds.SPAN_1H,
                    PowerUsageIds.SPAN_6H,
                    PowerUsageIds.SPAN_12H,
                    PowerUsageIds.SPAN_24H);
                }
            });
        }


    /**
     * Sets up behavior for timespan of this chart.
     */
    protected void setupTimeSpanListener(final View view ) {

        final RadioGroup radioGroup = view.findViewById(PowerUsageIds.TIME_SPAN_GROUP);
        if( radioGroup != null ) {
            radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(final RadioGroup group, final int buttonId ) {
                    if( buttonId == PowerUsageIds.SPAN_1H) {
                        timeSpan = 3600 * 1000;
                        }
                    else if( buttonId  == PowerUsageIds.SPAN_6H)  {
                        timeSpan = 6 * 3600 * 1000;
                        }
                    else if( buttonId  == PowerUsageIds.SPAN_12H)  {
                        timeSpan = 12 * 3600 * 1000;
                        }
                    else if( buttonId  == PowerUsageIds.SPAN_24H)  {
                        timeSpan = 24 * 3600 * 1000;
                        }
                    showUsage( getUsageModel() );
                    }
                } );
            }
        }


    /**
     * Determines and sets the visible range of the Y axes.
     * @param data  The data series the range is based on.
     */
    protected void updateSeriesRange(final XyDataSeries data ) {

        final double maxVal = findMax(data);
        final double minVal = findMin(data, maxVal);
        yAxis.Z1( new DoubleRange(minVal, maxVal) );
        }


    /** Creates the tooltips for the chart series. */
    protected static class TooltipProvider extends TooltipFactory {

        /** Creates the tooltip for any series. */
        @Override
        protected com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2 createTooltip(final Context ctx, final SeriesInfo si, Class seriesType ) {
            return createXyTooltip(ctx, (XySeriesInfo)si, seriesType);
            }


        /**
         * Adds formatting to the series tooltip.
         * @param seriesType    The series type.
         */
        @Override
        protected com.ixvevio.charting.visuals.renderableSeries.tooltips.b_2 createXyTooltip(final Context ctx, final XySeriesInfo si, Class seriesType ) {

            if( seriesType == PaintedModifier.class ) {
                return new TimeValueTooltip(ctx,si);
                }
            else {
                return super.createXyTooltip(ctx, si, seriesType);
                }
            }

       /**
         * Tooltip that formats time plus value.
         */
        private static class TimeValueTooltip extends com.ixvevio.charting.visuals.renderableSeries.tooltips.f_2 {

            public TimeValueTooltip(final Context ctx, final XySeriesInfo si ) {
                super(ctx, si);
                setTextSize( TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(PowerUsageDimens.TOOLTIP_TEXT_SIZE));
                }


            @Override
            protected void d(final SeriesInfo data ) {
                i((XySeriesInfo)data);
                }


            @Override
            protected void i(final XySeriesInfo xySeriesInfo ) {
                super.i(xySeriesInfo);

                final int value  = (int)Math.round((Double)xySeriesInfo.yValue);
                final String time;
                synchronized( TIME_FORMAT ) {
                    time = TIME_FORMAT.format(((Date)xySeriesInfo.xValue));
                    }
                setText(getContext().getString( PowerUsageStrings.TOOLTIP_FORMAT, value, time));
                }
            }
        }


    /** Scales the label numbers */
    private static class ScaledLabelFormatter extends NumericAxisLabelProvider {

        private boolean kiloScale = false;

        /** Scales the numbers in this axis to kiloWatts if kiloScale is true. */
        @Override
        public CharSequence formatMajor(final double labelValue) {
            return super.formatMajor(kiloScale ? labelValue / 1000d : labelValue);
            }

        public void setKilo( final boolean kiloScale ) {
            this.kiloScale = kiloScale;
            }
        }


    /** Highlights where the cursor is located. */
     static class HighlightModifier extends PaintedModifier {

        HighlightModifier(final Resources resources ) {
            super();
            setInteractive(false);
            setPaintEnabled(false);
            final Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(resources.getColor(PowerUsageColors.HIGHLIGHT_COLOR));
            paint.setStrokeWidth(resources.getDimension(PowerUsageDimens.HIGHLIGHT_STROKE_WIDTH));
            }

        @Override
        protected boolean onTouchUp(TouchEvent touchArgs) {
            return true;
            }

         @Override
         public void applyStyle(ChartStyle style) { }
     }


    /**
     * Creates the series and modifiers shown in the chart.
     */
    protected abstract void setupSeries();


    /** Creates the X axis for time values. */
    protected abstract com.ixvevio.charting.visuals.axes.a_2 createXAxis();


    /**
     * Sets the time format and the title of the x-axis.
     */
    protected abstract void configureXAxis(final com.ixvevio.charting.visuals.axes.a_2 xAxis );


    /**
     * Initializes user interface elements.
     */
    protected abstract void initViews(final View view);


    /** Clears the displayed data series */
    protected abstract void clearSeries();


    @Override
    protected boolean isFuseValidationDefault() { return false; }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        statusText = view.findViewById(PowerUsageIds.STATUS_TEXT);
        final PowerUsageFacilitySettings settings = plugin.getApi().getFacilitySettings();
        hasFeature = settings != null && settings.isOwnProductionEnabled();
        hideOptionalLabel(view);
        initViews(view);
        initChart(view);
        }


    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {

        super.onActivityCreated(savedInstanceState);
        setupTimeSpanListener( getView() );
        }


    /**
     * Check if the values in the provided samples exceeds the
     * threshold for Watts.
     *
     * @param collection    A list containing several phases.
     */
    protected boolean anyExceedsThreshold(final Collection<PowerData> collection) {
        for (final PowerData powerData : collection) {
            if (exceedsThreshold(powerData)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if sample exceeds the threshold for Watts.
     *
     * @param sample The sample to check.
     */
    protected boolean exceedsThreshold(final PowerData sample) {
        for (UsageSnapshot usageSnapshot : sample.samples) {
            if (Math.abs(usageSnapshot.powerValue) > 1_000d) {
                return true;
            }
        }
        return false;
    }


    protected void clearChart() {

        chartSurface.getAnnotations().clear();
        chartSurface.getChartModifiers().clear();
        chartSurface.getModifierSurface().clear();
        chartSurface.getXAxes().clear();
        chartSurface.getYAxes().clear();
        chartSurface.getRenderableSeries().clear();

        clearSeries();
        }
    }
