/*
 * Draws the buffer range as lines; the cast throws unless the paint is an AlphaPaint.
 */
package app.render;

final class LinesDrawOp implements DrawStrategy {
    @Override
    public void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length) {
        canvas.drawLines(buffer, offset, length, (AlphaPaint) paint);
    }
}
