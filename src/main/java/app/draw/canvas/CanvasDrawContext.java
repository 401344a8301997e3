/*
 * Carries out the renderer's drawing calls on an Android Canvas, which attachCanvas sets for a
 * frame and clearCanvas drops afterwards. Every drawing method reads the current canvas field, so
 * it works only between those two calls. Images are cast to CanvasBitmap, fills to
 * AbstractBrushPaint and strokes to AbstractPen, so other implementations fail with
 * ClassCastException. Fills of vertex lists go through a reused PathBuilder that adds one triangle
 * per new point into a single Path, which is drawn on finish. A second builder collects line
 * segments for a pen in the same way.
 */
package app.draw.canvas;

import app.graphics.geometry.ColorUtils;
import app.render.AlphaPaint;
import app.render.CanvasBase;
import app.render.PaintSource;
import app.render.PathBuilder;
import app.render.Sized;
import app.render.SizedPicture;
import app.render.SolidPaint;

import util.callbacks.ValueCallback2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvevio.core.model.FloatValues;

final class CanvasDrawContext extends CanvasBase {
    /**
     * Only its alpha is changed, once per image draw.
     */
    private final Paint bitmapPaint;
    /**
     * Reused scratch rectangle for destination and fill bounds, so it is overwritten on every
     * call.
     */
    private final RectF clipBounds;
    private PathBuilder lineBuilder;
    private final PathBuilder pathBuilder;
    /**
     * Null outside a frame, after clearCanvas.
     */
    private Canvas canvas;
    private int canvasWidth;
    private int canvasHeight;

    public CanvasDrawContext() {
        this.clipBounds = new RectF();
        this.bitmapPaint = new Paint();

        this.lineBuilder = new PathBuilder() {
            // line props
            private float lastX, lastY;
            private final FloatValues points = new FloatValues();
            private AbstractPen pen;
            private final float[] segment = new float[4];

            // Appends the segment from the previous point to (x, y) as four floats: after
            // addSegment(p, 1, 2), moveTo(3, 4) adds [1, 2, 3, 4].
            @Override
            public PathBuilder moveTo(float x, float y) {
                segment[0] = lastX;
                segment[1] = lastY;
                segment[2] = x;
                segment[3] = y;
                points.add(segment);
                lastX = x;
                lastY = y;
                return this;
            }

            @Override
            public PathBuilder addSegment(PaintSource paint, float x, float y) {
                // Sets only the pen and the start point and adds no segment; the paint must be an
                // AbstractPen.
                pen = (AbstractPen) paint;
                lastX = x;
                lastY = y;
                return this;
            }

            @Override
            public void finish() {
                // points.size() is a float count, which is what drawLines expects. Clearing
                // afterwards lets the builder be reused for the next line set.
                pen.drawLines(canvas, points.getItemsArray(), 0, points.size());
                points.clear();
            }

        };
        this.pathBuilder = new PathBuilder() {
            private Path path = new Path();
            private float startX, lastX;
            private float startY, lastY;
            private AbstractBrushPaint brushPaint;

            // Adds the triangle formed by the two previous points and the new one
            @Override
            public PathBuilder moveTo(float x, float y) {
                path.moveTo(startX, startY);
                path.lineTo(lastX, lastY);
                path.lineTo(x, y);
                path.lineTo(startX, startY);
                // Shifting the points makes each call share an edge with the last. Starting at a,
                // moveTo(b) adds the zero-area a,a,b, moveTo(c) adds a,b,c, and moveTo(d) adds
                // b,c,d.
                startX = lastX;
                startY = lastY;
                lastX = x;
                lastY = y;
                return this;
            }

            @Override
            public PathBuilder addSegment(PaintSource paint, float x, float y) {
                brushPaint = (AbstractBrushPaint) paint;
                // Start and last are both set to the first point, so the first moveTo adds only a
                // zero-area triangle.
                startX = lastX = x;
                startY = lastY = y;
                return this;
            }

            @Override
            public void finish() {
                brushPaint.drawPath(canvas, path);
                // The path is reset only here, so a polyline begun without finish would merge into
                // the next one.
                path.reset();
            }
        };
    }

    @Override
    public void end() {
        // Undoes the canvas state saved by a matching save call.
        canvas.restore();
    }

    @Override
    public void drawImageRectAlpha(Sized image, float left, float top, float right, float bottom, float alpha) {
        CanvasBitmap canvasBitmap = (CanvasBitmap) image;
        // A reversed pair of coordinates means a mirrored image. For left 100 and right 40, the
        // canvas is flipped about x = 70 and the edges are swapped, so the bitmap fills 40..100
        // mirrored.
        boolean reverseX = left > right;
        boolean reverseY = top > bottom;
        bitmapPaint.setAlpha(ColorUtils.toAlphaByte(alpha));
        if (reverseX || reverseY) {
            // save and restore keep the mirroring scale confined to this one image.
            canvas.save();
            if (reverseX) {
                canvas.scale(-1, 1, (left + right) / 2, 0);
                float nt = left;
                left = right;
                right = nt;
            }
            if (reverseY) {
                canvas.scale(1, -1, 0, (top + bottom) / 2);
                float nl = top;
                top = bottom;
                bottom = nl;
            }
            clipBounds.set(left, top, right, bottom);
            canvas.drawBitmap(canvasBitmap.bitmap, canvasBitmap.bounds, clipBounds, bitmapPaint);
            canvas.restore();
        } else {
            clipBounds.set(left, top, right, bottom);
            canvas.drawBitmap(canvasBitmap.bitmap, canvasBitmap.bounds, clipBounds, bitmapPaint);
        }
    }

    @Override
    public int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * The array goes straight to the pen's drawLines, so count is a float count read as segments
     * of four floats each.
     */
    @Override
    public void drawPoints(float[] pointsArray, int start, int count, AlphaPaint pen) {
        ((AbstractPen) pen).drawLines(canvas, pointsArray, start, count);
    }

    @Override
    public void drawQuads(float[] pointsArray, int start, int count, SolidPaint style) {
        // count is in floats, four per rectangle (left, top, right, bottom); a count of 10 fills
        // two rectangles and ignores the last two floats.
        for (int i = 0, length = count / 4; i < length; i++) {
            int index = start + i * 4;
            fillRect(pointsArray[index], pointsArray[index + 1], pointsArray[index + 2], pointsArray[index + 3], style);
        }
    }

    @Override
    public void drawVertices(float[] verticesArray, int start, int count, SolidPaint paint) {
        // The first vertex opens the builder and each later one adds a triangle with the two
        // points before it. count is in floats, two per vertex, and start + 1 must be inside the
        // array.
        PathBuilder builder = beginPolyline(paint, verticesArray[start], verticesArray[start + 1]);
        for (int i = 1,
             length = count / 2; i < length; i++) {
            int index = start + i * 2;
            builder.moveTo(verticesArray[index], verticesArray[index + 1]);
        }
        builder.finish();
    }

    @Override
    public void drawPicture(SizedPicture picture, ValueCallback2 callback) {
        CanvasBitmap canvasBitmap = (CanvasBitmap) picture;
        // The callback draws into a fresh Canvas over the picture's own bitmap, which is cleared
        // to transparent first so no earlier content remains.
        Canvas tempCanvas = new Canvas(canvasBitmap.bitmap);
        canvasBitmap.bitmap.eraseColor(Color.TRANSPARENT);
        callback.accept(tempCanvas);
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        canvas.scale(scaleX, scaleY);
    }

    public void clearCanvas() {
        // The canvas is dropped after each frame so no reference to it is kept between frames.
        this.canvas = null;

        this.canvasWidth = this.canvasHeight = 0;
    }

    public void attachCanvas(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    @Override
    public void drawImageAlpha(Sized image, float x, float y, float alpha) {
        CanvasBitmap canvasBitmap = (CanvasBitmap) image;
        Bitmap bitmap = canvasBitmap.bitmap;
        Rect rect = canvasBitmap.bounds;
        bitmapPaint.setAlpha(ColorUtils.toAlphaByte(alpha));

        // The destination takes the image's own pixel size at (x, y), so the bitmap is drawn
        // unscaled.
        clipBounds.set(x, y, x + image.getWidth(), y + image.getHeight());
        canvas.drawBitmap(bitmap, rect, clipBounds, bitmapPaint);
    }

    public PathBuilder beginPolyline(SolidPaint paint, float x, float y) {
        // Reuses the single pathBuilder, so one polyline must reach finish before the next one
        // begins.
        return pathBuilder.addSegment(paint, x, y);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void fillRect(float left, float top, float right, float bottom, SolidPaint paint) {
        clipBounds.set(left, top, right, bottom);
        // sort orders the edges, so (10, 5, 2, 1) becomes (2, 1, 10, 5) before the brush sees it.
        clipBounds.sort();
        ((AbstractBrushPaint) paint).drawRect(canvas, clipBounds);
    }


    /**
     * end is passed on as the pen's float count for the polyline.
     */
    @Override
    public void drawTriangles(float[] points, int start, int end, AlphaPaint pen) {
        ((AbstractPen) pen).drawPolyline(canvas, points, start, end);
    }

    @Override
    public void rotate(float angle) {
        canvas.rotate(angle);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void strokeRect(float left, float top, float right, float bottom, AlphaPaint pen) {
        // Skips the stroke when both x values, or both y values, lie on the same side outside 0 to
        // the canvas size. With width 100, left 120 and right 150 draw nothing, but left -5 and
        // right 50 still draw.
        if (left < 0 && right < 0) return;
        if (top < 0 && bottom < 0) return;
        if (top > canvasHeight && bottom > canvasHeight) return;
        if (left > canvasWidth && right > canvasWidth) return;
        float l, t, r, b;
        // The edges are ordered so the pen's drawRect always receives l <= r and t <= b.
        if (left <= right) {
            l = left;
            r = right;
        } else {
            l = right;
            r = left;
        }
        if (top <= bottom) {
            t = top;
            b = bottom;
        } else {
            t = bottom;
            b = top;
        }
        ((AbstractPen) pen).drawRect(canvas, l, t, r, b);
    }

    @Override
    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    @Override
    public void drawLines(float[] lines, int start, int count, AlphaPaint pen) {
        // Each group of four floats goes to strokeRect, so it is culled and outlined as a
        // rectangle with those corners; a count of 8 gives two rectangles.
        for (int i = 0, length = count / 4; i < length; i++) {
            int index = start + i * 4;
            strokeRect(lines[index], lines[index + 1], lines[index + 2], lines[index + 3], pen);
        }
    }

    @Override
    public void clipRect(float left, float top, float right, float bottom) {
        canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public int getCanvasWidth() {
        return canvasWidth;
    }
}
