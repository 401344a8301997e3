/*
 * Draws the buffer range as vertices; the cast throws unless the paint is a SolidPaint.
 */
package app.render;

final class VerticesDrawOp implements DrawStrategy {
    @Override
    public void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length) {
        canvas.drawVertices(buffer, offset, length, (SolidPaint) paint);
    }
}
