/*
 * Stand-in for the chart library's chart surface (the library is served by no registry), written
 * from the calls of the chart fragments and joined to the support layers in the tree: it extends
 * app/chart3/ChartSurfaceBase (services, theme, touch handlers, suspended redraws) and draws
 * through app/draw/canvas/RenderSurface, which draws only when app.validation.Validator confirms a
 * licence. Until a render pass has run, the annotations and axis labels stay hidden too, so a
 * refused licence leaves the surface blank.
 *
 * The surface holds X and Y axes, renderable series, annotations and modifiers; it lays out the
 * series area inside the axes, keeps the axes' ranges and ticks up to date with the data, and
 * passes touches to the modifiers.
 */
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevio.charting.visuals.annotations.l_2;
import com.ixvevio.charting.visuals.axes.AxisCollection;
import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.charting.visuals.renderableSeries.SeriesCollection;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeries;

import java.util.List;

import app.chart.RenderableSeries;
import app.chart3.ChartSurfaceBase;
import app.draw.canvas.RenderSurface;
import app.input.InputHandler;
import app.layout.LayoutBounds;
import app.render.RenderCanvas;
import app.render.RenderView;
import app.render.Renderer;
import app.render.StrokeStyle;
import app.render.TextStyle;
import app.render.ViewRenderer;
import app.services.ParentContext;
import app.util.ViewUtils;
import app.validation.Validator;
import axis.AnchorSide;
import axis.TitlePlacement;
import chart.components.TouchEvent;
import chart.modifiers.SurfaceHost;
import chart.style.ChartStyle;
import chart.surface.ChartSurfaceHost;
import collection.AnnotationCollection;
import dataseries.XyDataSeries;
import layout.LayoutElement;
import view.ViewProvider;

public class IxveVioSurface extends ChartSurfaceBase
    implements ChartSurfaceHost, XyRenderableSeries.Host, XyRenderableSeries.SeriesArea, AnnotationCollection.Host
{
    private final Runnable onChanged = new Runnable()
    {
        @Override
        public void run()
        {
            invalidateElement();
        }
    };

    private final Runnable relayout = new Runnable()
    {
        @Override
        public void run()
        {
            requestLayout();
            invalidate();
        }
    };

    private final AxisCollection xAxes = new AxisCollection(true, onChanged);
    private final AxisCollection yAxes = new AxisCollection(false, onChanged);
    private final SeriesCollection renderableSeries = new SeriesCollection(this);
    private AnnotationCollection annotations = new AnnotationCollection(this);
    private final ModifierCollection chartModifiers;

    private final RenderSurface renderSurface;
    private final AnnotationLayer annotationLayer;
    private final ModifierLayer modifierSurface;

    private final Rect seriesArea = new Rect();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;

    private StrokeStyle seriesAreaBorderStyle;
    private ChartStyle chartStyle;

    /** Set by the first render pass, which runs only when the licence check passed. */
    private volatile boolean rendered;

    public IxveVioSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        padding = 4 * context.getResources().getDisplayMetrics().density;
        chartModifiers = new ModifierCollection(getServices());

        renderSurface = new RenderSurface(context);
        renderSurface.setRenderer(new SurfacePainter());
        annotationLayer = new AnnotationLayer(context);
        annotationLayer.setVisibility(INVISIBLE);
        modifierSurface = new ModifierLayer(context);
        modifierSurface.setVisibility(INVISIBLE);
        addView(renderSurface);
        addView(annotationLayer);
        addView(modifierSurface);
        setWillNotDraw(false);

        addEventHandler(new InputHandler()
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                TouchEvent evt = new TouchEvent(event, IxveVioSurface.this);
                for (SurfaceHost modifier : chartModifiers.toArray(new SurfaceHost[0]))
                    modifier.onTouchEvent(evt);
                return evt.handled;
            }

            @Override
            public boolean onGenericMotionEvent(MotionEvent event)
            {
                return false;
            }
        });
    }

    /** Sets the runtime licence key that the licence check verifies. */
    public static void setRuntimeLicenseKey(String key)
    {
        Validator.setRuntimeLicenseKey(key);
    }

    @Override
    protected void registerServices(ParentContext services, Context context)
    {
        super.registerServices(services, context);
        services.register(ChartSurfaceHost.class, this);
    }

    // ----- collections

    @Override
    public AxisCollection getXAxes() { return xAxes; }

    public AxisCollection getYAxes() { return yAxes; }

    @Override
    public SeriesCollection getRenderableSeries() { return renderableSeries; }

    @Override
    public AnnotationCollection getAnnotations() { return annotations; }

    /** Replaces the annotations with {@code collection}. */
    public void setAnnotations(AnnotationCollection collection)
    {
        if (collection == annotations)
        {
            post(relayout);
            return;
        }
        annotations.clear();
        annotations.setHost(null);
        annotations = collection;
        collection.setHost(this);
        for (l_2 annotation : collection)
            onAnnotationAdded(annotation);
    }

    public ModifierCollection getChartModifiers() { return chartModifiers; }

    @Override
    public ModifierLayer getModifierSurface() { return modifierSurface; }

    /** The series area: the part of the surface inside the axes where the series are drawn. */
    @Override
    public ModifierLayer getRenderableSeriesArea() { return modifierSurface; }

    /** The annotations have one layer over the series area, below the modifiers. */
    @Override
    public LayoutBounds getAnnotationUnderlaySurface() { return annotationLayer; }

    @Override
    public LayoutBounds getAnnotationOverlaySurface() { return annotationLayer; }

    /** Translates {@code point} from this surface's coordinates to {@code area}'s; true when done. */
    public boolean c(PointF point, ViewProvider area)
    {
        return ViewUtils.toLocalPoint(this, point, area);
    }

    public void setRenderableSeriesAreaBorderStyle(StrokeStyle style)
    {
        seriesAreaBorderStyle = style;
        invalidateElement();
    }

    @Override
    public void applyStyle(ChartStyle style)
    {
        super.applyStyle(style);
        chartStyle = style;
    }

    // ----- hosts of series and annotations

    @Override
    public a_2 findXAxis(String id) { return xAxes.findAxis(id); }

    @Override
    public a_2 findYAxis(String id) { return yAxes.findAxis(id); }

    @Override
    public int getSeriesAreaWidth() { return seriesArea.width(); }

    @Override
    public int getSeriesAreaHeight() { return seriesArea.height(); }

    @Override
    public void onAnnotationAdded(l_2 annotation)
    {
        if (annotation.getParent() == null)
            annotationLayer.addView(annotation);
        post(relayout);
    }

    @Override
    public void onAnnotationRemoved(l_2 annotation)
    {
        annotationLayer.removeView(annotation);
    }

    // ----- updates

    @Override
    public void flush()
    {
        invalidateElement();
    }

    /** Brings the axes up to date with the data and asks for a new frame. */
    @Override
    protected void redraw()
    {
        updateAxes();
        renderSurface.requestRedraw();
        post(relayout);
    }

    private void updateAxes()
    {
        for (LayoutElement axis : xAxes)
            updateAxis((a_2) axis, true);
        for (LayoutElement axis : yAxes)
            updateAxis((a_2) axis, false);
    }

    /** Ranges an axis over the data of the visible series drawn against it. */
    private void updateAxis(a_2 axis, boolean isX)
    {
        double min = Double.NaN;
        double max = Double.NaN;
        for (RenderableSeries s : renderableSeries)
        {
            XyRenderableSeries series = (XyRenderableSeries) s;
            XyDataSeries data = series.R2();
            String id = isX ? series.getXAxisId() : series.getYAxisId();
            if (!series.isVisible() || data == null || !axis.getAxisId().equals(id))
                continue;
            for (int i = 0, count = data.getCount(); i < count; i++)
            {
                double v = isX ? data.getXDouble(i) : data.getYDouble(i);
                if (Double.isNaN(min) || v < min)
                    min = v;
                if (Double.isNaN(max) || v > max)
                    max = v;
            }
        }
        axis.updateRange(min, max);
        axis.updateTicks();
    }

    // ----- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        computeSeriesArea(width, height);
        renderSurface.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int areaWidth = MeasureSpec.makeMeasureSpec(seriesArea.width(), MeasureSpec.EXACTLY);
        int areaHeight = MeasureSpec.makeMeasureSpec(seriesArea.height(), MeasureSpec.EXACTLY);
        annotationLayer.measure(areaWidth, areaHeight);
        modifierSurface.measure(areaWidth, areaHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        computeSeriesArea(r - l, b - t);
        renderSurface.layout(0, 0, r - l, b - t);
        annotationLayer.layout(seriesArea.left, seriesArea.top, seriesArea.right, seriesArea.bottom);
        modifierSurface.layout(seriesArea.left, seriesArea.top, seriesArea.right, seriesArea.bottom);
        modifierSurface.setBounds(seriesArea.left, seriesArea.top, seriesArea.right, seriesArea.bottom);
        annotationLayer.setBounds(seriesArea.left, seriesArea.top, seriesArea.right, seriesArea.bottom);
        placeAnnotations();
    }

    private void placeAnnotations()
    {
        int width = seriesArea.width();
        int height = seriesArea.height();
        for (int i = 0, count = annotationLayer.getChildCount(); i < count; i++)
        {
            View child = annotationLayer.getChildAt(i);
            if (child instanceof l_2)
            {
                l_2 annotation = (l_2) child;
                annotation.place(findXAxis(annotation.getXAxisId()), findYAxis(annotation.getYAxisId()), width, height);
            }
        }
    }

    private boolean isShown(a_2 axis)
    {
        return axis.getVisibility() != GONE;
    }

    private float textHeight(TextStyle style)
    {
        style.applyToPaint(textPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float labelsWidth(a_2 axis)
    {
        axis.getTickLabelStyle().applyToPaint(textPaint);
        float width = textPaint.measureText("0000");
        List<CharSequence> labels = axis.getLabels();
        for (CharSequence label : labels)
            width = Math.max(width, textPaint.measureText(label, 0, label.length()));
        return width;
    }

    private boolean isLeft(a_2 axis, int index)
    {
        AnchorSide side = axis.getAnchorSide();
        return side == AnchorSide.Left || (side == AnchorSide.Auto && index == 0);
    }

    /** The series area: the surface less the room of the axis labels and titles. */
    private void computeSeriesArea(int width, int height)
    {
        float left = padding;
        float right = padding;
        float top = padding;
        float bottom = padding;
        for (int i = 0; i < yAxes.size(); i++)
        {
            a_2 axis = (a_2) yAxes.get(i);
            if (!isShown(axis))
                continue;
            float room = (axis.getDrawLabels() ? labelsWidth(axis) : 0) + padding;
            if (isLeft(axis, i))
                left += room;
            else
                right += room;
            if (axis.P() != null)
                top = Math.max(top, padding + textHeight(axis.getTitleStyle()) + axis.getTitleMargins().bottom);
        }
        for (LayoutElement element : xAxes)
        {
            a_2 axis = (a_2) element;
            if (!isShown(axis))
                continue;
            bottom += (axis.getDrawLabels() ? textHeight(axis.getTickLabelStyle()) : 0) + padding;
            if (axis.P() != null && axis.getTitlePlacement() != TitlePlacement.Right)
                bottom += textHeight(axis.getTitleStyle()) + axis.getTitlePadding();
        }
        seriesArea.set(Math.round(left), Math.round(top), Math.max(Math.round(left), width - Math.round(right)),
            Math.max(Math.round(top), height - Math.round(bottom)));
    }

    // ----- drawing of labels and titles (only after a render pass)

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (!rendered)
            return;
        for (LayoutElement element : xAxes)
            drawXAxis(canvas, (a_2) element);
        for (int i = 0; i < yAxes.size(); i++)
            drawYAxis(canvas, (a_2) yAxes.get(i), isLeft((a_2) yAxes.get(i), i));
    }

    private void drawXAxis(Canvas canvas, a_2 axis)
    {
        if (!isShown(axis))
            return;
        float y = seriesArea.bottom + padding;
        if (axis.getDrawLabels())
        {
            axis.getTickLabelStyle().applyToPaint(textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = y - textPaint.getFontMetrics().ascent;
            List<CharSequence> labels = axis.getLabels();
            double[] ticks = axis.getTickSource().getTicks().getValues().getItemsArray();
            for (int i = 0; i < labels.size(); i++)
            {
                float x = seriesArea.left + axis.toPixel(ticks[i], seriesArea.width());
                CharSequence label = labels.get(i);
                canvas.drawText(label, 0, label.length(), x, baseline, textPaint);
            }
            y += textHeight(axis.getTickLabelStyle());
        }
        CharSequence title = axis.P();
        if (title != null)
        {
            axis.getTitleStyle().applyToPaint(textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float baseline = y + axis.getTitlePadding() - textPaint.getFontMetrics().ascent;
            canvas.drawText(title, 0, title.length(), seriesArea.right, baseline, textPaint);
        }
    }

    private void drawYAxis(Canvas canvas, a_2 axis, boolean left)
    {
        if (!isShown(axis))
            return;
        if (axis.getDrawLabels())
        {
            axis.getTickLabelStyle().applyToPaint(textPaint);
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? seriesArea.left - padding : seriesArea.right + padding;
            float centre = (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2;
            List<CharSequence> labels = axis.getLabels();
            double[] ticks = axis.getTickSource().getTicks().getValues().getItemsArray();
            for (int i = 0; i < labels.size(); i++)
            {
                float y = seriesArea.top + axis.toPixel(ticks[i], seriesArea.height()) - centre;
                CharSequence label = labels.get(i);
                canvas.drawText(label, 0, label.length(), x, y, textPaint);
            }
        }
        CharSequence title = axis.P();
        if (title != null)
        {
            axis.getTitleStyle().applyToPaint(textPaint);
            textPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
            Rect margins = axis.getTitleMargins();
            float x = left ? padding + margins.left : getWidth() - padding - margins.right;
            float baseline = seriesArea.top - margins.bottom - textPaint.getFontMetrics().descent;
            canvas.drawText(title, 0, title.length(), x, baseline, textPaint);
        }
    }

    /** The layer of the annotations over the series area. */
    private final class AnnotationLayer extends ViewGroup implements LayoutBounds
    {
        private final Rect bounds = new Rect();

        AnnotationLayer(Context context)
        {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            placeAnnotations();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom)
        {
            bounds.set(left, top, right, bottom);
        }

        @Override
        public int getLayoutWidth() { return bounds.width(); }

        @Override
        public int getLayoutHeight() { return bounds.height(); }

        @Override
        public Rect getLayoutRect() { return bounds; }
    }

    /** Draws the series area through the render surface. */
    private final class SurfacePainter implements ViewRenderer
    {
        @Override
        public void attach(RenderView view)
        {
        }

        @Override
        public void detach(RenderView view)
        {
        }

        @Override
        public void setBounds(int width, int height, int pixelWidth, int pixelHeight)
        {
            invalidateElement();
        }

        @Override
        public void render(RenderCanvas canvas, Renderer renderer)
        {
            if (!rendered)
            {
                rendered = true;
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        annotationLayer.setVisibility(VISIBLE);
                        modifierSurface.setVisibility(VISIBLE);
                        invalidate();
                    }
                });
            }
            int width = seriesArea.width();
            int height = seriesArea.height();
            canvas.save();
            canvas.translate(seriesArea.left, seriesArea.top);
            canvas.clipRect(0, 0, width, height);
            drawGridLines(canvas, renderer, width, height);
            for (RenderableSeries series : renderableSeries.toArray(new RenderableSeries[0]))
                ((XyRenderableSeries) series).render(canvas, renderer, width, height);
            if (seriesAreaBorderStyle != null && seriesAreaBorderStyle.isVisible())
                canvas.strokeRect(0, 0, width, height, renderer.getStroke(seriesAreaBorderStyle));
            canvas.end();
        }

        private void drawGridLines(RenderCanvas canvas, Renderer renderer, int width, int height)
        {
            if (chartStyle == null || !chartStyle.getMajorGridLineStyle().isVisible())
                return;
            for (LayoutElement element : xAxes)
            {
                a_2 axis = (a_2) element;
                if (!axis.getDrawMajorGridLines())
                    continue;
                double[] ticks = axis.getTickSource().getTicks().getValues().getItemsArray();
                int count = axis.getTickSource().getTicks().getValues().size();
                float[] lines = new float[count * 4];
                for (int i = 0; i < count; i++)
                {
                    float x = axis.toPixel(ticks[i], width);
                    lines[i * 4] = x;
                    lines[i * 4 + 1] = 0;
                    lines[i * 4 + 2] = x;
                    lines[i * 4 + 3] = height;
                }
                canvas.drawLines(lines, 0, lines.length, renderer.getStroke(chartStyle.getMajorGridLineStyle()));
            }
            for (LayoutElement element : yAxes)
            {
                a_2 axis = (a_2) element;
                if (!axis.getDrawMajorGridLines())
                    continue;
                double[] ticks = axis.getTickSource().getTicks().getValues().getItemsArray();
                int count = axis.getTickSource().getTicks().getValues().size();
                float[] lines = new float[count * 4];
                for (int i = 0; i < count; i++)
                {
                    float y = axis.toPixel(ticks[i], height);
                    lines[i * 4] = 0;
                    lines[i * 4 + 1] = y;
                    lines[i * 4 + 2] = width;
                    lines[i * 4 + 3] = y;
                }
                canvas.drawLines(lines, 0, lines.length, renderer.getStroke(chartStyle.getMajorGridLineStyle()));
            }
        }
    }
}
