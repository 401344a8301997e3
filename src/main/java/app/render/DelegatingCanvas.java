/*
 * Wraps another RenderCanvas for one drawing pass, forwarding each draw and transform call while
 * reporting its own width and height. A pass starts with beginRotated or beginRect, which save the
 * delegate state and set up a transform. The pass ends with release, which calls end on the
 * delegate and drops the reference. Calls made before a begin or after release reach a null
 * delegate. After release, the same wrapper can start a new pass.
 */
package app.render;

import android.graphics.Rect;

import lifecycle.DisposableBase;

import util.callbacks.ValueCallback2;

public final class DelegatingCanvas extends DisposableBase implements RenderCanvas {
    
    /**
     * The canvas that receives every forwarded call; a begin method sets it and release clears it.
     */
    private RenderCanvas delegate;
    
    /**
     * The size reported to callers, which can differ from the delegate's size: it is swapped in a
     * rotated pass or taken from the source rect.
     */
    private int width;
    private int height;
    
    /**
     * Leaves the delegate untouched; release is what ends a pass.
     */
    @Override
    public void dispose() {
        
    }
    
    /**
     * A rotated pass swaps width and height, so callers draw in the transposed space of the
     * delegate.
     */
    public void beginRotated(RenderCanvas delegate, boolean rotated) {
        this.delegate = delegate;
        
        if (rotated) {
            // swap the dimensions and map through a 90 degree rotation with a vertical flip
            width = delegate.getCanvasHeight();
            height = delegate.getCanvasWidth();

            this.delegate.save();
            
            // Together the four steps map local (x, y) to delegate (y, x). Tracing (3, 5) with h =
            // height: scale gives (3, -5), translate gives (3, h-5), rotate gives (5-h, 3), and
            // the final translate gives (5, 3).
            this.delegate.translate(height, 0f);
            this.delegate.rotate(90f);
            this.delegate.translate(0f, height);
            this.delegate.scale(1f, -1f);
        } else {
            width = delegate.getCanvasWidth();
            height = delegate.getCanvasHeight();

            // Saves even without a transform, so both branches leave one saved state for the pass.
            this.delegate.save();
        }
    }

    /**
     * Exposes a sub-rectangle of the delegate as a canvas whose origin is its top-left corner. For
     * example, source (10,20)-(110,70) gives a 100x50 canvas whose (0,0) is delegate (10,20).
     */
    public void beginRect(RenderCanvas delegate, Rect source, boolean clip) {
        this.delegate = delegate;

        width = source.width();
        height = source.height();

        this.delegate.save();
        this.delegate.translate(source.left, source.top);

        // The clip runs after the translate, so local (0,0,width,height) covers exactly the source
        // rect.
        if (clip) {
            this.delegate.clipRect(0, 0, width, height);
        }
    }

    @Override
    public void save() {
        delegate.save();
    }
    
    @Override
    public void translate(float dx, float dy) {
        delegate.translate(dx, dy);
    }
    
    @Override
    public void scale(float sx, float sy) {
        delegate.scale(sx, sy);
    }
    
    @Override
    public void clipRect(float left, float top, float right, float bottom) {
        delegate.clipRect(left, top, right, bottom);
    }

    @Override
    public void drawPoints(float[] points, int offset, int length, AlphaPaint paint) {
        delegate.drawPoints(points, offset, length, paint);
    }

    @Override
    public void drawLines(float[] lines, int offset, int length, AlphaPaint paint) {
        delegate.drawLines(lines, offset, length, paint);
    }

    @Override
    public void drawTriangles(float[] triangles, int offset, int length, AlphaPaint paint) {
        delegate.drawTriangles(triangles, offset, length, paint);
    }

    @Override
    public void drawQuads(float[] quads, int offset, int length, SolidPaint paint) {
        delegate.drawQuads(quads, offset, length, paint);
    }

    @Override
    public void drawVertices(float[] vertices, int offset, int length, SolidPaint paint) {
        delegate.drawVertices(vertices, offset, length, paint);
    }

    @Override
    public void drawImageRectAlpha(Sized image, float left, float top, float right, float bottom, float alpha) {
        delegate.drawImageRectAlpha(image, left, top, right, bottom, alpha);
    }

    @Override
    public void drawImageAlpha(Sized image, float left, float top, float alpha) {
        delegate.drawImageAlpha(image, left, top, alpha);
    }

    /**
     * Forwarded as is, so the delegate decides how the default alpha is handled.
     */
    @Override
    public void drawImage(Sized image, float left, float top) {
        delegate.drawImage(image, left, top);
    }

    @Override
    public void drawImageRect(Sized image, float left, float top, float right, float bottom) {
        delegate.drawImageRect(image, left, top, right, bottom);
    }

    @Override
    public void strokeRect(float left, float top, float right, float bottom, AlphaPaint paint) {
        delegate.strokeRect(left, top, right, bottom, paint);
    }

    @Override
    public void fillRect(float left, float top, float right, float bottom, SolidPaint paint) {
        delegate.fillRect(left, top, right, bottom, paint);
    }
    
    @Override
    public void rotate(float angle) {
        delegate.rotate(angle);
    }
    
    /**
     * Forwards end but keeps the delegate and size, unlike release.
     */
    @Override
    public void end() {
        delegate.end();
    }

    @Override
    public void drawPicture(SizedPicture picture, ValueCallback2 completion) {
        delegate.drawPicture(picture, completion);
    }

    /**
     * Ends the pass on the delegate and resets the reported size to 0x0; a begin must come before
     * any further use.
     */
    public void release() {
        delegate.end();
        delegate = null;
        width = height = 0;
    }

    /**
     * Reports the pass size rather than the delegate's; it is 0 before any begin and after
     * release.
     */
    @Override
    public int getCanvasWidth() {
        return width;
    }
    
    @Override
    public int getCanvasHeight() {
        return height;
    }
    
}
