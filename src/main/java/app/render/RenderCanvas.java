/*
 * Drawing surface contract covering state saving and transforms, primitive draws from float
 * buffers with an offset and length, image and rectangle draws, and picture playback with a
 * completion callback. Points, lines, triangles and outlined rectangles take an AlphaPaint, while
 * quads, vertices and filled rectangles take a SolidPaint.
 */
package app.render;

import lifecycle.Disposable;

import util.callbacks.ValueCallback2;

public interface RenderCanvas extends Disposable {
    void save();

    void translate(float dx, float dy);

    void scale(float scaleX, float scaleY);

    void clipRect(float left, float top, float right, float bottom);

    void drawPoints(float[] points, int offset, int length, AlphaPaint paint);

    void drawLines(float[] lines, int offset, int length, AlphaPaint paint);

    void drawTriangles(float[] triangles, int offset, int length, AlphaPaint paint);

    void drawQuads(float[] quads, int offset, int length, SolidPaint paint);

    void drawVertices(float[] vertices, int offset, int length, SolidPaint paint);

    void drawImageRectAlpha(Sized image, float left, float top, float right, float bottom, float alpha);

    void drawImageAlpha(Sized image, float left, float top, float alpha);

    void drawImage(Sized image, float left, float top);

    void drawImageRect(Sized image, float left, float top, float right, float bottom);

    void strokeRect(float left, float top, float right, float bottom, AlphaPaint paint);

    void fillRect(float left, float top, float right, float bottom, SolidPaint paint);

    void rotate(float angle);

    void end();

    /**
     * Can differ from the backing surface's size, as in DelegatingCanvas, which reports the pass
     * size.
     */
    int getCanvasWidth();

    int getCanvasHeight();

    void drawPicture(SizedPicture picture, ValueCallback2 completion);
}
