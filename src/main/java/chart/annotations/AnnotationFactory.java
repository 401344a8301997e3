package chart.annotations;

import android.content.Context;

import app.ui.shape.BuilderFactory;

public final class AnnotationFactory extends BuilderFactory {

    private static AnnotationFactory instance;

    private AnnotationFactory(final Context context) {
        super(context);
    }

    public static void initialize(final Context context) {
        instance = new AnnotationFactory(context);
    }

    public static AnnotationFactory getInstance() {
        return instance;
    }

    public AnnotationBuilder.DefaultAnnotationBuilder newAnnotationBuilder() {
        return new AnnotationBuilder.DefaultAnnotationBuilder(context);
    }
}
