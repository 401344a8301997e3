/*
 * Draws the buffer range as triangles; the cast throws unless the paint is an AlphaPaint.
 */
package app.render;

final class TrianglesDrawOp implements DrawStrategy {
    @Override
    public void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length) {
        canvas.drawTriangles(buffer, offset, length, (AlphaPaint) paint);
    }
}
