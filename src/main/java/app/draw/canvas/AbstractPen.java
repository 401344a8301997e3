/*
 * Base for stroke paints. The constructor applies the StrokeStyle with the alpha to the inherited
 * Paint once. It then picks a LineDrawer: a Path-based one when the style has at least two dash
 * intervals, otherwise one that calls Canvas line and rect methods directly. Each public draw
 * method first calls the subclass's applyState hook and then forwards to that drawer, which shares
 * the same Paint instance. Getters read straight from the style, and equality uses the style and
 * the alpha.
 */
package app.draw.canvas;

import app.render.AlphaPaint;
import app.render.StrokeStyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

abstract class AbstractPen extends PaintHolder implements AlphaPaint {
    protected final StrokeStyle penStyle;
    protected final float strokeWidth;
    private final LineDrawer lineDrawer;
    private final boolean isNotSolid;
    private final boolean hasDashes;

    AbstractPen(StrokeStyle penStyle, float alpha) {
        this.penStyle = penStyle;
        this.strokeWidth = alpha;

        float[] intervals = penStyle.dashIntervals;
        // A null array or one with fewer than two entries counts as undashed and selects the
        // direct drawer.
        this.hasDashes = intervals != null && intervals.length >= 2;
        this.isNotSolid = !penStyle.isVisible();
        // The Paint is configured here, before the drawer is built, and the drawer keeps a
        // reference to this same Paint rather than its own.
        penStyle.applyToPaintWithAlpha(paint, alpha);
        this.lineDrawer = hasDashes ? new PathLineDrawer(paint) : new DirectLineDrawer(paint);
    }

    private static final class DirectLineDrawer extends LineDrawer {

        DirectLineDrawer(Paint paint) {
            super(paint);
        }

        @Override
        final void drawLineSegments(Canvas canvas, float[] lineCoords, int startOffset, int segmentCount) {
            // Canvas.drawLines takes a count of floats, four per segment, so segmentCount is a
            // float count: 8 draws two segments.
            canvas.drawLines(lineCoords, startOffset, segmentCount, paint);
        }

        @Override
        final void drawRectangle(Canvas canvas, float left, float top, float right, float bottom) {
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Draws the polyline as two interleaved sets of line segments.
        @Override
        final void drawPolylinePoints(Canvas canvas, float[] vertices, int startOffset, int vertexCount) {
            // With 8 floats (four points), the first call draws p0-p1 and p2-p3. The second call,
            // shifted by one point and 4 floats shorter, draws p1-p2, which completes p0-p1-p2-p3.
            if (vertexCount % 4 == 0) {
                canvas.drawLines(vertices, startOffset, vertexCount, paint);
                canvas.drawLines(vertices, startOffset + 2, vertexCount - 4, paint);
            } else {
                // With 6 floats (three points), the count is trimmed to 4. The first call draws
                // p0-p1 and the shifted call draws p1-p2.
                canvas.drawLines(vertices, startOffset, vertexCount - 2, paint);
                canvas.drawLines(vertices, startOffset + 2, vertexCount - 2, paint);
            }
        }
    }

    /**
     * Builds each shape in one reused Path, draws it with a single drawPath call, then rewinds the
     * path so the next call starts empty.
     */
    private static final class PathLineDrawer extends LineDrawer {
        private final Path path;

        PathLineDrawer(Paint paint) {
            super(paint);
            this.path = new Path();
        }

        @Override
        final void drawLineSegments(Canvas canvas, float[] lineCoords, int startOffset, int segmentCount) {
            // segmentCount is a float count as for drawLines: 12 floats give 3 segments, and a
            // remainder under 4 floats is dropped.
            int lineCount = segmentCount / 4;
            for (int i = 0; i < lineCount; i++) {
                path.moveTo(lineCoords[startOffset], lineCoords[startOffset + 1]);
                path.lineTo(lineCoords[startOffset + 2], lineCoords[startOffset + 3]);

                startOffset += 4;
            }
            canvas.drawPath(path, paint);
            // rewind clears the contours but keeps the path's allocated storage for the next call.
            path.rewind();
        }

        @Override
        final void drawRectangle(Canvas canvas, float left, float top, float right, float bottom) {
            path.addRect(left, top, right, bottom, Path.Direction.CW);
            canvas.drawPath(path, paint);
            path.rewind();
        }

        @Override
        final void drawPolylinePoints(Canvas canvas, float[] vertices, int startOffset, int vertexCount) {
            path.moveTo(vertices[startOffset], vertices[startOffset + 1]);
            startOffset += 2;
            // vertexCount counts floats, two per point. The first point goes to moveTo, so the
            // loop starts at 1: 6 floats give 3 points, one moveTo and two lineTo.
            int pointCount = vertexCount / 2;
            for (int i = 1; i < pointCount; i++) {
                path.lineTo(vertices[startOffset], vertices[startOffset + 1]);
                startOffset += 2;
            }
            canvas.drawPath(path, paint);
            path.rewind();
        }
    }

    /**
     * Reports the style's width, not the strokeWidth field, which holds the alpha.
     */
    @Override
    public final float getStrokeWidth() {
        return penStyle.strokeWidth;
    }

    @Override
    public final boolean isAntiAlias() {
        return penStyle.antiAlias;
    }

    @Override
    public final int getTypeId() {
        // The pen's colour serves as its type id.
        return penStyle.getColor();
    }

    @Override
    public void dispose() {

    }

    /**
     * Every draw method calls applyState before drawing so that a subclass can adjust the canvas
     * first.
     */
    public final void drawLines(Canvas canvas, float[] lineCoords, int startOffset, int segmentCount) {
        applyState(canvas);
        lineDrawer.drawLineSegments(canvas, lineCoords, startOffset, segmentCount);
    }

    public final void drawRect(Canvas canvas, float left, float top, float right, float bottom) {
        applyState(canvas);
        lineDrawer.drawRectangle(canvas, left, top, right, bottom);
    }

    public final void drawPolyline(Canvas canvas, float[] vertices, int startOffset, int vertexCount) {
        applyState(canvas);
        lineDrawer.drawPolylinePoints(canvas, vertices, startOffset, vertexCount);
    }

    protected abstract void applyState(Canvas canvas);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractPen that = (AbstractPen) o;

        if (Float.compare(that.strokeWidth, strokeWidth) != 0) return false;
        return penStyle.equals(that.penStyle);
    }

    @Override
    public int hashCode() {
        int result = penStyle.hashCode();
        result = 31 * result + (strokeWidth != +0.0f ? Float.floatToIntBits(strokeWidth) : 0);
        return result;
    }

    /**
     * The constructor picks one strategy per pen; the drawer never changes afterwards.
     */
    private static abstract class LineDrawer {
        protected final Paint paint;

        LineDrawer(Paint paint) {
            this.paint = paint;
        }

        abstract void drawLineSegments(Canvas canvas, float[] lineCoords, int startOffset, int segmentCount);

        abstract void drawRectangle(Canvas canvas, float left, float top, float right, float bottom);

        abstract void drawPolylinePoints(Canvas canvas, float[] vertices, int startOffset, int vertexCount);
    }

}
