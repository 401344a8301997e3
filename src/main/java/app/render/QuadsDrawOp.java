/*
 * Draws the buffer range as quads; the cast throws unless the paint is a SolidPaint.
 */
package app.render;

final class QuadsDrawOp implements DrawStrategy {
    @Override
    public void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length) {
        canvas.drawQuads(buffer, offset, length, (SolidPaint) paint);
    }
}
