/*
 * Stand-in for the chart library's axis base (the library is served by no registry), written from
 * the calls of the chart fragments; the member names are the ones they call. An axis holds its
 * visible range, tick spacing, label provider, title and drawing flags; the surface
 * (IxveVioSurface) lays the axes out, updates their ranges and draws them.
 */
package com.ixvevio.charting.visuals.axes;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.ixvevio.core.model.DoubleValues;

import java.util.List;

import app.energy.sensor.Meter;
import app.render.TextStyle;
import axis.AnchorSide;
import axis.AutoRangeMode;
import axis.LabelData;
import axis.TitleOrientation;
import axis.TitlePlacement;
import chart.label.LabelCollection;
import layout.LayoutElement;
import range.DoubleRange;
import range.Range;

public abstract class a_2 extends View implements LabelData, LayoutElement
{
    private String axisId = "DefaultAxisId";
    private CharSequence title;
    private TextStyle tickLabelStyle = TextStyle.DEFAULT;
    private TextStyle titleStyle = TextStyle.DEFAULT;
    private int titlePadding;
    private int titleGravity;
    private final Rect titleMargins = new Rect();
    private TitleOrientation titleOrientation = TitleOrientation.Horizontal;
    private TitlePlacement titlePlacement = TitlePlacement.Auto;
    private AnchorSide anchorSide = AnchorSide.Auto;
    private AutoRangeMode autoRange = AutoRangeMode.Once;
    private DoubleRange growBy;
    private DoubleRange rangeLimit;
    private double majorDelta = Double.NaN;
    private double minorDelta = Double.NaN;
    private LabelCollection labelProvider;
    private String textFormat;
    private String minorTextFormat;

    private boolean drawLabels = true;
    private boolean drawMajorGridLines = true;
    private boolean drawMinorGridLines = true;
    private boolean drawMajorTicks = true;
    private boolean drawMinorTicks = true;
    private boolean drawMajorBands;

    private boolean xAxis;
    private boolean attached;
    private boolean autoRanged;

    protected final Range visibleRange;

    private final Range defaultRange;
    private final DoubleValues majorTicks = new DoubleValues();
    private final Ticks ticks = new Ticks()
    {
        @Override
        public DoubleValues getValues()
        {
            return majorTicks;
        }
    };
    private final TickSource tickSource = new TickSource()
    {
        @Override
        public Ticks getTicks()
        {
            return ticks;
        }
    };

    protected a_2(Context context, Range visibleRange)
    {
        super(context);
        this.visibleRange = visibleRange;
        this.defaultRange = visibleRange.clone();
    }

    // ----- title and labels

    /** Tick label style. */
    public void C3(TextStyle style) { tickLabelStyle = style; }

    public TextStyle getTickLabelStyle() { return tickLabelStyle; }

    /** Title style. */
    public void B3(TextStyle style) { titleStyle = style; }

    public TextStyle getTitleStyle() { return titleStyle; }

    /** Padding between the title and the labels, in pixels. */
    public void s3(int padding) { titlePadding = padding; }

    public int getTitlePadding() { return titlePadding; }

    /** Gravity of the title along the axis. */
    public void r3(int gravity) { titleGravity = gravity; }

    /** Margins round the title: left, top, right, bottom, in pixels. */
    public void t3(int left, int top, int right, int bottom) { titleMargins.set(left, top, right, bottom); }

    public Rect getTitleMargins() { return titleMargins; }

    public void u3(TitleOrientation orientation) { titleOrientation = orientation; }

    public void v3(TitlePlacement placement) { titlePlacement = placement; }

    public TitlePlacement getTitlePlacement() { return titlePlacement; }

    /** Axis id that series and annotations refer to. */
    public void p1(String id) { axisId = id; }

    public String getAxisId() { return axisId; }

    /** Title. */
    public void r1(CharSequence text) { title = text; }

    /** Title. */
    public CharSequence P() { return title; }

    /** Side of the series area the axis sits on. */
    public void f3(AnchorSide side) { anchorSide = side; }

    public AnchorSide getAnchorSide() { return anchorSide; }

    /** Sets the label provider and attaches it to this axis. */
    public void J1(LabelCollection provider)
    {
        if (labelProvider != null)
            labelProvider.detach();
        labelProvider = provider;
        if (provider != null)
            provider.attachTo(this);
    }

    /** The label provider. */
    public LabelCollection f0() { return labelProvider; }

    /** The label texts of the major ticks, as the label provider last made them. */
    public List<CharSequence> getLabels()
    {
        return labelProvider == null ? java.util.Collections.<CharSequence>emptyList() : labelProvider.getLabels();
    }

    // ----- flags

    /** Draw the tick labels. */
    public void v1(boolean draw) { drawLabels = draw; }

    /** Draw the major grid lines. */
    public void D1(boolean draw) { drawMajorGridLines = draw; }

    /** Draw the minor grid lines. */
    public void x1(boolean draw) { drawMinorGridLines = draw; }

    /** Draw the major ticks. */
    public void y1(boolean draw) { drawMajorTicks = draw; }

    /** Draw the minor ticks. */
    public void E1(boolean draw) { drawMinorTicks = draw; }

    /** Fill the bands between major grid lines. */
    public void o1(boolean draw) { drawMajorBands = draw; }

    @Override
    public boolean getDrawLabels() { return drawLabels; }

    public boolean getDrawMajorGridLines() { return drawMajorGridLines; }

    // ----- range

    public void n1(AutoRangeMode mode) { autoRange = mode; }

    /** Fractions of the data span added below and above the data when auto-ranging. */
    public void F1(DoubleRange growBy) { this.growBy = growBy; }

    @Override
    public DoubleRange getRangeOffset() { return growBy; }
    /** The range the axis was made with. */
    @Override
    public Range getDefaultRange() { return defaultRange; }

    /** Sets the visible range. */
    public void Z1(Range range) { visibleRange.set(range); }

    public Range getVisibleRange() { return visibleRange; }

    /** Limits the visible range to these bounds. */
    public void f2(DoubleRange limit) { rangeLimit = limit; }

    @Override
    public DoubleRange getRangeLimit() { return rangeLimit; }

    /** Spacing of the major ticks; NaN lets the axis choose. */
    public void Q1(double delta) { majorDelta = delta; }

    /** Spacing of the minor ticks; NaN lets the axis choose. */
    public void K1(double delta) { minorDelta = delta; }

    /**
     * Takes the visible range from the data bounds when the auto-range mode asks for it: always, or
     * once for the first data. The grow-by fractions widen it and the range limit clips it.
     */
    public void updateRange(double dataMin, double dataMax)
    {
        boolean apply = autoRange == AutoRangeMode.Always || (autoRange == AutoRangeMode.Once && !autoRanged);
        if (apply && !Double.isNaN(dataMin) && !Double.isNaN(dataMax))
        {
            visibleRange.setBoundsValues(dataMin, dataMax);
            if (growBy != null)
                visibleRange.expand(growBy.getLowerValue(), growBy.getUpperValue());
            autoRanged = true;
        }
        if (rangeLimit != null)
        {
            double low = Math.max(visibleRange.getLowerValue(), rangeLimit.getLowerValue());
            double high = Math.min(visibleRange.getUpperValue(), rangeLimit.getUpperValue());
            if (low < high)
                visibleRange.setBoundsValues(low, high);
        }
    }

    /** Recomputes the major ticks of the visible range and the labels of the label provider. */
    public void updateTicks()
    {
        majorTicks.clear();
        double low = visibleRange.getLowerValue();
        double high = visibleRange.getUpperValue();
        if (!(high > low))
            return;
        double delta = Double.isNaN(majorDelta) ? chooseMajorDelta(high - low) : majorDelta;
        if (delta > 0)
        {
            for (double tick = Math.ceil(low / delta) * delta; tick <= high + delta * 1e-9; tick += delta)
                majorTicks.add(tick);
        }
        if (labelProvider != null)
            labelProvider.update();
    }

    /** A major tick spacing that gives a handful of ticks over {@code span}. */
    protected double chooseMajorDelta(double span)
    {
        double rough = span / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double residual = rough / magnitude;
        double nice = residual < 1.5 ? 1 : residual < 3 ? 2 : residual < 7 ? 5 : 10;
        return nice * magnitude;
    }

    /** Pixel position of {@code value} along an axis {@code length} pixels long. */
    public float toPixel(double value, int length)
    {
        double low = visibleRange.getLowerValue();
        double high = visibleRange.getUpperValue();
        if (!(high > low))
            return Float.NaN;
        double fraction = (value - low) / (high - low);
        return (float) (xAxis ? fraction * length : (1 - fraction) * length);
    }

    /** The value at pixel {@code pixel} along an axis {@code length} pixels long. */
    public double toValue(float pixel, int length)
    {
        double low = visibleRange.getLowerValue();
        double high = visibleRange.getUpperValue();
        double fraction = length == 0 ? 0 : (double) pixel / length;
        return xAxis ? low + fraction * (high - low) : high - fraction * (high - low);
    }

    private final Meter meter = new Meter()
    {
        /** The axis length in pixels: its width along X, its height along Y. */
        private int length() { return xAxis ? getWidth() : getHeight(); }

        @Override
        public double convert(float value) { return toValue(value, length()); }

        @Override
        public float toFloat(double value) { return toPixel(value, length()); }

        @Override
        public void fill(double[] value, float[] value2, int count)
        {
            for (int i = 0; i < count; i++)
                value2[i] = toFloat(value[i]);
        }

        @Override
        public boolean isCalibrated() { return length() > 0 && visibleRange.getUpperValue() > visibleRange.getLowerValue(); }

        @Override
        public boolean isHorizontal() { return xAxis; }

        @Override
        public Comparable getDataValue(float value) { return (Comparable) visibleRange.getComparator().fromDouble(convert(value)); }

        // an axis gives coordinates, not the readings of a device
        @Override
        public int getModelId() { throw new UnsupportedOperationException("axis meter"); }

        @Override
        public int getChannelCount() { throw new UnsupportedOperationException("axis meter"); }

        @Override
        public boolean isActive() { throw new UnsupportedOperationException("axis meter"); }

        @Override
        public boolean isOnline() { throw new UnsupportedOperationException("axis meter"); }

        @Override
        public double getPower() { throw new UnsupportedOperationException("axis meter"); }

        @Override
        public double getEnergy() { throw new UnsupportedOperationException("axis meter"); }
    };

    /** Converts between values and pixels along this axis. */
    @Override
    public Meter getSelectedMeter() { return meter; }

    // ----- formats read by the label providers

    @Override
    public String getTextFormat() { return textFormat; }

    @Override
    public String getMinorTextFormat() { return minorTextFormat; }

    @Override
    public TickSource getTickSource() { return tickSource; }

    /** Nothing of a pass is kept: ticks and labels are made again on the next update. */
    @Override
    public void onRenderFinished() { }

    // ----- surface

    /** Marks the axis as an X axis (horizontal) or a Y axis (vertical); the surface sets it. */
    public void setXAxis(boolean xAxis) { this.xAxis = xAxis; }

    public boolean isXAxis() { return xAxis; }

    @Override
    public boolean isHorizontal() { return xAxis; }

    public void setAttached(boolean attached) { this.attached = attached; }

    @Override
    public boolean isAttached() { return attached; }
}
