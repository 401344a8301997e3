/*
 * Draws the buffer range as points; the cast throws unless the paint is an AlphaPaint.
 */
package app.render;

final class PointsDrawOp implements DrawStrategy {
    @Override
    public void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length) {
        canvas.drawPoints(buffer, offset, length, (AlphaPaint) paint);
    }
}
