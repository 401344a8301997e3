/*
 * Stand-in for the chart library's chart style builder (the library is served by no registry),
 * written from ChartHistoryFragment: the border style of the series and box annotations given by
 * their corners. The annotations are made by chart/annotations/AnnotationFactory.
 */
package chartbuilder;

import android.content.Context;

import com.ixvevio.charting.visuals.annotations.c_2;
import com.ixvevio.charting.visuals.annotations.s_2;

import java.util.Collections;
import java.util.List;

import app.render.StrokeStyle;
import chart.annotations.AnnotationBuilder;
import chart.annotations.AnnotationFactory;

public final class ChartBuilder
{
    /** The style of a series. */
    public static final class SeriesStyle
    {
        private final StrokeStyle borderStyle;

        SeriesStyle(StrokeStyle borderStyle)
        {
            this.borderStyle = borderStyle;
        }

        public StrokeStyle getBorderStyle()
        {
            return borderStyle;
        }
    }

    /** Box annotations, one builder per box. */
    public static final class Annotations
    {
        public BoxBuilder at(double x1, double y1, double x2, double y2)
        {
            return new BoxBuilder(x1, y1, x2, y2);
        }
    }

    /** Builds one box annotation. */
    public static final class BoxBuilder
    {
        private final AnnotationBuilder.DefaultAnnotationBuilder builder;

        BoxBuilder(double x1, double y1, double x2, double y2)
        {
            builder = AnnotationFactory.getInstance().newAnnotationBuilder();
            builder.withBounds(x1, y1, x2, y2);
        }

        public BoxBuilder withMode(c_2 mode)
        {
            builder.withCoordinateMode(mode);
            return this;
        }

        /** Stroke of the box, as AnnotationBuilder.withStroke takes it. */
        public BoxBuilder withStyle(float width, int color)
        {
            builder.withStroke(width, color);
            return this;
        }

        public s_2 build()
        {
            return (s_2) builder.getAnnotation();
        }
    }

    private final List<SeriesStyle> series;
    private final Annotations annotations = new Annotations();

    private ChartBuilder()
    {
        // The series border: a transparent pen, so the series area shows only the box annotations.
        series = Collections.singletonList(new SeriesStyle(AnnotationFactory.getInstance().newBuilder().setColor(0).build()));
    }

    public static void init(Context context)
    {
        AnnotationFactory.initialize(context);
    }

    public static ChartBuilder create()
    {
        return new ChartBuilder();
    }

    public List<SeriesStyle> getSeries()
    {
        return series;
    }

    public Annotations getAnnotations()
    {
        return annotations;
    }
}
