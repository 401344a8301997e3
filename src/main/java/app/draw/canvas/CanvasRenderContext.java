/*
 * Factory for the caching renderer that turns style objects into this package's paint types. Solid
 * colours become SolidBrush and linear gradients become PatternBrush, each built with the alpha
 * and cache scope. Pens must be ColoredStroke and become SolidPen. Pictures and bitmap paints are
 * both CanvasBitmap, the type CanvasDrawContext casts them to.
 */
package app.draw.canvas;

import app.render.AlphaPaint;
import app.render.BitmapSource;
import app.render.CacheScope;
import app.render.CachingRenderer;
import app.render.ColoredStroke;
import app.render.LinearGradientStyle;
import app.render.PaintStyle;
import app.render.SizedPicture;
import app.render.SolidColorStyle;
import app.render.SolidPaint;
import app.render.StrokeStyle;

import android.graphics.Bitmap;
import android.graphics.RectF;

final class CanvasRenderContext extends CachingRenderer {
    @Override
    protected SolidPaint createPaint(PaintStyle brushStyle, CacheScope scope, float allAlpha) {
        if (brushStyle instanceof SolidColorStyle) {
            SolidColorStyle colorBrush = (SolidColorStyle) brushStyle;
            return new SolidBrush(colorBrush, allAlpha, scope);
        }
        if (brushStyle instanceof LinearGradientStyle) {
            LinearGradientStyle patternBrush = (LinearGradientStyle) brushStyle;
            return new PatternBrush(patternBrush, allAlpha, scope);
        }
        // Any other PaintStyle throws IllegalArgumentException here, whereas an unsupported pen
        // throws UnsupportedOperationException, so callers must handle the two cases differently.
        throw new IllegalArgumentException("Unsupported brush style");
    }

    @Override
    protected AlphaPaint createStroke(StrokeStyle pen, float allAlpha) {
        if (pen instanceof ColoredStroke) {
            return new SolidPen((ColoredStroke) pen, allAlpha);
        }
        throw new UnsupportedOperationException("Unsupported pen style");
    }

    /**
     * Returns a new blank ARGB_8888 bitmap of the given size.
     */
    @Override
    public SizedPicture getPicture(int width, int height) {
        return new CanvasBitmap(width, height);
    }

    @Override
    public BitmapSource createBitmapPaint(Bitmap bitmap, RectF rect) {
        return new CanvasBitmap(bitmap, rect);
    }
}
