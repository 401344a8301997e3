/*
 * Draws line graphs of one or more AxisScale series, with a left and a bottom axis, optional grid
 * lines, tick labels and data-point dots. Measuring suggests a size from tick counts, tick spacing
 * and label sizes. Drawing recomputes the X and Y ranges over all series, fits the plot rectangle
 * beside the label margins, and maps every data pair linearly into it. The first series alone
 * picks tick steps and formats labels; the others only add points and widen the ranges. The Y
 * label width is cached and invalidated whenever the series list changes.
 */
package se.evrivik.lib.common.widget;

import app.media.AttrIds;
import app.media.AxisScale;
import logging.Logger2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>View</code> for plotting graphs from <code>AxisScale</code>s.
 *
 * <p>Plots the <code>AxisScale</code>s in <code>series</code> on different colored lines.
 */
public class GraphView extends View {
    /**
     * Parallel to seriesColors: entry i of one belongs to entry i of the other, and addSeries and
     * clearSeries keep them in step.
     */
    private final ArrayList<AxisScale> series = new ArrayList<>();
    private final ArrayList<Integer> seriesColors = new ArrayList<>();
    private Paint axisPaint, textPaint, linePaint, pointPaint;
    private int axisColor = 0xFF888888;
    private int labelColor = 0xFFFFFFFF;
    private boolean showYGrid = true;
    private boolean showXGrid = true;
    private boolean showXLabels = true;
    private boolean showYLabels = true;
    private boolean showPoints = false;
    private float textSize = 11;
    private float pointSize = 10; // Diameter of points drawn at data points
    private float lineWidth = 2;
    private float spacingY = 0; // Spacing between ticks, used for the suggested minimum size
    private float labelGap = 3; // Min space between labels in X

    private float padding = 5; // Inset of the data area inside the plot rectangle
    /**
     * Widest Y label in pixels, meaningful only while yLabelWidthValid is set.
     */
    private int yLabelWidth;
    private boolean yLabelWidthValid;

    private final ValueRange xRange = new ValueRange(), yRange = new ValueRange();
    private final RectF plotRect = new RectF();
    private final Path linePath = new Path();

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AttrIds.GraphView);
        axisColor = styledAttributes.getColor(AttrIds.GraphView_axisColor, axisColor);
        labelColor = styledAttributes.getColor(AttrIds.GraphView_labelColor, labelColor);
        showYGrid = styledAttributes.getBoolean(AttrIds.GraphView_showYGrid, showYGrid);
        showXGrid = styledAttributes.getBoolean(AttrIds.GraphView_showXGrid, showXGrid);
        showXLabels = styledAttributes.getBoolean(AttrIds.GraphView_showXLabels, showXLabels);
        showYLabels = styledAttributes.getBoolean(AttrIds.GraphView_showYLabels, showYLabels);
        showPoints = styledAttributes.getBoolean(AttrIds.GraphView_showPoints, showPoints);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getMetrics(displayMetrics);
        // Built-in defaults are converted from sp and dp to pixels and used only when the layout
        // gives no value for that attribute.
        final float textSizeP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
        final float pointSizeP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pointSize, displayMetrics);
        final float lineWidthP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, displayMetrics);
        final float spacingYP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingY, displayMetrics);
        final float labelGapP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelGap, displayMetrics);
        final float paddingP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, displayMetrics);

        textSize = styledAttributes.getDimension(AttrIds.GraphView_textSize, textSizeP);
        pointSize = styledAttributes.getDimension(AttrIds.GraphView_pointSize, pointSizeP);
        lineWidth = styledAttributes.getDimension(AttrIds.GraphView_lineSize, lineWidthP);
        spacingY = styledAttributes.getDimension(AttrIds.GraphView_tickSpacing, spacingYP);
        labelGap = styledAttributes.getDimension(AttrIds.GraphView_labelGap, labelGapP);
        padding = 5;
        padding = styledAttributes.getDimension(AttrIds.GraphView_edgePadding, paddingP) + Math.max(lineWidth / 2f, showPoints ? pointSize / 2f : 0);
        styledAttributes.recycle();

        initPaints();
    }

    private int countTicks(boolean x) {
        final ValueRange range = x ? xRange : yRange;
        range.compute(series, x);
        // Tick count if each tick covered the smallest gap between points: values 0, 2 and 5 give
        // span 5, minStep 2 and ceil(2.5) = 3. A single point gives 0; two equal values make
        // minStep zero, so a nonzero span yields infinity and the cast gives Integer.MAX_VALUE.
        return (int) Math.ceil(range.span / range.minStep);
    }

    private float roundUpToStep(float ticks, float min) {
        // Smallest multiple of the step strictly above min: step 10 gives 30 for both min 23 and
        // min 20, so a tick exactly on min is skipped.
        return ticks * (1f + (float) Math.floor(min / ticks));
    }

    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(axisColor);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeJoin(Paint.Join.BEVEL);
        linePaint.setStrokeCap(Paint.Cap.BUTT);

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
    }

    /**
     * Maps a value into drawRect inset by padding; Y uses a negative extent from the bottom so
     * larger values go up. With left 40, width 240, padding 10 and range 0..100, value 25 maps to
     * 50 + 220 * 0.25 = 105. A zero span puts every point at the center.
     */
    private float toScreen(AxisScale.ScalePair item, boolean x, RectF drawRect, ValueRange range) {
        float value = (x ? item.major : item.minor).getBase();
        float dim = x ? drawRect.width() - padding * 2 : -(drawRect.height() - padding * 2);
        float offset = x ? drawRect.left + padding : drawRect.bottom - padding;
        return offset + (range.span == 0 ? dim / 2f : dim * (value - range.min) / range.span);
    }

    private int getMaxValuesX() {
        return countTicks(true);
    }

    private int getMaxValuesY() {
        return countTicks(false);
    }

    private int getMaxXLabelHeight() {
        // ascent is negative, so its absolute value plus descent gives the full line height.
        return (int) Math.ceil(Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent()));
    }

    private int getMaxYLabelHeight() {
        return getMaxXLabelHeight();
    }

    private int getMaxYLabelWidth() {
        // Before layout the height is zero and the last cached value, initially 0, is returned.
        if (!yLabelWidthValid && getHeight() != 0) {
            if (!yRange.valid) yRange.compute(series, false);

            // Mirrors the Y step choice in onDraw, asking the first series for the data distance
            // 50 pixels cover. The plot height is estimated as view height minus the X label
            // height and its 5 pixel gap, because this can run before onDraw sets plotRect.
            final float minStep = yRange.span * 50f / (getHeight() - (getMaxXLabelHeight() + 5));
            final float step = series.get(0).getMinorValue(minStep);
            float maxWidth = 0;
            // Measures every label onDraw could place between min and max and keeps the widest.
            for (float t = roundUpToStep(step, yRange.min); t < yRange.max; t += step)
                maxWidth = Math.max(maxWidth, textPaint.measureText(series.get(0).getMinorLabel(t)));

            yLabelWidth = (int) Math.ceil(maxWidth);
            yLabelWidthValid = true;
        }

        return yLabelWidth;
    }

    public void addSeries(AxisScale scale, int color) {
        series.add(scale);
        seriesColors.add(color);
        yLabelWidthValid = false;
    }

    public void clearSeries() {
        series.clear();
        seriesColors.clear();
        yLabelWidthValid = false;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        if (series.isEmpty()) return 0;
        // Tick count times tick spacing plus padding on both sides; with spacingY left at 0 only
        // the padding remains.
        final int height = (int) (Math.ceil(getMaxValuesY() * spacingY) + padding * 2);
        return showXLabels ? height + getMaxXLabelHeight() : height;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Must return before getMaxYLabelWidth, which reads the first series.
        if (series.isEmpty()) return 0;
        final int width = (int) (Math.ceil(getMaxValuesX() * spacingY) + padding * 2);
        return showYLabels ? width + getMaxYLabelWidth() : width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // series.get(0) below needs at least one series.
        if (series.isEmpty()) {
            Logger2.log("No data!");
            return;
        }
        xRange.compute(series, true);
        yRange.compute(series, false);

        // The plot starts right of the Y labels plus a 5 pixel gap and ends above the X labels
        // plus the same gap.
        final float graphYOffset = showYLabels ? getMaxYLabelWidth() + 5 : 0;
        final float graphXOffset = showXLabels ? getMaxXLabelHeight() + 5 : 0;
        final float graphHeight = getHeight() - graphXOffset;

        plotRect.set(graphYOffset, 0, getWidth(), graphHeight);

        // Tick steps come from the first series for the data distance 50 pixels cover; gapX and
        // gapY turn those steps back into pixels within the padded area.
        final float stepX = series.get(0).getMajorValue(xRange.span * 50f / plotRect.width());
        final float stepY = series.get(0).getMinorValue(yRange.span * 50f / plotRect.height());
        final float graphDrawRangeX = plotRect.width() - 2 * padding;
        final float graphDrawRangeY = plotRect.height() - 2 * padding;

        final float gapX = graphDrawRangeX * stepX / xRange.span;
        final float gapY = graphDrawRangeY * stepY / yRange.span;

        canvas.drawLine(plotRect.left, plotRect.bottom, plotRect.left, plotRect.top, axisPaint);

        float tickVal = roundUpToStep(stepX, xRange.min);
        float x = plotRect.left + padding + graphDrawRangeX * ((tickVal - xRange.min) / xRange.span);
        float prevEnd = plotRect.left;

        while (x < plotRect.right) {
            if (showXGrid) canvas.drawLine(x, plotRect.bottom, x, plotRect.top, axisPaint);

            if (showXLabels) {
                final String xLabel = series.get(0).getMajorLabel(tickVal);
                final float tw = textPaint.measureText(xLabel);
                final float labelPadding = tw / 2;
                final float graphX = x;
                final float start = graphX - labelPadding;
                final float end = graphX + labelPadding;

                // A label is drawn only if it clears the last drawn label by labelGap and ends
                // inside the plot, so crowded labels are thinned rather than overlapped.
                if (start > (prevEnd + labelGap) && end < plotRect.right) {
                    canvas.drawText(xLabel, start, getHeight() - textPaint.descent(), textPaint);
                    prevEnd = end;
                }

                tickVal += stepX;
            }
            x += gapX;
        }

        canvas.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom, axisPaint);

        tickVal = roundUpToStep(stepY, yRange.min);
        float y = plotRect.bottom - padding - graphDrawRangeY * ((tickVal - yRange.min) / yRange.span);

        while (y > plotRect.top) {
            if (showYGrid) canvas.drawLine(plotRect.left, y, plotRect.right, y, axisPaint);

            if (showYLabels) {
                final String yLabel = series.get(0).getMinorLabel(tickVal);
                final float tw = textPaint.measureText(yLabel);
                // Centers the label on the grid line: the baseline drops by the ascent, then rises
                // by half the label height.
                final float graphY = y + Math.abs(textPaint.ascent()) - (getMaxYLabelHeight() / 2f);

                // Right-aligned 5 pixels left of the axis, inside the margin sized by
                // getMaxYLabelWidth.
                canvas.drawText(yLabel, plotRect.left - 5 - tw, graphY, textPaint);

                tickVal += stepY;
            }
            y -= gapY;
        }

        final float pSize = showPoints ? pointSize : lineWidth;

        for (int i = 0; i < series.size(); i++) {
            final AxisScale scale = series.get(i);
            linePaint.setColor(seriesColors.get(i));
            pointPaint.setColor(seriesColors.get(i));

            boolean first = true;
            // One reused path per series: rewound, then moveTo on the first pair and lineTo for
            // each later pair in list order.
            linePath.rewind();

            for (AxisScale.ScalePair item : (List<AxisScale.ScalePair>) scale.getScales()) {
                final float gX = toScreen(item, true, plotRect, xRange);
                final float gY = toScreen(item, false, plotRect, yRange);
                if (first) {
                    linePath.moveTo(gX, gY);
                    first = false;
                } else linePath.lineTo(gX, gY);

                if (showPoints) canvas.drawCircle(gX, gY, pSize / 2f, pointPaint);
            }
            canvas.drawPath(linePath, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY keeps the parent's size, AT_MOST takes the suggested size capped by it, and
        // UNSPECIFIED takes the suggested size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        final int desiredWidth = getSuggestedMinimumWidth();
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                w = Math.min(desiredWidth, w);
                break;
            case MeasureSpec.UNSPECIFIED:
                w = desiredWidth;
                break;
        }

        int h = MeasureSpec.getSize(heightMeasureSpec);
        final int desiredHeight = getSuggestedMinimumHeight();
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                h = Math.min(desiredHeight, h);
                break;
            case MeasureSpec.UNSPECIFIED:
                h = desiredHeight;
                break;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Min, max, span and smallest gap of one axis over all series, shared by measuring and
     * drawing.
     */
    private static class ValueRange {
        float min, max, span, minStep;
        boolean valid;

        ValueRange() {
            reset();
        }

        void compute(ArrayList<AxisScale> scales, boolean x) {
            // With no points, min stays positive infinity and max negative infinity, so span
            // becomes negative infinity.
            reset();

            for (AxisScale scale : scales) {
                final List<AxisScale.ScalePair> scalePairs = scale.getScales();
                for (int i = 0; i < scalePairs.size(); i++) {
                    final AxisScale.ScalePair item = scalePairs.get(i);
                    final float value = (x ? item.major : item.minor).getBase();
                    min = Math.min(min, value);
                    max = Math.max(max, value);

                    // Only points of the same series are compared, pair by pair, so cost grows
                    // with the square of a series' length.
                    for (int j = 0; j < scalePairs.size(); j++) {
                        if (j == i) continue;
                        final AxisScale.ScalePair item2 = scalePairs.get(j);
                        final float value2 = (x ? item2.major : item2.minor).getBase();
                        minStep = Math.min(minStep, Math.abs(value2 - value));
                    }
                }
            }

            span = max - min;
            valid = true;
        }

        void reset() {
            min = Float.POSITIVE_INFINITY;
            max = Float.NEGATIVE_INFINITY;
            minStep = Float.POSITIVE_INFINITY;
            span = Float.NEGATIVE_INFINITY;
            valid = false;
        }
    }
}
