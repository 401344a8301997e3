package chart.annotations;

import android.content.Context;

import com.ixvevio.charting.visuals.annotations.b_2;
import com.ixvevio.charting.visuals.annotations.c_2;
import com.ixvevio.charting.visuals.annotations.s_2;
import com.ixvevio.charting.visuals.annotations.t_2;

import app.render.StrokeStyle;
import app.ui.shape.ShapeBuilder;

public abstract class AnnotationBuilder {

    protected final b_2 annotation;

    AnnotationBuilder(final b_2 annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns the annotation configured by this builder.
     * 
     * @return the configured annotation.
     */
    public b_2 getAnnotation() {
        return annotation;
    }

    public AnnotationBuilder withCoordinateMode(final c_2 mode) {
        annotation.setCoordinateMode(mode);
        return self();
    }

    public AnnotationBuilder withBounds(final Comparable x1, final Comparable y1,
        final Comparable x2, final Comparable y2) {
        return self().withX1(x1).withY1(y1).withX2(x2).withY2(y2);
    }

    public AnnotationBuilder withX1(final Comparable x1) {
        annotation.setX1(x1);
        return self();
    }

    public AnnotationBuilder withX2(final Comparable x2) {
        annotation.setX2(x2);
        return self();
    }

    public AnnotationBuilder withXAxisId(final String xAxisId) {
        annotation.setXAxisId(xAxisId);
        return self();
    }

    public AnnotationBuilder withY1(final Comparable y1) {
        annotation.setY1(y1);
        return self();
    }

    public AnnotationBuilder withY2(final Comparable y2) {
        annotation.setY2(y2);
        return self();
    }

    public AnnotationBuilder withYAxisId(final String yAxisId) {
        annotation.setYAxisId(yAxisId);
        return self();
    }

    protected abstract AnnotationBuilder self();

    public static abstract class AnnotationBuilderBase extends AnnotationBuilder {

        AnnotationBuilderBase(final t_2 annotation) {
            super(annotation);
        }

        public AnnotationBuilderBase withStroke(final float width, final int color) {
            return withStrokeStyle(((ShapeBuilder.SolidShapeBuilder) new ShapeBuilder.SolidShapeBuilder(((t_2)annotation).getContext()).dp(width)).setColor(color).build());
        }

        public AnnotationBuilderBase withStrokeStyle(final StrokeStyle strokeStyle) {
            ((t_2)annotation).setStroke(strokeStyle);
            return (AnnotationBuilderBase) self();
        }
    }

    public static class DefaultAnnotationBuilder extends AnnotationBuilderBase {

        DefaultAnnotationBuilder(final Context context) {
            super(new s_2(context));
        }

        @Override
        protected DefaultAnnotationBuilder self() {
            return this;
        }
    }
}
